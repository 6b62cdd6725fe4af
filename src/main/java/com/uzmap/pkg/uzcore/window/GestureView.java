package com.uzmap.pkg.uzcore.window;

import android.content.Context;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.WebViewHost;

/**
 * A view wrapping one web view, with the gesture and bounce settings of a frame.
 */
public abstract class GestureView extends FrameLayout {

    protected int gestureMode;

    protected boolean bounce;

    public GestureView(Context context) {
        super(context);
    }

    public abstract WebViewHost getWebView();

    public abstract String getName();

    public void setGestureMode(int mode) {
        gestureMode = mode;
    }

    public void setBounce(boolean bounce) {
        this.bounce = bounce;
    }
}
