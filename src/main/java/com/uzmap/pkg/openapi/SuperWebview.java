/*
 * An embeddable Android view that hosts a PageManager to render web pages and forwards a
 * WebView-like API to whichever web view is current. A page configuration is built from a start
 * URL and from tab layout info or page parameters handed to the constructor. start or loadUrl then
 * builds or rebuilds the single PageManager child and refreshes it. Most public calls first make
 * sure some PageManager exists, then walk from superView to its current page, that page's frame
 * and the frame's view host, and log a warning when nothing is there. The first start with
 * acceptClient set also registers an update handler and starts the shared core, guarded by a
 * static flag.
 */
package com.uzmap.pkg.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evdavex.update.UpdateConfig;
import com.evdavex.web.event.EventResult;
import com.evdavex.common.app.ActivityUtil;
import com.evdavex.common.layout.LayoutFactory;
import com.evdavex.core.util.StringUtil;
import com.evdavex.common.text.UrlUtil;
import com.evdavex.common.web.UserAgentUtil;
import com.evdavex.log.LogConfig;
import com.evdavex.sdk.WebShare;
import com.uzmap.pkg.base.ResourceRecycler;
import com.uzmap.pkg.intent.IntentParams;
import com.uzmap.pkg.uzcore.PageManager;
import com.uzmap.pkg.uzcore.KeyCodes;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.WebCore;
import com.uzmap.pkg.uzcore.UrlTransform;
import com.uzmap.pkg.uzcore.support.FrameUtils;
import com.uzmap.pkg.uzcore.json.JSONParser;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzcore.tab.TablayoutInfo;
import com.uzmap.pkg.uzcore.window.Frame;
import com.uzmap.pkg.uzcore.window.Plugin;
import com.uzmap.pkg.uzcore.uzmodule.JSONContext;
import com.uzmap.pkg.uzcore.uzmodule.QueryParams;
import com.uzmap.pkg.uzcore.uzmodule.params.ActionEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.ModuleEvent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Only one PageManager child exists at a time: the field superView, which createSuperView replaces
 * and destroy clears.
 */
public final class SuperWebview extends FrameLayout {

    /**
     * Shared per-context core obtained in the constructor; it receives the page parameters, the
     * view client as listener, and activity and permission results.
     */
    private WebCore webCore;

    /**
     * Holds the value of the "pageParam" key, else the "appParam" key, else the whole JSON text
     * passed to the constructor or setOpenInfo.
     */
    private Object pageParam;

    /**
     * Set once the first PageManager is built and never reset, not even by destroy, so
     * checkWithNullUrlInitialized builds at most one default PageManager per instance.
     */
    private boolean initialized;

    /**
     * The current PageManager child; it is null before the first initialize and after destroy, and
     * every delegating method checks for that.
     */
    private PageManager superView;

    /**
     * Last URL passed to start with a non-empty argument, or to an attached loadUrl; getUrl
     * returns it when no view host exists.
     */
    private String startUrl;
    /**
     * Limits engine-mode rebuilds to one per instance: once changeEngineModeIfNeeded has rebuilt
     * the PageManager, later configs never trigger another rebuild.
     */
    private boolean engineModeChanged = false;

    /**
     * Read on each realStart; when false, startupProcess is skipped for that call and this
     * instance registers no update handler.
     */
    private boolean acceptClient = true;

    /**
     * URL requested by loadUrl before attachment; only the latest one is kept, and a task posted
     * from onAttachedToWindow loads it.
     */
    private String pendingUrl;

    private boolean attachedToWindow;

    /**
     * One client for the lifetime of the view; it is set as listener on the shared WebCore and on
     * every PageManager built, and it receives the API, chrome, immerse and inner-mode settings.
     */
    private final ViewClient viewClient = new ViewClient(this);

    /**
     * Tab layout info from the constructor or setOpenInfo; createSuperView attaches it to every
     * config it builds, and while it is set loadUrl only records the URL and starts the default
     * page.
     */
    private TablayoutInfo openInfo;

    /**
     * Stays null until setForceDarkAllowed runs on API 29 or later.
     */
    private Boolean forceDarkAllowed = null;

    /**
     * Static, so the body of startupProcess runs once for all instances of this class.
     */
    private static boolean startupDone;

