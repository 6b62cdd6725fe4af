/*
 * Clears the web view pool and then the session values; the class has no instances.
 */
package com.uzmap.pkg.base;

import com.uzmap.pkg.uzcore.web.pool.WebViewPool;

/**
 * Frees what an embedded view's pages held once the view is gone.
 */
public final class ResourceRecycler {

    private ResourceRecycler() {
    }

    public static void recycle() {
        WebViewPool.clear();
        Session.clear();
    }
}
