/*
 * Exposes modules and call to the page's JavaScript and sends each call to the web view's
 * callModule. Every call's UZModuleContext carries the same JsBridge, made in the constructor, and
 * destroy tears that bridge down.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsobject;

import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.evdavex.common.Scheduler;
import com.uzmap.pkg.uzcore.WebViewBase;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The object a page calls modules through. Each call gets a UZModuleContext bound to this page's
 * JsBridge; the bridge is destroyed with the object, so late results are dropped.
 */
public class ModuleJsObject extends UZModule {

    private final WebViewBase webView;

    private final JsBridge bridge;

    /**
     * When false, modules hands jsList out on the first call only.
     */
    private boolean save;

    private String jsList;

    public ModuleJsObject(WebViewBase webView) {
        super(webView);
        this.webView = webView;
        this.bridge = new JsBridge(webView);
    }

    /**
     * jsList is the page's module list script; unless save is set it is handed out once.
     */
    public void init(boolean save, String jsList) {
        this.save = save;
        this.jsList = jsList;
    }

    @JavascriptInterface
    public String modules() {
        String list = jsList;
        if (!save) {
            // For example, without save a second modules call returns null.
            jsList = null;
        }
        return list;
    }

    /**
     * json is the call's arguments ({"cbId": n, "arg": {...}} or the bare arguments). A call from
     * the page's script thread runs on the main thread later, unless its arguments say "sync";
     * returns a _sync method's value, else null.
     */
    @JavascriptInterface
    public String call(final String module, final String method, String json) {
        final UZModuleContext context = new UZModuleContext(json, bridge);
        // JavascriptInterface methods run on a WebView background thread; when context.async() is
        // false there, the call is posted through Scheduler and the page gets null back at once.
        if (!context.async() && Looper.myLooper() != Looper.getMainLooper()) {
            Scheduler.post(new Runnable() {
                @Override
                public void run() {
                    ((WebViewHost) webView).callModule(module, method, context);
                }
            });
            return null;
        }
        Object ret = ((WebViewHost) webView).callModule(module, method, context);
        // A ModuleResult becomes its JSON text or an empty string; no result gives null.
        return ret != null ? ret.toString() : null;
    }

    @Override
    protected void destroy() {
        // Only the bridge is released here; UZModule.destroy itself does nothing.
        bridge.destroy();
    }
}
