/*
 * Sets up one page's WebView and routes everything that happens in it. The constructor turns on
 * JavaScript, DOM storage and file access, installs PageClient and ChromeClient, and creates the
 * module manager; page-load, title and progress callbacks then go to handler, while URL overrides,
 * errors, downloads, console lines, dialogs and full-screen views go to the shared WebCore. Script
 * calls reach callModule, which sends module "api" to handler and the rest to the module manager.
 * Listeners the page adds live in listeners until destroy, and the finished, ready, suspended,
 * destroyed and progress fields feed the state queries.
 */
package com.uzmap.pkg.uzcore.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evdavex.common.text.UrlUtil;
import com.evdavex.common.web.UserAgentUtil;
import com.evdavex.sdk.WebShare;
import com.uzmap.pkg.intent.HeaderMap;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.KeyCodes;
import com.uzmap.pkg.uzcore.TransitionParams;
import com.uzmap.pkg.uzcore.WebCore;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.external.TransitionFactory;
import com.uzmap.pkg.uzcore.handler.EventHandler;
import com.uzmap.pkg.uzcore.layout.PageContainer;
import com.uzmap.pkg.uzcore.page.ViewHandler;
import com.uzmap.pkg.uzcore.uzmodule.QueryParams;
import com.uzmap.pkg.uzcore.uzmodule.ThirdManager;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleManager;
import com.uzmap.pkg.uzcore.uzmodule.event.ModuleOption;
import com.uzmap.pkg.uzcore.uzmodule.params.ModuleEvent;
import com.uzmap.pkg.uzcore.widget.PageCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The page web view. It registers the page's bridge objects (UZModuleManager.init) when made,
 * relays its load events to the page that holds it (an EventHandler) and the rest of its client
 * callbacks to WebCore, and keeps the event listeners its page added.
 */
@SuppressLint("ViewConstructor")
public class PlainWebView extends WebView implements WebViewHost, WebViewProvider {

    /**
     * Created in the constructor around this view; reload cleans its modules and destroy releases
     * it.
     */
    private final UZModuleManager moduleManager;
    /**
     * Listeners added by the page, at most one per event name (see addModuleEvent); emptied on
     * destroy.
     */
    private final List<ModuleEvent> listeners = new ArrayList<ModuleEvent>();
    /**
     * Receives load, title and progress events and "api" calls; while null those events are
     * dropped and "api" calls go to the module manager instead.
     */
    private EventHandler handler;
    private PageCallback filter;
    private QueryParams queryParams;
    private String name;
    /**
     * Last load progress from ChromeClient; it starts at 100 so a fresh view is not busy, and
     * isBusy is true while it is below 100.
     */
    private int progress = 100;
    /**
     * finished is cleared when a load starts and set when it ends; ready is set on the first
     * finished load and never cleared here; destroyed guards destroy against a second run.
     */
    private boolean finished, ready, suspended, destroyed, scrollable = true, loadingEnabled = true;

