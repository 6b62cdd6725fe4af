/*
 * Keeps at most one ModuleEvent per event name, in insertion order, and routes named events and
 * key actions to them.
 */
package com.uzmap.pkg.uzcore.plugin;

import android.content.Context;

import com.uzmap.pkg.uzcore.KeyCodes;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.uzmodule.params.ModuleEvent;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * The listeners of one channel, by event name; a listener's callback gets each event it names.
 */
public class EventReceiver {

    /**
     * Keyed by ModuleEvent.name, so adding a second listener with the same name replaces the
     * first.
     */
    private final LinkedHashMap<String, ModuleEvent> listeners = new LinkedHashMap<String, ModuleEvent>();

    public EventReceiver(Context context) {
    }

    public void addListener(ModuleEvent event) {
        listeners.put(event.name, event);
    }

    public void removeListener(String name) {
        listeners.remove(name);
    }

    public boolean hasListener(String name) {
        return listeners.containsKey(name);
    }

    public boolean handlesKey(KeyCodes.KeyAction action) {
        // A null action, or one whose eventName has no listener, counts as not handled.
        return action != null && hasListener(action.eventName);
    }

    public void dispatch(String event, JsonParams data) {
        ModuleEvent listener = listeners.get(event);
        if (listener != null) {
            // With no data the listener still gets an empty JSON object; an event name with no
            // listener is dropped silently.
            listener.success(data != null ? data.toJson() : new JSONObject(), false);
        }
    }

    public void release() {
        // Later dispatches do nothing until listeners are added again.
        listeners.clear();
    }
}
