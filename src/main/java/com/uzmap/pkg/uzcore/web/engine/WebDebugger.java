/*
 * Turns remote debugging of WebView content on or off; the setting is static, so it covers every
 * WebView in the process.
 */
package com.uzmap.pkg.uzcore.web.engine;

import android.content.Context;
import android.webkit.WebView;

/**
 * Remote debugging of the app's web views.
 */
public final class WebDebugger {

    private WebDebugger() {
    }

    public static void setEnabled(Context context, boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
    }
}
