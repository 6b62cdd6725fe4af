/*
 * Ties one page's web view to the module bridge. evaluateScript sends results back as scripts, and
 * destroy sets a flag that stops any further script from reaching the page. Page config comes from
 * the running core, not from this web view.
 */
package com.uzmap.pkg.uzcore.bridge;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.evdavex.common.Scheduler;
import com.uzmap.pkg.uzcore.SuperWebview;
import com.uzmap.pkg.uzcore.WebViewBase;
import com.uzmap.pkg.uzcore.page.PageConfig;

/**
 * One page's side of the module bridge: its web view, URL and config, and the way results go back
 * as scripts. Once destroyed, module contexts bound to it drop their callbacks.
 */
public class JsBridge {

    private final WebViewBase webView;

    /**
     * Volatile so that a destroy from one thread is seen by evaluateScript running on the main
     * thread.
     */
    private volatile boolean destroyed;

    public JsBridge(WebViewBase webView) {
        this.webView = webView;
    }

    /**
     * The page config of the running widget, from the process core.
     */
    public static PageConfig currentPage() {
        // SuperWebview.getInstance throws IllegalAccessError before the core has started, so
        // callers get null instead of an error.
        try {
            return SuperWebview.getInstance().getCurrentPage();
        } catch (IllegalAccessError e) {
            // the process core is not started
            return null;
        }
    }

    public Context getContext() {
        return webView.getContext();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public PageConfig getPageConfig() {
        // Gives the running widget's config, the same for every bridge, rather than a config of
        // this bridge's own page.
        return currentPage();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * Runs the script in the page on the main thread; callback gets its value.
     */
    public void evaluateScript(final String script, final ValueCallback<String> callback) {
        // Off the main looper, the call is posted and then made again from inside the posted
        // runnable.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Scheduler.post(new Runnable() {
                @Override
                public void run() {
                    // The repeated call checks the thread again, so the script runs only once it
                    // is on the main looper; destroyed is read at that moment, not when the call
                    // was posted.
                    evaluateScript(script, callback);
                }
            });
            return;
        }
        View view = webView.getView();
        // When the bridge is destroyed or the view is not a WebView, the script is dropped and the
        // callback is never called.
        if (!destroyed && view instanceof WebView) {
            ((WebView) view).evaluateJavascript(script, callback);
        }
    }
}