    /**
     * Registers an update handler whose callbacks describe a native-SDK host that declines to
     * finish or reboot the app, and that hands smart-update results to the current PageManager;
     * then it starts the core. The flag is set first, so a re-entrant call returns at once.
     */
    private final void startupProcess() {
        if (startupDone) {
            return;
        }
        startupDone = true;

        // update handler
        UpdateConfig uh = new UpdateConfig(new UpdateConfig.Callbacks() {
            @Override
            public Activity getActivity() {
                return ActivityUtil.getActivity(SuperWebview.this.getContext());
            }

            @Override
            public boolean requestFinishApp(boolean upgrade) {
                return false;
            }

            @Override
            public boolean requestRebootApp() {
                return false;
            }

            @Override
            public boolean isFromNativeSDK() {
                return true;
            }

            @Override
            public void onSmartUpdateFinish(boolean shouldContinue, EventResult result) {
                // Results that arrive while there is no PageManager, before the first build or
                // after destroy, are dropped.
                if (SuperWebview.this.superView != null) {
                    SuperWebview.this.superView.dispatchResult(shouldContinue, result);
                }
            }
        });
        // Registration comes before startup, so the core already holds the handler when startup is
        // called.
        com.uzmap.pkg.uzcore.SuperWebview.getInstance().registerUpdateHandler(uh);
        // evdavex startup
        com.uzmap.pkg.uzcore.SuperWebview.getInstance().startup();
    }

    /**
     * The shared core is resolved before the open-info object is read, because that path can call
     * initialize, and initialize builds the PageManager and uses webCore.
     */
    public SuperWebview(Context context, Object obj) {
        super(context);
        webCore = WebCore.getShared(context);
        tryToTablayoutInfo(obj);
    }

