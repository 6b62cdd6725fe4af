/*
 * Abstract gesture-aware container that a frame's web view is placed into; subclasses decide how
 * the view is attached and reloaded, and when it counts as ready.
 */
package com.uzmap.pkg.uzcore.page;

import android.content.Context;

import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.window.Frame;
import com.uzmap.pkg.uzcore.window.GestureView;

/**
 * The wrapper a frame's web view sits in (ViewFactory.createGestureHandler picks the kind).
 */
public abstract class ViewHandler extends GestureView implements Frame {

    public ViewHandler(Context context) {
        super(context);
    }

    public abstract void setWebView(WebViewHost webView, String url);

    /** Loads the frame's page again. */
    public abstract void reloadPage();

    public abstract boolean isReady();

    /**
     * Takes the web view in, tagged with the handler tag it was made for.
     */
    public void bind(WebViewHost webView, String tag) {
        // The tag is set first, so it is already in place when setWebView runs; the URL passed is
        // the web view's own current one.
        setTag(tag);
        setWebView(webView, webView.getUrl());
    }

    @Override
    public WebViewHost getView() {
        // getWebView comes from a supertype; returning it here is how the handler meets
        // Frame.getView.
        return getWebView();
    }
}
