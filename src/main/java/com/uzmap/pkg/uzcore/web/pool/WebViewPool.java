/*
 * Clears web data shared by every page in the process: WebStorage data for all origins, and the
 * CookieManager's session cookies, while persistent cookies stay.
 */
package com.uzmap.pkg.uzcore.web.pool;

import android.webkit.CookieManager;
import android.webkit.WebStorage;

/**
 * The web data all pages of the app share (storage and session cookies).
 */
public final class WebViewPool {

    private WebViewPool() {
    }

    /** Drops what the pages stored for the run once the core's pages are gone. */
    public static void clear() {
        WebStorage.getInstance().deleteAllData();
        CookieManager.getInstance().removeSessionCookies(null);
    }
}
