/*
 * Gives a module its web view's context and access to the current page's widget data.
 * getWidgetInfo and getFeatureValue read whichever page JsBridge.currentPage reports at the time
 * of the call, not one stored on the module, and makeRealPath resolves paths against that widget.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

/**
 * Base of the modules: one instance per module and web view, made by ModuleMethod.createModule
 * and released by UZModuleManager (onClean, then destroy).
 */
public class UZModule {

    protected Context mContext;

    public UZModule(UZWebView webView) {
        // A null web view leaves the context null.
        mContext = webView != null ? webView.getContext() : null;
    }

    public final Context context() {
        return mContext;
    }

    /**
     * Called when the page is cleaned (reloaded or closed): release what the calls opened.
     */
    protected void onClean() {
    }

    protected void destroy() {
    }

    public UZWidgetInfo getWidgetInfo() {
        PageConfig config = JsBridge.currentPage();
        return config != null ? config.getWidgetInfo() : null;
    }

    /**
     * A param of a feature from the widget's config.xml, null when it has none.
     */
    public String getFeatureValue(String feature, String key) {
        PageConfig config = JsBridge.currentPage();
        return config != null ? config.getFeatureValue(feature, key) : null;
    }

    public String makeRealPath(String path) {
        // Each call builds a fresh UZModuleContext only to reach its makeRealPath.
        return new UZModuleContext().makeRealPath(path, getWidgetInfo());
    }
}
