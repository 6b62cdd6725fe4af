/*
 * Sets the over-scroll mode right after the PlainWebView constructor, so every instance starts
 * with it; a later setOverScrollMode call would replace it.
 */
package com.uzmap.pkg.nativeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.uzmap.pkg.uzcore.layout.PageContainer;
import com.uzmap.pkg.uzcore.web.PlainWebView;

/**
 * The page web view with native over-scrolling: it always over-scrolls, bouncing at its edges.
 */
@SuppressLint("ViewConstructor")
public class NativeWebView extends PlainWebView {

    public NativeWebView(int id, Context context, PageContainer container) {
        super(id, context, container);
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
