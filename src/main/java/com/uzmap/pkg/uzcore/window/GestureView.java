/*
 * Base for a FrameLayout that wraps one web view. Subclasses provide the WebViewHost and the name,
 * and ContainerBase sets the name and visibility mode on that host when it makes a frame.
 */
package com.uzmap.pkg.uzcore.window;

import android.content.Context;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.WebViewHost;

/**
 * A view wrapping one web view.
 */
public abstract class GestureView extends FrameLayout {

    public GestureView(Context context) {
        super(context);
    }

    public abstract WebViewHost getWebView();

    public abstract String getName();

    /** Taken from the frame's params; the wrapper has no gestures or bounce of its own. */
    public void setGestureMode(int mode) {
    }

    public void setBounce(boolean bounce) {
    }
}