    @SuppressLint("SetJavaScriptEnabled")
    public PlainWebView(int id, Context context, PageContainer container) {
        super(context);
        setId(id);
        // Only a container that also implements EventHandler receives this view's events; any
        // other leaves handler null until setCallback sets one.
        if (container instanceof EventHandler) {
            handler = (EventHandler) container;
        }
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        UserAgentUtil.setUp(this);
        setWebViewClient(new PageClient());
        setWebChromeClient(new ChromeClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String disposition, String mimeType, long length) {
                // Every download the page starts is handed to WebCore along with this view.
                core().handleDownload(PlainWebView.this, url, userAgent, disposition, mimeType, length);
            }
        });
        moduleManager = new UZModuleManager(this);
        // init runs inside the constructor, so the bridge objects exist before any caller can load
        // a URL into this view.
        moduleManager.init(false, null);
    }

    private WebCore core() {
        // Looked up on each use from this view's context rather than kept in a field.
        return WebCore.getShared(getContext());
    }

    @Override
    public void addJsInterface(Object object, String name) {
        addJavascriptInterface(object, name);
    }

    @Override
    public void removeJsInterface(String name) {
        removeJavascriptInterface(name);
    }

    @Override
    public void loadUrl(String url, HeaderMap headers) {
        // Null or empty headers take the plain loadUrl; otherwise the HeaderMap goes along as the
        // request's extra headers.
        if (headers == null || headers.isEmpty()) {
            loadUrl(url);
        } else {
            loadUrl(url, (Map<String, String>) headers);
        }
    }

    @Override
    public void setSupportZoom(boolean support) {
        getSettings().setSupportZoom(support);
    }

    @Override
    public void setHandler(ViewHandler handler) {
    }

    @Override
    public void setVisibilityMode(int visibility) {
        setVisibility(visibility);
    }

    @Override
    public void setLoadPolicy(int cacheMode) {
        getSettings().setCacheMode(cacheMode);
    }

    @Override
    public void setRenderMode(int layerType) {
        setLayerType(layerType, null);
    }

    @Override
    public void attach() {
        // Attaching only resumes the view, clearing suspended and calling onResume.
        resume();
    }

    @Override
    public void runAnimation(String type, String subType, String extra) {
        // The animation always lasts 300 and only its entering half is played; extra is not read,
        // and a null entering animation leaves the view still.
        TransitionParams t = TransitionParams.of(TransitionFactory.typeOf(type), TransitionFactory.directionOf(subType), 300L);
        Animation anim = TransitionFactory.createAnimationPair(t).enterAnim;
        if (anim != null) {
            startAnimation(anim);
        }
    }

    @Override
    public EventHandler getEventHandler() {
        return handler;
    }

    @Override
    public void setCallback(EventHandler executor) {
        handler = executor;
    }

    @Override
    public int getScrollRange(int range) {
        // 0 asks for the horizontal range; any other value asks for the vertical one.
        return range == 0 ? computeHorizontalScrollRange() : computeVerticalScrollRange();
    }

    @Override
    public void refreshPage() {
        reload();
    }

    @Override
    public View findViewByTag(String tag) {
        return findViewWithTag(tag);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void clearCache() {
        clearCache(true);
    }

    /**
     * A page keeps one listener per event name; adding the name again replaces it.
     */
    @Override
    public void addModuleEvent(ModuleEvent event) {
        // Removing first keeps names unique: adding "keyback" twice leaves one listener, the
        // newest.
        removeModuleEvent(event);
        listeners.add(event);
    }

    @Override
    public void removeModuleEvent(ModuleEvent event) {
        // Walks backwards so a removal does not shift the entries still to check; a listener with
        // a null name never matches, and an event with a null name removes nothing.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            String n = listeners.get(i).name;
            if (n != null && n.equals(event.name)) {
                listeners.remove(i);
            }
        }
    }

    @Override
    public boolean hasModuleEvent(String eventName) {
        for (ModuleEvent e : listeners) {
            // eventName must not be null, since equals is called on it.
            if (eventName.equals(e.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the value to the page's listener for the name, whose callback stays for later events.
     * Returns whether the page listens for it.
     */
    @Override
    public boolean sendEvent(String eventName, Object value) {
        boolean sent = false;
        // Loops over a copy so a listener callback that adds or removes listeners does not disturb
        // the iteration.
        for (ModuleEvent e : new ArrayList<ModuleEvent>(listeners)) {
            if (eventName.equals(e.name)) {
                // A JSONObject value is sent as is; any other non-null value is wrapped, so 5
                // becomes {"value":5}; null sends an empty object.
                JSONObject json = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
                if (value != null && !(value instanceof JSONObject)) {
                    try {
                        json.put("value", value);
                    } catch (Exception ignored) {
                    }
                }
                e.success(json, false);
                // Every listener with the name is called, so sent is true once at least one
                // matched.
                sent = true;
            }
        }
        return sent;
    }

    @Override
    public void setModuleOption(ModuleOption option, boolean enable) {
    }

    @Override
    public void attachView(View v, boolean immediateRefresh) {
        addView(v);
        if (immediateRefresh) {
            invalidate();
        }
    }

    @Override
    public void setUrl(String url) {
        // A relative url is resolved against the page's current URL before loading.
        loadUrl(resolveUrl(url));
    }

    @Override
    public boolean setScrollable(boolean scrollable) {
        // Returns the previous setting so a caller can restore it; the flag is only stored here.
        boolean old = this.scrollable;
        this.scrollable = scrollable;
        return old;
    }

    @Override
    public QueryParams getQueryParams() {
        return queryParams;
    }

    @Override
    public void setQueryParams(QueryParams params) {
        queryParams = params;
    }

    @Override
    public QueryParams getPostParams() {
        return null;
    }

    @Override
    public boolean setLoadingEnabled(boolean enable) {
        boolean old = loadingEnabled;
        // Like setScrollable, stores the new flag and hands back the old one for restoring.
        loadingEnabled = enable;
        return old;
    }

    @Override
    public void setFilter(PageCallback filter) {
        this.filter = filter;
    }

    @Override
    public PageCallback getCallback() {
        return filter;
    }

    @Override
    public void refresh() {
        reload();
    }

    @Override
    public void setOffset(int offset) {
        // Only the vertical position changes; the horizontal scroll is kept.
        scrollTo(getScrollX(), offset);
    }

    @Override
    public void executeScript(String code) {
        // Runs the code without a result callback.
        evaluateJavascript(code, null);
    }

    @Override
    public void loadScript(String script) {
        // Sends the script as a javascript: URL load, whereas executeScript uses
        // evaluateJavascript.
        loadUrl("javascript:" + script);
    }

    @Override
    public int getVisibleHeight() {
        return getHeight();
    }

    @Override
    public int getVisibleWidth() {
        return getWidth();
    }

    @Override
    public int getVisibleTop() {
        return getTop();
    }

    @Override
    public void setSnapshot(String winName, Bitmap img, boolean cleanable) {
        // The snapshot becomes this view's tag, replacing any earlier tag; winName and cleanable
        // are not read.
        setTag(img);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setItemEnabled(String name, boolean enable) {
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        setScrollable(enabled);
    }

    @Override
    public boolean isReady() {
        // True from the first finished load until destroy.
        return ready && !destroyed;
    }

    @Override
    public void setCacheEnabled(boolean enable) {
        // true uses the default cache mode and false bypasses the cache; either overwrites
        // whatever setLoadPolicy set.
        getSettings().setCacheMode(enable ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public int getMaxHeight() {
        return computeVerticalScrollRange();
    }

    @Override
    public boolean isDragging() {
        return false;
    }

    @Override
    public void showMessage(String title, int actionCodes, CharSequence jsonData) {
        // Only the title is shown, as a short toast; actionCodes and jsonData are not read.
        Toast.makeText(getContext(), title, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isRunning() {
        // A paused or destroyed view is not running.
        return !destroyed && !suspended;
    }

    @Override
    public boolean isBusy() {
        return progress < 100;
    }

    @Override
    public boolean isInRange(int left, int top) {
        // Tests a point in the parent's coordinates against this view's bounds, right and bottom
        // edges excluded; hitTest below uses the view's own coordinates instead.
        return left >= getLeft() && left < getRight() && top >= getTop() && top < getBottom();
    }

    @Override
    public boolean hitTest(int x, int y) {
        return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
    }

    @Override
    public void resume() {
        // resume and pause flip suspended alongside the WebView's own onResume and onPause, so
        // isSuspended and isRunning follow them.
        suspended = false;
        onResume();
    }

    @Override
    public void pause() {
        suspended = true;
        onPause();
    }

    @Override
    public boolean isSuspended() {
        return suspended;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setScriptEnabled(String boundIdx, boolean enabled) {
        // boundIdx is not read; the setting applies to the whole view.
        getSettings().setJavaScriptEnabled(enabled);
    }

    /**
     * Module "api" is the window calls, handled by the page holding this web view; any other
     * module goes to this page's module manager.
     */
    @Override
    public Object callModule(String module, String method, UZModuleContext c) {
        // With no handler, "api" calls fall through to the module manager like any other module.
        if ("api".equals(module) && handler != null) {
            return handler.execute(this, method, c);
        }
        return moduleManager.execute(module, method, c);
    }

    @Override
    public WebViewProvider getProvider() {
        return this;
    }

    @Override
    public String resolveUrl(String url) {
        // Before any page has loaded getUrl is null and the url is returned unchanged; otherwise
        // UrlUtil.makeAbsolute resolves it against the current page URL.
        String base = getUrl();
        return base == null ? url : UrlUtil.makeAbsolute(base, url);
    }

    @Override
    public void setReload(boolean value) {
        if (value) {
            reload();
        }
    }

    /**
     * Loads the page url with the given headers; an empty url or this page's own name reloads it.
     */
    @Override
    public boolean loadPage(String url, Object headers) {
        // For example, loadPage(null, h) and loadPage(getName(), h) both reload and ignore h.
        if (url == null || url.length() == 0 || url.equals(name)) {
            reload();
        } else {
            // Headers are used only when they are a HeaderMap; any other object, null included,
            // loads without them. The result is always true.
            if (headers instanceof HeaderMap) {
                loadUrl(resolveUrl(url), (Map<String, String>) headers);
            } else {
                loadUrl(resolveUrl(url));
            }
        }
        return true;
    }

    /**
     * A key goes to the page when it listens for the key's event.
     */
    @Override
    public boolean dispatchKey(KeyCodes.KeyAction action) {
        // Sends no value, so a listening page gets an empty object; false, returned when nothing
        // listens, leaves the key to other handlers.
        return sendEvent(action.eventName, null);
    }

    @Override
    public void reload() {
        // Module cleanup runs before every reload, including those from refresh, refreshPage,
        // setReload and loadPage.
        moduleManager.cleanModules();
        super.reload();
    }

    @Override
    public void destroy() {
        // A second call returns at once, so the module manager and WebView are destroyed only
        // once.
        if (destroyed) {
            return;
        }
        // destroyed is set first so isReady and isRunning report false from here on.
        destroyed = true;
        listeners.clear();
        moduleManager.destroy();
        super.destroy();
    }

    private class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // WebCore decides; true stops the WebView from loading the URL itself.
            return core().shouldOverrideUrl(PlainWebView.this, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Cleared at each load start so isFinished stays false until onPageFinished.
            finished = false;
            if (handler != null) {
                handler.onPageStarted(PlainWebView.this, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            finished = true;
            ready = true;
            if (handler != null) {
                handler.onPageFinished(PlainWebView.this, url);
            }
            // After the handler runs, every script from ThirdManager is run in the page, on each
            // finished load including reloads.
            for (String script : ThirdManager.getScripts()) {
                executeScript(script);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            core().notifyResourceLoad(url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
            // When WebCore does not take the error, the default WebViewClient behaviour applies,
            // which cancels the load.
            if (!core().onSslError(sslHandler, error)) {
                super.onReceivedSslError(view, sslHandler, error);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest req) {
            // Each request is rebuilt from its URL, frame, gesture, method and headers and handed
            // to WebShare; whatever it returns is used, and per WebViewClient a null lets the
            // WebView load the request itself.
            return WebShare.shouldInterceptRequest(view, WebShare.makeRESRequest(view, req.getUrl().toString(),
                    req.isForMainFrame(), req.hasGesture(), req.getMethod(), req.getRequestHeaders()));
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures reach WebCore; failed sub-resources such as images are
            // ignored.
            if (request.isForMainFrame()) {
                core().handleReceivedError(PlainWebView.this, error.getErrorCode(),
                        String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (handler != null) {
                handler.onReceivedTitle(PlainWebView.this, title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Stored before the handler is told, so isBusy already reflects the new value during
            // the callback.
            progress = newProgress;
            if (handler != null) {
                handler.onProgressChanged(PlainWebView.this, newProgress);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks the message handled, so the WebView does not log it itself.
            core().handleConsoleMessage(ConsoleLog.from(consoleMessage));
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // WebCore's answer tells the WebView whether the alert was handled or its default
            // dialog should show.
            return core().handleJsAlert(url, message, result);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return core().onShowFileChooser(filePathCallback, fileChooserParams);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The two-argument form is forwarded with no requested orientation, so both forms
            // reach WebCore the same way.
            onShowCustomView(view, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            core().showCustomView(view, requestedOrientation, callback);
        }

        @Override
        public void onHideCustomView() {
            core().exitCustomView();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return core().getLoadingView();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            core().onGeolocationPrompt(origin, callback);
        }

        @Override
        public void onRequestFocus(WebView view) {
            core().requestFocus(view);
        }
    }
}
