/*
 * Extends a parsed CallbackEvent with the drawer's own keys and two side panes, each parsed as a
 * CallbackEvent of its own over this call's bridge. A call without JSON keeps the parent's
 * defaults and leaves both panes null.
 */
package com.uzmap.pkg.uzcore.uzmodule.params;

import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.uzmodule.JSONContext;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * A drawer window: its main page plus optional left and right side panes.
 */
public class PageParams extends CallbackEvent {

    public CallbackEvent leftEvent;
    public CallbackEvent rightEvent;
    /** Background colour of the drawer. */
    public String bgColor;
    /** Whether the drawer bounces at its edges. */
    public boolean bounces;
    public String title;

    public PageParams(UZModuleContext src) {
        super(src);
        if (getJSONContext() == null) {
            return;
        }
        // A missing leftPane or rightPane gives null, so callers must check each pane.
        leftEvent = pane("leftPane", getJsBridge());
        rightEvent = pane("rightPane", getJsBridge());
        bgColor = optString("bgColor", null);
        bounces = optBoolean("bounces");
        title = optString("title", null);
    }

    /**
     * The pane shares this call's bridge but parses only its own sub-object's keys, such as its
     * name and url.
     */
    private CallbackEvent pane(String key, JsBridge bridge) {
        JSONContext pane = optJSONContext(key);
        return pane != null ? new CallbackEvent(pane, bridge) : null;
    }
}
