/*
 * Adds frame layout and web view options after CallbackEvent's parse; both constructors run the
 * same read. Fields read nowhere here, such as loadPolicy, renderMode, gestureMode and
 * overScrollMode, keep their defaults for callers to set.
 */
package com.uzmap.pkg.uzcore.uzmodule.params;

import android.view.View;

import com.uzmap.pkg.uzcore.CssLayout;
import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.uzmodule.JSONContext;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * A frame request (api.openFrame, one frame of a group): the rect and the web view settings.
 */
public class WidgetEvent extends CallbackEvent {

    public CssLayout layoutSpec;
    public int loadPolicy;
    public int overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS;
    public int renderMode;
    public int gestureMode;
    public boolean bounces;
    public boolean scrollEnabled = true;
    public boolean cacheEnabled = true;

    public WidgetEvent(JSONContext json, JsBridge bridge) {
        super(json, bridge);
        read();
    }

    public WidgetEvent(UZModuleContext src) {
        super(src);
        read();
    }

    private void read() {
        JSONContext rect = optJSONContext("rect");
        // Without a "rect" object the layout uses CssLayout's defaults.
        layoutSpec = rect != null ? new CssLayout(rect) : new CssLayout();
        bounces = optBoolean("bounces");
        // scrollEnabled and cacheEnabled stay true unless the page sets them false; bounces
        // defaults to false.
        scrollEnabled = optBoolean("scrollEnabled", true);
        cacheEnabled = optBoolean("cacheEnabled", true);
    }

    public boolean resolveOverscroll(boolean def) {
        // Absent gives def; "always" gives true; any other value, such as "never", gives false.
        return isNull("overScrollMode") ? def : "always".equals(optString("overScrollMode"));
    }

    /** The frame's background, or the default when it gives none. */
    public String resolveBackground(String def) {
        // background is the "bgColor" value parsed by CallbackEvent.
        return background != null ? background : def;
    }
}
