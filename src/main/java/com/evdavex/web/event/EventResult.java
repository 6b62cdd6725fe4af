/*
 * Thin Event subtype; DEFAULT_NAME is the event name used for a finished smart update.
 */
package com.evdavex.web.event;

import com.evdavex.bridge.event.Event;

/**
 * The outcome of an app-level operation (a smart update, a sign-in) handed to every page through
 * WebCore.notifyWithCallback / PageManager.dispatchResult. Pages listen for it by name.
 */
public class EventResult extends Event {

    public static final String DEFAULT_NAME = "smartupdatefinish";

    public EventResult(String name, Object value) {
        super(name, value);
    }
}
