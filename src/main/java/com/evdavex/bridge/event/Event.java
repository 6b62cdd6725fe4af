package com.evdavex.bridge.event;

/**
 * A named event with a value, handed to the pages that listen for its name.
 */
public class Event {

    public String name;

    public Object value;

    public Event(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
