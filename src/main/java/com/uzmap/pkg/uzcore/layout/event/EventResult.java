/*
 * Holds a name and value that can't change, plus a blocking flag that stays false until a caller
 * sets it.
 */
package com.uzmap.pkg.uzcore.layout.event;

/**
 * A page's request to the core: an event to be sent to the pages of every widget. A blocking
 * request goes through even while its widget is paused.
 */
public class EventResult {

    public final String name;

    public final Object value;

    public boolean blocking;

    public EventResult(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
