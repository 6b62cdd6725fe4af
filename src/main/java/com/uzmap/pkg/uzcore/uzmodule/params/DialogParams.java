/*
 * Adds drawer options on top of PageParams, which has already parsed its panes and the
 * CallbackEvent fields by the time swipe is read.
 */
package com.uzmap.pkg.uzcore.uzmodule.params;

import android.view.View;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * A drawer opened over the current window (a dialog, or a drawer layout with side panes).
 */
public class DialogParams extends PageParams {

    public boolean swipe;
    public int visibility = View.VISIBLE;
    public CallbackEvent enterEvent;
    public CallbackEvent exitEvent;

    public DialogParams(UZModuleContext src) {
        super(src);
        // A missing slidBackEnabled gives false.
        swipe = optBoolean("slidBackEnabled");
    }

    /** 0 opens from the left, 1 from the right. */
    public int getDirection() {
        // Only the exact text "right" gives 1; "left", a missing key or "Right" gives 0.
        return "right".equals(optString("direction", "left")) ? 1 : 0;
    }
}
