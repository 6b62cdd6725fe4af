/*
 * Reads a window request out of a page call's JSON arguments into public fields, then lets the
 * core aim it with setTarget, prepareForWindow and prepare. The constructors that take arguments
 * run parse once, and only when arguments exist; the no-argument form and calls without JSON leave
 * every field at its default, such as index -1 and needResult true. Helpers answer questions the
 * page may have left open, each falling back to a value the caller passes: scroll bars, background
 * and config. Subclasses read their own keys after this parse has run.
 */
package com.uzmap.pkg.uzcore.uzmodule.params;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.uzmap.pkg.uzcore.TransitionParams;
import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.external.TransitionFactory;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzcore.uzmodule.JSONContext;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * A window request from a page (api.openWin and its kin) or from the core: which window, which
 * URL and how it enters. Fields are read from the page's arguments when it has them.
 */
public class CallbackEvent extends UZModuleContext {

    /**
     * Value of index when the page gave none.
     */
    public static final int INDEX_NONE = -1;

    public String name;
    public String url;
    /** Name of the window the request acts on; the window's own name unless "target" is given. */
    public String target;
    public String content;
    public String animation;
    public String background;
    public TransitionParams transition;
    public boolean opaque;
    public boolean forceReload;
    public boolean detachOnly;
    public boolean tabMode;
    public boolean needResult = true;
    public boolean fromNative;
    public boolean broadcast;
    public int sourceId;
    public int index = INDEX_NONE;
    public int delay;
    /** Side pane of a drawer: animated, and its visibility until opened. */
    public boolean paneAnimated = true;
    public int paneVisibility = View.INVISIBLE;
    /** A widget config of its own, used instead of the opener's (see resolveConfig). */
    public PageConfig config;

    private String baseUrl;
    private String windowName, frameName;

    public CallbackEvent() {
        super();
    }

    /** A page call's event: its arguments and its callback. */
    public CallbackEvent(UZModuleContext src) {
        // Fields are parsed only when the call carried JSON; otherwise they keep their defaults.
        super(src);
        if (getJSONContext() != null) {
            parse();
        }
    }

    public CallbackEvent(JSONContext json, JsBridge bridge) {
        super(json, bridge);
        if (json != null) {
            parse();
        }
    }

    private void parse() {
        name = optString("name", null);
        // With no "target" key the request acts on the window it names: {"name":"win2"} gives
        // target "win2".
        target = optString("target", name);
        // A missing or JSON-null url leaves url null; otherwise it goes through makeRealPath.
        if (!isNull("url")) {
            url = makeRealPath(optString("url"));
        }
        // content is null when pageParam is missing or null, otherwise the string optString gives
        // for it.
        content = isNull("pageParam") ? null : optString("pageParam");
        background = optString("bgColor", null);
        forceReload = optBoolean("reload");
        delay = optInt("delay");
        // Without "index" this stays INDEX_NONE.
        index = optInt("index", INDEX_NONE);
        // Either a tabBar or a navigationBar key, with any non-null value, marks the request as
        // tab mode.
        tabMode = !isNull("tabBar") || !isNull("navigationBar");
        JSONObject anim = optJSONObject("animation");
        if (anim != null) {
            animation = anim.toString();
            // Missing animation keys default to type "push", subType "from_right" and duration
            // 300, so {"type":"fade"} gets subType "from_right" and duration 300.
            transition = TransitionParams.of(TransitionFactory.typeOf(anim.optString("type", "push")),
                    TransitionFactory.directionOf(anim.optString("subType", "from_right")),
                    anim.optLong("duration", 300L));
            // The built transition is always marked reversed; animation also keeps the raw JSON
            // text.
            transition.setReversed(true);
        }
    }

    /** The scroll bar setting the page asked for, or the default when it gave none. */
    public boolean resolveHScroll(boolean def) {
        // A missing or null key gives def; a present key gives its boolean value.
        return isNull("hScrollBarEnabled") ? def : optBoolean("hScrollBarEnabled");
    }

    public boolean resolveVScroll(boolean def) {
        return isNull("vScrollBarEnabled") ? def : optBoolean("vScrollBarEnabled");
    }

    public boolean hasBackground() {
        // Only a value starting with "#" counts: "#ff0000" does, while "red" or an image path does
        // not, even though Color.parseColor accepts "red".
        return background != null && background.startsWith("#");
    }

    /** A colour background ("#rrggbb"); anything else gives the widget's default background. */
    public Drawable buildBackground(PageConfig config) {
        try {
            // Color.parseColor throws on a null or unknown string; that case falls back to
            // config's default background, so config must not be null then.
            return new ColorDrawable(Color.parseColor(background));
        } catch (RuntimeException e) {
            return config.getDefaultBackground();
        }
    }

    public boolean hasOverride() {
        return config != null;
    }

    public PageConfig resolveConfig(PageConfig parent) {
        return config != null ? config : parent;
    }

    /** Taken from the core; nothing here reads them. */
    public void setNavigated(boolean navigated) {
    }

    public void setCancelable(boolean cancelable) {
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getBaseUrl() {
        // A base URL set here wins over the inherited one.
        return baseUrl != null ? baseUrl : super.getBaseUrl();
    }

    public void setTarget(String window, String frame, String page) {
        // The page argument is not stored; target points at the window until prepare is called.
        windowName = window;
        frameName = frame;
        target = window;
    }

    /** Aims the event at its window. */
    public void prepareForWindow() {
        // windowName is null when setTarget was never called.
        target = windowName;
    }

    /** Aims the event at its frame, or at its window when it names no frame. */
    public void prepare() {
        // For example window "main" with frame "list" gives "list"; with no frame, "main"; with
        // neither set, target keeps its parsed value.
        target = frameName != null ? frameName : windowName != null ? windowName : target;
    }
}
