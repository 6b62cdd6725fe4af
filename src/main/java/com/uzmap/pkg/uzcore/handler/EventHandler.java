/*
 * Callbacks a page gets from its web view. Each one passes the WebViewHost it came from, so a page
 * that holds several web views can tell them apart.
 */
package com.uzmap.pkg.uzcore.handler;

import android.graphics.Bitmap;

import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Receives a page web view's load events, and the window calls its page makes (module "api").
 * The page that holds the web view implements it.
 */
public interface EventHandler {

    void onPageStarted(WebViewHost view, String url, Bitmap icon);

    void onPageFinished(WebViewHost view, String url);

    void onReceivedTitle(WebViewHost view, String title);

    void onProgressChanged(WebViewHost view, int progress);

    /** A window call of the page (api.openWin, api.closeWin ...); returns a sync value or null. */
    Object execute(WebViewHost view, String method, UZModuleContext context);
}
