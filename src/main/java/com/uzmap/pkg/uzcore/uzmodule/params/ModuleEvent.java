/*
 * Holds an event name and its value, read from "name" and "extra" in either constructor, while the
 * channel is read on demand. The JSON-and-bridge constructor skips reading when json is null,
 * leaving both fields null.
 */
package com.uzmap.pkg.uzcore.uzmodule.params;

import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.uzmodule.JSONContext;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * An event by name. From a page (api.addEventListener) it is a listener whose callback receives
 * the event's value; from native code it is the event sent to those listeners.
 */
public class ModuleEvent extends UZModuleContext {

    public String name;

    public Object value;

    public ModuleEvent(JSONContext json, JsBridge bridge) {
        super(json, bridge);
        if (json != null) {
            name = optString("name", null);
            value = optObject("extra");
        }
    }

    public ModuleEvent(UZModuleContext src) {
        // Reads name and extra without first checking for JSON, unlike the other constructor.
        super(src);
        name = optString("name", null);
        value = optObject("extra");
    }

    public Object getValue() {
        return value;
    }

    /** Listeners are grouped by channel; the empty channel is the page's own. */
    public String getChannel() {
        // A missing "channel" key gives "".
        return optString("channel", "");
    }
}
