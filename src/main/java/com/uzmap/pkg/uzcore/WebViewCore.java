/*
 * Lists what code outside a page needs from its web view: naming it, exposing Java objects to its
 * scripts, loading URLs or inline data, view and scroll settings, module events and animated
 * transitions. Implementations start running only when their wrapper calls attach.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.uzmap.pkg.intent.HeaderMap;
import com.uzmap.pkg.uzcore.page.ViewHandler;

/**
 * What modules, the bridge and the frame wrappers need of a page web view.
 */
public interface WebViewCore {

    Context getContext();

    String getName();

    void setName(String name);

    void addJsInterface(Object object, String name);

    void removeJsInterface(String name);

    void loadUrl(String url, HeaderMap headers);

    /**
     * Takes the parameters of WebView.loadDataWithBaseURL, in the same order.
     */
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void setSupportZoom(boolean support);

    void setHandler(ViewHandler handler);

    /** Shows or hides the web view (a View visibility). */
    void setVisibilityMode(int visibility);

    /** A WebSettings cache mode. */
    void setLoadPolicy(int cacheMode);

    /** A View layer type. */
    void setRenderMode(int layerType);

    void setHorizontalScrollBarEnabled(boolean enabled);

    void setVerticalScrollBarEnabled(boolean enabled);

    /** Whether the page listens for the event. */
    boolean hasModuleEvent(String eventName);

    /** Hands the event to the page's listener for it; false when the page has none. */
    boolean sendEvent(String eventName, Object value);

    /** Called once its wrapper is set up: the web view starts running. */
    void attach();

    /** Runs the named transition (TransitionFactory.typeOf) from the given direction on this view. */
    void runAnimation(String type, String subType, String extra);
}