    /**
     * Returns true when obj becomes the tab layout info. A TablayoutInfo instance is stored as is.
     * Any other object is parsed from its toString, and only a valid, non-redirect result is kept;
     * keeping it builds a default PageManager at once. Anything else is treated as page
     * parameters.
     */
    private boolean tryToTablayoutInfo(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof TablayoutInfo) {
            openInfo = (TablayoutInfo) obj;
            return true;
        }
        openInfo = new TablayoutInfo(obj.toString(), null);
        if (openInfo.valid && !openInfo.redirect) {
            checkWithNullUrlInitialized();
            return true;
        }
        // Cleared so that a rejected parse neither reaches createSuperView nor leaves earlier tab
        // layout info in place.
        openInfo = null;
        tryToSetPageParam(obj);
        return false;
    }

    /**
     * Both branches parse the object's string form and take pageParam, then appParam, else the raw
     * text. For example, {"appParam":{"a":1}} stores {"a":1}, while text with neither key stores
     * the text itself.
     */
    private void tryToSetPageParam(Object obj) {
        if (obj == null) {
            return;
        }
        JSONContext jo;
        String jsonStr;
        if (obj instanceof String) {
            jsonStr = (String) obj;
            jo = JSONParser.parse(jsonStr);
            Object pageParam = jo.opt("pageParam");
            if (pageParam == null) {
                pageParam = jo.opt("appParam");
            }
            this.pageParam = pageParam != null ? pageParam : jsonStr;
        } else {
            jsonStr = obj.toString();
            jo = JSONParser.parse(jsonStr);
            Object param = jo.opt("pageParam");
            if (param == null) {
                param = jo.opt("appParam");
            }
            if (param != null) {
                this.pageParam = param;
            } else {
                this.pageParam = jsonStr;
            }
        }

        // Reads the field, not the branch-local variable, so the core receives the string form of
        // whatever was just stored.
        webCore.setExtraData(pageParam != null ? pageParam.toString() : null);
    }

    public final ViewGroup getViewGroup() {
        return this;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * True when the current frame has no view host; this can differ from isWebClientNull when the
     * host is not a WebView.
     */
    public final boolean isWebviewNull() {
        return getCurAPIView() == null;
    }

    public final boolean isWebClientNull() {
        return getCurWebView() == null;
    }

    /**
     * One fixed URL is handled by setting the "data_sync" app flag instead of loading anything;
     * start and loadUrl both return early for it.
     */
    private boolean doSpecialScheme(String url) {
        if ("http://ops.fun.mipm/sync".equals(url)) {
            webCore.setAppFlag("data_sync", true);
            return true;
        }
        return false;
    }

    /**
     * Refreshes the current page of the PageManager that initialize has just built or
     * reconfigured, so callers must run initialize first.
     */
    private void realStart() {
        superView.refreshCurrent();
        if (acceptClient) {
            startupProcess();
        }
    }

    public void start() {
        start(null);
    }

    /**
     * An empty URL uses the default start URL. Otherwise the resolved URL is matched to a known
     * page config, which takes the URL's query parameters if it has none. When no config matches,
     * the URL may be rebased by ifNeededTransUrl and a new config is built from it. The config
     * then goes through initialize and realStart.
     */
    public void start(String inputUrl) {
        if (LogConfig.enabled) {
            LogConfig.debug("SuperWebview@" + hashCode() + " start: " + inputUrl);
        }

        if (doSpecialScheme(inputUrl)) {
            return;
        }
        String url;
        String startupUrl = getDefaultStartUrl();
        PageConfig pageConfig = null;

        if (TextUtils.isEmpty(inputUrl)) {
            pageConfig = PageConfig.create(startupUrl, null);
            url = startupUrl;
        } else {
            QueryParams queryParams = QueryParams.fromUrl(inputUrl);
            String resolvedUrl = UrlTransform.resolveUrl(inputUrl);
            if (UrlUtil.isWebUrl(resolvedUrl)) {
                pageConfig = PageConfig.findByUrl(resolvedUrl);
                if (null != pageConfig) {
                    // Query parameters already on the found config are kept; only a config without
                    // any takes them from the URL.
                    if (queryParams != null && pageConfig.queryParams == null) {
                        pageConfig.queryParams = queryParams;
                    }
                }
            }
            // Stores the caller's URL, not the resolved one, as the fallback that getUrl returns.
            startUrl = inputUrl;
            url = startUrl;
        }

        if (null == pageConfig) {
            // Rebasing applies only to URLs with no matching config, including the default start
            // URL.
            url = ifNeededTransUrl(url);
            pageConfig = PageConfig.create(url, null);
        }

        initialize(pageConfig);
        realStart();

        if (LogConfig.enabled) {
            LogConfig.debug("SuperWebview@" + hashCode() + " final start: " + pageConfig.getStartUrl());
        }
    }

    private String ifNeededTransUrl(String inputUrl) {
        String resultUrl = inputUrl;
        if (inputUrl != null && FileSystem.isLocked() == false) {
            PageConfig config = com.uzmap.pkg.uzcore.SuperWebview.getInstance().getCurrentPage();
            if (config != null && config.needsTransUrl) {
                int indexOf = inputUrl.indexOf("widget/");
                if (indexOf > 0) {
                    String widgetPath = inputUrl.substring(indexOf);
                    String configStartUrl = config.getStartUrl();
                    int index2 = configStartUrl.indexOf("widget/");
                    if (index2 > 0) {
                        String urlOfStartUrl = configStartUrl.substring(0, index2);
                        resultUrl = urlOfStartUrl + widgetPath;
                    }
                }
            }
        }

        return resultUrl;
    }

    /**
     * Rebuilds the PageManager when the config overrides or requires the engine. A required engine
     * is first recorded in the config's field so that the rebuild reads it.
     */
    private void changeEngineModeIfNeeded(PageConfig config) {
        if (engineModeChanged) {
            return;
        }
        if (config.isEngineOverride() || config.isEngineRequired()) {
            if (config.isEngineRequired()) {
                config.engineRequired = true;
            }
            createSuperView(config);
            engineModeChanged = true;
            if (LogConfig.enabled) {
                LogConfig.debug("SuperWebview@" + hashCode() + " changeEngineMode " + config.describe());
            }
        }
    }

    /**
     * The first call builds the PageManager and updates the core's window flags. Later calls may
     * rebuild for an engine change and then hand the config to the PageManager.
     */
    private void initialize(PageConfig pageConfig) {
        if (initialized) {
            changeEngineModeIfNeeded(pageConfig);
            // Runs after any rebuild, so the config reaches whichever PageManager is current
            // afterwards.
            superView.setConfig(pageConfig);
        } else {
            createSuperView(pageConfig);
            initialized = true;

            webCore.updateWindowFlags();
        }
    }

    /**
     * Any previous view is removed and released before the new one is built, so only one PageManager
     * is ever a child of this layout.
     */
    private void createSuperView(PageConfig pageConfig) {
        if (null != superView) {
            removeView(superView);
            superView.release();
        }

        if (openInfo != null) {
            // The tab layout info has to be on the config before FrameUtils.prepare and the
            // PageManager constructor read it.
            pageConfig.setTablayoutInfo(openInfo);
        }

        FrameUtils.prepare(pageConfig);

        // The view client is registered with the shared WebCore before the PageManager is created.
        webCore.setListener(viewClient);

        superView = new PageManager(getContext(), pageConfig);
        superView.setListener(viewClient);
        // The root page is created before the view gets layout params and is added as a child.
        superView.initRootPage();

        superView.setLayoutParams(LayoutFactory.create());
        // The new PageManager starts paused; onWindowVisibilityChanged later pauses or resumes its
        // current page.
        superView.setPaused(true);
        superView.addFlag(1);

        addView(superView);
    }

    /**
     * Lazy guard used by most public methods: when nothing has been built yet, it builds a
     * PageManager for the default start URL without refreshing or starting it. Once initialized is
     * set it does nothing, even if destroy has since removed the PageManager.
     */
    private void checkWithNullUrlInitialized() {
        if (isInitialized()) {
            return;
        }
        PageConfig pageConfig = PageConfig.create(getDefaultStartUrl(), null);
        initialize(pageConfig);
    }

    /**
     * Falls back to the bundled asset index page when the core reports no current page.
     */
    public String getDefaultStartUrl() {
        String startupUrl = "file:///android_asset/widget/index.html";
        PageConfig currentPage = com.uzmap.pkg.uzcore.SuperWebview.getInstance().getCurrentPage();
        if (currentPage != null) {
            startupUrl = currentPage.getStartUrl();
        }
        return startupUrl;
    }

    public final void setAcceptClient(boolean accept) {
        acceptClient = accept;
    }

    /**
     * Calls made before the view is attached are deferred. With tab layout info the URL is only
     * recorded and the default page is started. Otherwise makeRealUrlAndSuperViewIfNeeded maps the
     * URL; it may start a page itself and return null, and any other result is loaded into the
     * current view host.
     */
    public final void loadUrl(String inputUrl) {
        if (doSpecialScheme(inputUrl)) {
            return;
        }
        if (!attachedToWindow) {
            // A later call made before attachment replaces this one, so only the last URL is
            // loaded.
            pendingUrl = inputUrl;
            return;
        }
        if (LogConfig.enabled) {
            Activity host = ActivityUtil.getActivity(getContext());
            LogConfig.debug(new StringBuilder()
                    .append("SuperWebview@").append(hashCode())
                    .append("|").append(host != null ? host.hashCode() : "null")
                    .append(" loadUrl: ").append(inputUrl).toString());
        }
        this.startUrl = inputUrl;

        if (openInfo != null) {
            if (LogConfig.enabled) {
                LogConfig.debug("SuperWebview@" + hashCode() + " loadUrl mTablayoutInfo is not null.");
            }
            checkWithNullUrlInitialized();
            realStart();
            return;
        }

        checkWithNullUrlInitialized();
        if (getCurAPIView() != null) {
            String url = makeRealUrlAndSuperViewIfNeeded(inputUrl);
            if (url != null) {
                // The host is looked up again because the mapping step may have rebuilt the
                // PageManager.
                getCurAPIView().loadUrl(url, null);
            }
        } else {
            LogConfig.warn("SuperWebview loadUrl method in, but WebView is null.");
        }
    }

    /**
     * Returns the URL to load, or null when the page has already been started here. A web URL
     * whose path matches an engine-override config goes through start, and so does any local path.
     * A web URL with any other matching config becomes that config's base URL plus the suffix from
     * UrlTransform.suffixOf. Anything else, including an empty string, is returned unchanged.
     */
    private String makeRealUrlAndSuperViewIfNeeded(String inputUrl) {
        if (StringUtil.isEmpty(inputUrl)) {
            return inputUrl;
        }

        boolean isUrl = UrlUtil.isWebUrl(inputUrl);
        if (isUrl) {
            String url = null;
            String path = UrlUtil.toPath(inputUrl);
            PageConfig config = PageConfig.findByUrl(path);
            if (null != config && config.isEngineOverride()) {
                changeEngineModeIfNeeded(config);
                start(inputUrl);
                return null;
            }

            if (null != config) {
                url = config.getBaseUrl();
            }

            if (null != url) {
                // The engine change happens before the URL is returned, so loadUrl loads into the
                // PageManager that is current after any rebuild.
                changeEngineModeIfNeeded(config);
                String suffix = UrlTransform.suffixOf(inputUrl);
                return url + suffix;
            }
        } else if (UrlUtil.isLocalPath(inputUrl)) {
            PageConfig pageConfig = PageConfig.create(inputUrl, null);
            changeEngineModeIfNeeded(pageConfig);
            start(inputUrl);
            return null;
        }

        return inputUrl;
    }

    /**
     * The navigation queries and moves build no PageManager; with none they log a warning and
     * return false or do nothing.
     */
    public final boolean canGoBack() {
        WebView webView = getCurWebView();
        if (null != webView) {
            return webView.canGoBack();
        }

        LogConfig.warn("SuperWebview canGoBack method in, but WebView is null.");
        return false;
    }

    public final boolean canGoBackOrForward(int steps) {
        WebView webView = getCurWebView();
        if (null != webView) {
            return webView.canGoBackOrForward(steps);
        }

        LogConfig.warn("SuperWebview canGoBackOrForward method in, but WebView is null.");
        return false;
    }

    public final boolean canGoForward() {
        WebView webView = getCurWebView();
        if (null != webView) {
            return webView.canGoForward();
        }

        LogConfig.warn("SuperWebview canGoForward method in, but WebView is null.");
        return false;
    }

    public final void clearCache(boolean deep) {
        checkWithNullUrlInitialized();
        WebView webView = getCurWebView();
        if (null != webView) {
            webView.clearCache(deep);
        } else {
            LogConfig.warn("SuperWebview clearCache method in, but WebView is null.");
        }
    }

    public final void clearFormData() {
        checkWithNullUrlInitialized();
        WebView webView = getCurWebView();
        if (null != webView) {
            webView.clearFormData();
        } else {
            LogConfig.warn("SuperWebview clearFormData method in, but WebView is null.");
        }
    }

    public final void clearHistory() {
        checkWithNullUrlInitialized();
        WebView webView = getCurWebView();
        if (null != webView) {
            webView.clearHistory();
        } else {
            LogConfig.warn("SuperWebview clearHistory method in, but WebView is null.");
        }
    }

    /**
     * Returns null when there is no WebView.
     */
    public final WebBackForwardList copyBackForwardList() {
        checkWithNullUrlInitialized();
        WebView webView = getCurWebView();
        if (null != webView) {
            return webView.copyBackForwardList();
        } else {
            LogConfig.warn("SuperWebview copyBackForwardList method in, but WebView is null.");
        }

        return null;
    }

    /**
     * Releases the PageManager and recycles shared resources only when one exists; the view client
     * is destroyed in either case. initialized stays true, so later lazy guards do not rebuild.
     */
    public final void destroy() {
        if (null != superView) {
            removeView(superView);
            superView.release();
            superView = null;
            ResourceRecycler.recycle();
        }

        if (null != viewClient) {
            viewClient.destroy();
        }
    }

    /**
     * Each overload fills an absent frame name, window name or callback with null.
     */
    public final void evaluateJavascript(String script) {
        evaluateJavascript(null, script);
    }

    public final void evaluateJavascript(String script, final ValueCallback callback) {
        evaluateJavascript(null, null, script, callback);
    }

    public final void evaluateJavascript(String frameName, String script) {
        evaluateJavascript(frameName, null, script);
    }

    public final void evaluateJavascript(String frameName, String windowName, String script) {
        evaluateJavascript(frameName, windowName, script, null);
    }

    /**
     * Wraps the script in an action event that the PageManager routes by frame and window name.
     * With no PageManager the script is dropped and the callback is never called.
     */
    public final void evaluateJavascript(String frameName, String windowName, String script, final ValueCallback callback) {
        if (null != superView) {
            ActionEvent event = new ActionEvent();
            event.frameName = frameName;
            event.target = windowName;
            event.script = script;
            event.callback = callback;
            superView.receivePageEvent(event);
        }
    }

    public final View getBrowserView() {
        return getCurWebView();
    }

    public final void onNetworkChanged(boolean status, String type) {
        if (null != superView) {
            superView.dispatchMessage(status, type);
        }
    }

    public final void onPause() {
        if (null != superView) {
            superView.onPause();
        }
    }

    public final void onResume() {
        if (null != superView) {
            superView.onResume();
        }
    }

    public final void postUrl(String url, byte[] postData) {
        checkWithNullUrlInitialized();
        WebView webView = getCurWebView();
        if (null != webView) {
            webView.postUrl(url, postData);
        } else {
            LogConfig.warn("SuperWebview postUrl method in, but WebView is null.");
        }
    }

    public final void reload() {
        checkWithNullUrlInitialized();
        WebView webView = getCurWebView();
        if (webView != null) {
            webView.reload();
        } else {
            LogConfig.warn("SuperWebview reload method in, but WebView is null.");
        }
    }

    /**
     * Results go straight to the shared core; this class does not inspect them.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (LogConfig.enabled) {
            LogConfig.debug("SuperWebview@" + hashCode() + " onActivityResult: "
                    + requestCode + ", " + resultCode + ", " + IntentParams.intentToJson(data));
        }
        webCore.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes an empty extra-data array along with the results and returns the core's answer.
     */
    public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (LogConfig.enabled) {
            LogConfig.debug("SuperWebview@" + hashCode() + " onRequestPermissionsResult: "
                    + requestCode + ", " + permissions + ", " + grantResults);
        }
        Object[] otherData = new Object[0];
        return webCore.onRequestPermissionsResult(requestCode, permissions, grantResults, otherData);
    }

    /**
     * Listener registration goes through APIEventCenter with this view's context.
     */
    public final void removeAllHtml5EventListener() {
        APIEventCenter.get().removeAllHtml5EventListener(getContext());
    }

    /**
     * Null listeners are ignored.
     */
    public final void removeHtml5EventListener(Html5EventListener l) {
        if (null == l) {
            return;
        }

        APIEventCenter.get().removeHtml5EventListener(getContext(), l);
    }

    /**
     * The lookups chain superView, its current page, that page's frame and the frame's view host;
     * each step yields null when the step before it did.
     */
    private final Frame getCurFrame() {
        Plugin w = getCurWindow();
        return null == w ? null : w.getFrame();
    }

    private Plugin getCurWindow() {
        return null != superView ? superView.getCurrentPage() : null;
    }

    private WebViewHost getCurAPIView() {
        Frame f = getCurFrame();
        return null == f ? null : f.getView();
    }

    /**
     * Also null when a view host exists but is not a WebView, so WebView-only methods warn even
     * while isWebviewNull is false.
     */
    private WebView getCurWebView() {
        WebViewHost client = getCurAPIView();
        return client instanceof WebView ? (WebView) client : null;
    }

    /**
     * Sends the entity's name and extra as a module event; with no PageManager the event is
     * dropped.
     */
    public final void sendEvent(EventEntity data) {
        if (null != superView) {
            ModuleEvent event = new ModuleEvent(null, null);
            event.name = data.name;
            event.value = data.extra;
            superView.dispatchModuleEvent(event);
        }
    }

    public final void sendEventToHtml5(String name, JSONObject json) {
        sendEvent(new EventEntity(name, json));
    }

    public final void setApiListener(APIListener l) {
        viewClient.setApiClient(l);
    }

    public final void setChromeListener(ChromeListener l) {
        viewClient.setChromeListener(l);
    }

    /**
     * Acts only on API 29 or later; on older versions the call is ignored and the value is not
     * stored.
     */
    @Override
    public final void setForceDarkAllowed(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            forceDarkAllowed = enabled;
            checkWithNullUrlInitialized();
            WebView webView = getCurWebView();
            if (webView != null) {
                webView.setForceDarkAllowed(forceDarkAllowed);
            }
        }
    }

    public final void setImmerseState(boolean activate) {
        viewClient.setImmerseState(activate);
    }

    public final void setInnerMode(boolean enabled) {
        viewClient.setInnerMode(enabled);
        if (LogConfig.enabled) {
            LogConfig.debug("SuperWebview@" + hashCode() + " setInnerMode: " + enabled);
        }
    }

    /**
     * Works through the view host, so it also applies when that host is not a WebView.
     */
    public final void setSupportZoom(boolean support) {
        checkWithNullUrlInitialized();
        WebViewHost client = getCurAPIView();

        if (client != null) {
            client.setSupportZoom(support);
        } else {
            LogConfig.warn("SuperWebview setSupportZoom method in, but WebView is null.");
        }
    }

    /**
     * Sets global shared data through WebShare, not data held by this instance.
     */
    public final void setWebShare(String name, Object share) {
        WebShare.setGlobalData(name, share);
    }

    /**
     * Tab layout info is only read when createSuperView runs, so setting it after the PageManager
     * exists takes effect on the next rebuild. A null argument changes nothing.
     */
    public final void setOpenInfo(Object obj) {
        tryToTablayoutInfo(obj);
    }

    public final void setWebviewBackgroundColor(int color) {
        checkWithNullUrlInitialized();
        WebView webView = getCurWebView();
        if (webView != null) {
            webView.setBackgroundColor(color);
        } else {
            LogConfig.warn("SuperWebview setBackgroundColor method in, but WebView is null.");
        }
    }

    public final void setWebviewHorizontalScrollBarEnabled(boolean enabled) {
        checkWithNullUrlInitialized();
        WebView webView = getCurWebView();
        if (null != webView) {
            webView.setHorizontalScrollBarEnabled(enabled);
        } else {
            LogConfig.warn("SuperWebview setHorizontalScrollBarEnabled method in, but WebView is null.");
        }
    }

    public final void setWebviewOnLongClickListener(OnLongClickListener l) {
        checkWithNullUrlInitialized();
        WebView webView = getCurWebView();
        if (webView != null) {
            webView.setOnLongClickListener(l);
        } else {
            LogConfig.warn("SuperWebview setOnLongClickListener method in, but WebView is null.");
        }
    }

    public final void setWebviewOverScrollMode(int mode) {
        checkWithNullUrlInitialized();
        WebView webView = getCurWebView();
        if (webView != null) {
            webView.setOverScrollMode(mode);
        } else {
            LogConfig.warn("SuperWebview setOverScrollMode method in, but WebView is null.");
        }
    }

    public final void setWebviewVerticalScrollBarEnabled(boolean enabled) {
        checkWithNullUrlInitialized();
        WebView webView = getCurWebView();
        if (webView != null) {
            webView.setVerticalScrollBarEnabled(enabled);
        } else {
            LogConfig.warn("SuperWebview setVerticalScrollBarEnabled method in, but WebView is null.");
        }
    }

    /**
     * Unlike the other frame setters, this one logs no warning when there is no frame.
     */
    public final void setPullRefreshListener(PullRefreshListener l) {
        checkWithNullUrlInitialized();
        Frame f = getCurFrame();
        if (f != null) {
            f.setPullRefresh(l);
        }
    }

    public final void setRefreshFooterEnable(boolean enabled) {
        checkWithNullUrlInitialized();
        Frame f = getCurFrame();
        if (f != null) {
            f.setFooterEnabled(enabled);
        } else {
            LogConfig.warn("SuperWebview setRefreshFooterEnable method in, but WebView is null.");
        }
    }

    public final void setRefreshHeaderEnable(boolean enabled) {
        checkWithNullUrlInitialized();
        Frame f = getCurFrame();
        if (f != null) {
            f.setHeaderEnabled(enabled);
        } else {
            LogConfig.warn("SuperWebview setRefreshHeaderEnable method in, but WebView is null.");
        }
    }

    public final void setTNSRes(String name) {
        setWebShare("yonyou_tns", name);
    }

    /**
     * The current WebView, which may be null, is handed to UserAgentUtil as is.
     */
    public final void setUserAgent(String ua) {
        checkWithNullUrlInitialized();
        UserAgentUtil.setUserAgent(getCurWebView(), ua);
    }

    public final void appendUserAgent(String ua) {
        checkWithNullUrlInitialized();
        UserAgentUtil.appendUserAgent(getCurWebView(), ua);
    }

    public final String getUserAgent() {
        checkWithNullUrlInitialized();
        return UserAgentUtil.getUserAgent(getCurWebView());
    }

    public final void stopLoading() {
        checkWithNullUrlInitialized();
        WebView webView = getCurWebView();
        if (null != webView) {
            webView.stopLoading();
        } else {
            LogConfig.warn("SuperWebview stopLoading method in, but WebView is null.");
        }
    }

    public final WebSettings getSettings() {
        checkWithNullUrlInitialized();
        WebView webView = getCurWebView();
        if (null != webView) {
            return webView.getSettings();
        } else {
            LogConfig.warn("SuperWebview getSettings method in, but WebView is null.");
        }
        return null;
    }

    public final String getOriginalUrl() {
        checkWithNullUrlInitialized();
        WebView webView = getCurWebView();
        if (webView != null) {
            return webView.getOriginalUrl();
        } else {
            LogConfig.warn("SuperWebview getOriginalUrl method in, but WebView is null.");
        }
        return null;
    }

    /**
     * Falls back to startUrl, so the last URL given to start or to an attached loadUrl is reported
     * even when no view host is available.
     */
    public final String getUrl() {
        checkWithNullUrlInitialized();
        WebViewHost apiView = getCurAPIView();
        if (apiView != null) {
            return apiView.getUrl();
        } else if (startUrl != null) {
            LogConfig.warn("SuperWebview getUrl method in, but WebView is null. return mStartUrl. ");
            return startUrl;
        } else {
            LogConfig.warn("SuperWebview getUrl method in, but WebView is null.");
        }
        return null;
    }

    /**
     * Returns a one-entry map from the hit type to its extra, or null when there is no WebView or
     * no hit result.
     */
    public final HashMap<Integer, String> getHitTestResult() {
        checkWithNullUrlInitialized();
        WebView webView = getCurWebView();

        if (null != webView) {
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result != null) {
                Integer type = result.getType();
                String extra = result.getExtra();
                HashMap<Integer, String> map = new HashMap<Integer, String>();
                map.put(type, extra);
                return map;
            }
        } else {
            LogConfig.warn("SuperWebview getHitTestResult method in, but WebView is null.");
        }
        return null;
    }

    /**
     * Returns an empty string, not null, when there is no current frame; getWindowName does the
     * same when there is no current window.
     */
    public final String getFrameName() {
        return null != getCurFrame() ? getCurFrame().getName() : "";
    }

    public final String getWindowName() {
        return null != getCurWindow() ? getCurWindow().getName() : "";
    }

    public final void addHtml5EventListener(Html5EventListener l) {
        APIEventCenter.get().addHtml5EventListener(getContext(), l);
    }

    public final void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        checkWithNullUrlInitialized();
        WebView client = getCurWebView();
        if (client != null) {
            client.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            if (LogConfig.enabled) {
                // This debug line logs the whole loaded data.
                LogConfig.debug("SuperWebview@" + hashCode() + " loadDataWithBaseURL: " + data);
            }
        } else {
            LogConfig.warn("SuperWebview loadDataWithBaseURL method in, but WebView is null.");
        }
    }

    public final void addJavascriptInterface(Object object, String name) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().addJavascriptInterface(object, name);
        } else {
            LogConfig.warn("SuperWebview addJavascriptInterface method in, but WebView is null.");
        }
    }

    public final void goBack() {
        WebView webView = getCurWebView();
        if (null != webView) {
            webView.goBack();
        } else {
            LogConfig.warn("SuperWebview goBack method in, but WebView is null.");
        }
    }

    public final void goBackOrForward(int steps) {
        WebView webView = getCurWebView();
        if (null != webView) {
            webView.goBackOrForward(steps);
        } else {
            LogConfig.warn("SuperWebview goBackOrForward method in, but WebView is null.");
        }
    }

    public final void goForward() {
        WebView webView = getCurWebView();
        if (null != webView) {
            webView.goForward();
        } else {
            LogConfig.warn("SuperWebview goForward method in, but WebView is null.");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Set before anything else so that the posted loadUrl passes its attachment check. Posting
        // lets attachment finish before the load starts, and pendingUrl is cleared only after it
        // has been used.
        attachedToWindow = true;
        super.onAttachedToWindow();
        if (LogConfig.enabled) {
            LogConfig.debug("SuperWebview@" + hashCode() + " onAttachedToWindow... " + pendingUrl);
        }
        if (pendingUrl != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(pendingUrl);
                    pendingUrl = null;
                }
            });
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (superView == null) {
            return;
        }

        // INVISIBLE changes nothing; only GONE pauses the current page and only VISIBLE resumes
        // it.
        if (View.GONE == visibility) {
            superView.pauseCurrent();
        } else if (visibility == View.VISIBLE) {
            superView.resumeCurrent();
        }
    }

    /**
     * must in back button, let core to back to some page
     */
    public boolean windowCanBack() {
        if (superView != null) {
            // When the PageManager wants the BACK key, going back counts as possible before its
            // own history is consulted.
            if (shouldOverrideKeyPress(KeyCodes.KeyAction.BACK)) {
                return true;
            }

            return superView.canGoBack();
        }

        return false;
    }

    /**
     * must in back button, let core to back to some page
     */
    public boolean windowBack() {
        if (superView != null) {
            if (shouldOverrideKeyPress(KeyCodes.KeyAction.BACK)) {
                // The key is forwarded instead of navigating, with the false flag passed through
                // as is.
                superView.forwardEvent(KeyCodes.KeyAction.BACK, false);
                return true;
            }

            return superView.onBackPressed();
        }

        return false;
    }

    /**
     * Returns false when there is no PageManager.
     */
    private boolean shouldOverrideKeyPress(KeyCodes.KeyAction keyAction) {
        if (superView != null) {
            return superView.canHandleKey(keyAction);
        }

        return false;
    }


}
