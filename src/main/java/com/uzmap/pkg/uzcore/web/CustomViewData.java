/*
 * Pairs a full-screen view with its CustomViewCallback, both fixed at construction, so whoever
 * hides the view can call the callback that came with it.
 */
package com.uzmap.pkg.uzcore.web;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * A view a page asks to show full screen (a video), with the callback that hides it again.
 */
public class CustomViewData {

    public final View view;

    public final WebChromeClient.CustomViewCallback callback;

    public CustomViewData(View view, WebChromeClient.CustomViewCallback callback) {
        this.view = view;
        this.callback = callback;
    }
}
