/*
 * Connects the web page engine to the screen that hosts it. One instance is kept per context in a
 * static table; getOrCreate builds it on demand and destroy removes it. Calls from web views,
 * modules and the activity go two ways. Page work such as keys, intents, events and back handling
 * goes to a PageSwitcher that initWith creates once. Host requests such as full screen, launch
 * views, file choosers and SSL errors go to a CoreCallback listener. Either may be absent, so most
 * methods return early or return false, null or zero until initWith and setListener have run.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.evdavex.web.event.EventResult;
import com.evdavex.core.util.StringUtil;
import com.evdavex.log.LogConfig;
import com.evdavex.log.Tracker;
import com.evdavex.sdk.DeepSetting;
import com.evdavex.sdk.OptResult;
import com.evdavex.sdk.ViewEntity;
import com.evdavex.common.Scheduler;
import com.evdavex.common.app.ActivityUtil;
import com.evdavex.common.permission.PermissionHelper;
import com.evdavex.util.permission.PermissionManager;
import com.evdavex.util.task.TaskManager;
import com.uzmap.pkg.base.Session;
import com.uzmap.pkg.helper.ui.HelperPanel;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzapp.AppConfig;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzcore.ui.DevPanel;
import com.uzmap.pkg.uzcore.layout.PageContainer;
import com.uzmap.pkg.uzcore.uzmodule.ActivityResult;
import com.uzmap.pkg.uzcore.uzmodule.NewIntentListener;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.params.CallbackEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.JsCallback;
import com.uzmap.pkg.uzcore.uzmodule.params.ModuleEvent;
import com.uzmap.pkg.uzcore.web.ConsoleLog;
import com.uzmap.pkg.uzcore.web.CustomViewData;
import com.uzmap.pkg.uzcore.web.engine.ResourceLoader;
import com.uzmap.pkg.uzcore.web.engine.WebDebugger;
import com.uzmap.pkg.uzcore.web.pool.WebViewPool;

import java.util.Hashtable;

import org.json.JSONObject;

public class WebCore {

    /**
     * Static table holding one instance per context, keyed by UZCoreUtil.activityToStr. Every
     * instance shares it, and only destroy removes an entry.
     */
    private static Hashtable<String, WebCore> instances = new Hashtable<>();

    /**
     * Free-form string stored by setExtraData. getExtraData returns the text "{}" while this is
     * null.
     */
    private String extraData;

    private Context context;

    private SuperWebview manager;

    /**
     * Initialized with the context in the constructor and asked by hasResource when the current
     * page config does not know a URL.
     */
    protected ResourceLoader resourceLoader;

    /**
     * Stays null until initWith. Every page-level method checks it first and does nothing, or
     * returns false, while it is null.
     */
    private PageSwitcher delegate;

    /**
     * Pending result callbacks by request code. startActivityForResult fills it, and
     * onActivityResult removes each entry after calling it once.
     */
    private SparseArray<ActivityResult> activityResults;

    /**
     * Intent listeners by request code. Entries stay until registerIntentListener is called with
     * register false, and each one is told about every intent dispatchIntentAction receives.
     */
    private SparseArray<NewIntentListener> intentListeners;

    /**
     * Receiver of all host-level requests. When it is null the forwarding methods fall back to
     * false, null or zero.
     */
    private CoreCallback listener;

    private PageContainer contentView;

    /**
     * Content passed to sendAuth before the first page was ready. Only the latest value is kept.
     */
    private String pendingAuth;
    private boolean pageReady;

    /**
     * Static, so it is shared by every instance. handleIntent sets it on the first "appintent"
     * request and destroy clears it.
     */
    static boolean appIntentHandled = false;

    private boolean isDebugOn() {
        return ScreenInfo.getInstance().isDebugMode();
    }

    /**
     * Private so that getOrCreate stays the only way to get an instance registered in the table.
     */
    private WebCore(Context with) {
        context = with;
        manager = SuperWebview.getInstance();
        resourceLoader = new ResourceLoader();
        resourceLoader.init(with);
        activityResults = new SparseArray<>();
        intentListeners = new SparseArray<>();
    }

    /**
     * Looks up the instance for this context's key and creates and registers one on a miss, so two
     * calls with the same context return the same object. A null context gives null and nothing is
     * stored.
     */
    public static WebCore getOrCreate(Context context) {
        if (context == null) {
            return null;
        }
        WebCore instance = WebCore.find(context);
        if (instance == null) {
            instance = new WebCore(context);
            WebCore.register(context, instance);
        }

        return instance;
    }

    private static void register(Context context, WebCore instance) {
        instances.put(UZCoreUtil.activityToStr(context), instance);
    }

    /**
     * Does the same as getOrCreate after the same null check, so it also creates an instance when
     * none exists.
     */
    public static WebCore getShared(Context context) {
        if (context == null) {
            return null;
        }

        return getOrCreate(context);
    }

    private static void unregister(Context context) {
        instances.remove(UZCoreUtil.activityToStr(context));
    }

    private static WebCore find(Context context) {
        return instances.get(UZCoreUtil.activityToStr(context));
    }

    public final View getLoadingView() {
        if (listener != null) {
            return listener.getVideoLoadingProgressView();
        }
        return null;
    }

    public final boolean exitCustomView() {
        if (listener != null) {
            return listener.onHideCustomView();
        }
        return false;
    }

    public PageContainer getContentView() {
        return contentView;
    }

    public final void setOrientation(int orientation) {
        if (listener != null) {
            listener.requestOrientation(orientation);
        }
    }

    public final void deliverIntent(Intent intent) {
        if (delegate == null) {
            return;
        }
        delegate.dispatchIntent(intent);
    }

    public final void requestFocus(View view) {
        if (listener != null) {
            listener.onRequestFocus(view);
        }
    }

    /**
     * Like most forwarders here, it passes the host's provider rather than the host to the
     * listener.
     */
    public final void deliverProgress(WebViewHost webView, int progress) {
        if (listener != null) {
            listener.deliverProgressChanged(webView.getProvider(), progress);
        }
    }

    /**
     * The listener and the page delegate are reached separately: the listener gets the event name
     * and value even when there is no delegate, and the delegate gets the whole event even when
     * there is no listener.
     */
    public final void deliverHtml5Event(WebViewHost webView, ModuleEvent event) {
        if (listener != null) {
            listener.deliverHtml5Event(webView, event.name, event.getValue());
        }

        if (delegate == null) {
            return;
        }
        delegate.dispatchModuleEvent(event);
    }

    public final void deliverPageFinished(WebViewHost webView, String url) {
        if (listener != null) {
            listener.deliverPageFinished(webView.getProvider(), url);
        }
    }

    public final void deliverPageStarted(WebViewHost webView, String url, Bitmap icon) {
        if (listener != null) {
            listener.deliverPageStarted(webView.getProvider(), url, icon);
        }
    }

    /**
     * Only the first call has an effect. It creates the delegate and opens the given page as a
     * frame, and any later call ignores its pageData.
     */
    public void initWith(PageConfig pageData) {
        if (delegate == null) {
            delegate = new PageSwitcher(this);
            delegate.openFrame(pageData);
        }
    }

    public void setListener(CoreCallback listener) {
        this.listener = listener;
    }

    /**
     * Needs an Activity behind the context and silently does nothing without one. The panel's back
     * handler is replaced on every call, and show runs only if the panel is not already visible.
     */
    public void showPanel(final DevPanel.Config params, boolean clear) {
        Activity context = ActivityUtil.getActivity(this.context);
        if (context == null) {
            return;
        }

        DevPanel menuPanel = DevPanel.get(context);
        menuPanel.configure(params.type, params.extra);
        menuPanel.setOnBackListener(new DevPanel.OnBackListener() {
            @Override
            public boolean onBack() {
                // For trial or loader apps, back closes the page and is consumed only while
                // isWindowReady is false. Otherwise the panel's config decides whether back is
                // swallowed or the page is closed and back is passed on.
                if (isSpecialApp()) {
                    if (!isWindowReady()) {
                        closePage(null, false);
                        return true;
                    }
                    return false;
                } else {
                    if (params.consumesBack()) {
                        return true;
                    } else {
                        closePage(null, false);
                        return false;
                    }
                }
            }
        });
        menuPanel.setAppInfo(isRuntimeApp(), getConfig().appId);
        menuPanel.setClearMode(clear);
        if (!menuPanel.isShown()) {
            menuPanel.show();
        }
    }

    /**
     * A page's request (PageManager.handleRequest): its event goes to the pages of every widget.
     */
    final void dispatchRequest(com.uzmap.pkg.uzcore.layout.event.EventResult request, boolean sticky) {
        // The request's name and value are copied into a fresh ModuleEvent and go through the same
        // delegate path as sendEvent.
        if (delegate == null) {
            return;
        }
        ModuleEvent event = new ModuleEvent(null, null);
        event.name = request.name;
        event.value = request.value;
        delegate.dispatchModuleEvent(event);
    }

    public void setContentView(PageContainer contentView) {
        this.contentView = contentView;
    }

    /**
     * Asks the delegate to make the given page manager the active one.
     */
    protected void deliverHostEvent(PageManager host) {
        if (delegate == null) {
            return;
        }
        delegate.switchTo(host);
    }

    public final void handleConsoleMessage(ConsoleLog out) {
        // Every message is recorded, even when debugging is off. Printing, error reporting,
        // listener delivery and panel logging happen only when isDebuggable is true.
        LogConfig.record(out);

        if (!isDebuggable()) {
            return;
        }

        String message = out.getMessage();
        int severity = out.getLevel();
        LogConfig.print(severity, message);

        // level 6 marks an error message
        if (severity == Log.ERROR) {
            // reportJsError forwards only when the page config has debug set, so an error here can
            // still go no further.
            reportJsError(message);
        }

        if (listener != null) {
            listener.deliverConsoleMessage(out);
        }

        // With a context that is not an Activity this returns from the whole method, so the helper
        // panel step below is skipped too.
        if (isSpecialApp()) {
            if (!(context instanceof Activity)) {
                return;
            }

            DevPanel.get(ActivityUtil.getActivity(context)).log(severity, "app3c", message);
        }

        if (isDebugOn()) {
            if (!(context instanceof Activity)) {
                return;
            }
            HelperPanel.get(ActivityUtil.getActivity(context)).log(severity, "app3c", message);
        }
    }

    public void dispatchKey(KeyCodes.KeyAction action, boolean intercept) {
        if (delegate == null) {
            return;
        }
        delegate.dispatchKey(action, intercept);
    }

    /**
     * A null listener, or a request code of zero or less, is ignored. Registering a second
     * listener under the same code replaces the first.
     */
    public void registerIntentListener(NewIntentListener intentListener, int requestCode, boolean register) {
        if (intentListener == null) {
            return;
        }
        if (requestCode > 0) {
            if (register) {
                intentListeners.put(requestCode, intentListener);
            } else {
                intentListeners.remove(requestCode);
            }
        }
    }

    /**
     * Without a delegate the host is asked to finish the app, and codeClose defaults to true when
     * there is no callback. If the host does not handle it (it returns false, or there is no
     * listener) and an Activity is available, the activity is finished here. With a delegate,
     * closing is a back step on the page stack.
     */
    public void closePage(JsCallback callback, boolean intercept) {
        if (delegate == null) {
            boolean closewin = requestFinish(callback != null ? callback.codeClose : true);
            Activity activity = ActivityUtil.getActivity(context);
            if (!closewin && activity != null) {
                activity.finish();
            }
        } else {
            delegate.goBack(callback, intercept);
        }
    }

    /**
     * The event is targeted at the delegate's current page. For example, data null gives content
     * "", so the broadcast, non-cancelable event is sent. Any data whose text is not empty is
     * handed to dispatchObject as the original object instead.
     */
    public void startCloudAd(Object data) {
        if (delegate == null) {
            return;
        }
        PageConfig pageData = delegate.getCurrentPageData();
        String content = (data != null) ? data.toString() : "";
        CallbackEvent event = new CallbackEvent();
        event.name = "cloud_start_ad";
        event.content = content;
        event.setBaseUrl(pageData.getBaseUrl());
        event.setTarget(pageData.windowName, pageData.getFrameName(), pageData.getPageName());
        if (!StringUtil.isEmpty(event.content)) {
            delegate.dispatchObject(data);
        } else {
            event.needResult = false;
            event.fromNative = true;
            event.broadcast = true;
            event.setCancelable(false);
            // Prepares the event for window-level delivery; sendAuth uses the plain prepare
            // instead.
            event.prepareForWindow();
            delegate.dispatchCallback(event);
        }
    }

    /**
     * Content that arrives before the first page is ready is parked in pendingAuth instead of being
     * dispatched. A later call before readiness overwrites it.
     */
    public final void sendAuth(String content) {
        if (!isPageReady()) {
            pendingAuth = content;
            return;
        }
        // Runs only after onFirstPageReady has set pageReady. It broadcasts to pages without
        // expecting a result.
        CallbackEvent event = new CallbackEvent();
        event.name = "msmAuth";
        event.content = content;
        event.needResult = false;
        event.fromNative = true;
        event.broadcast = true;
        event.prepare();
        delegate.dispatchCallback(event);
    }

    /**
     * The delegate handles the action first. Then every registered intent listener gets the raw
     * intent, whatever its request code.
     */
    public final void dispatchIntentAction(String action, Intent intent, String data) {
        if (delegate == null) {
            return;
        }
        delegate.dispatchWithIntent(action, intent, data);
        final int listenerCount = intentListeners.size();
        for (int i = 0; i < listenerCount; i++) {
            intentListeners.valueAt(i).onNewIntent(intent);
        }
    }

    public final void dispatchMessage(String name, String nonce, String content) {
        if (delegate == null) {
            return;
        }
        delegate.sendEvent(name, nonce, content);
    }

    /**
     * Wraps a JSON payload as a module event, the same way dispatchRequest does.
     */
    public final void sendEvent(String name, JSONObject content) {
        if (delegate == null) {
            return;
        }
        ModuleEvent moduleEvent = new ModuleEvent(null, null);
        moduleEvent.name = name;
        moduleEvent.value = content;
        delegate.dispatchModuleEvent(moduleEvent);
    }

    /**
     * Stores the flag through Tracker only; no page or listener is told.
     */
    public final void setAppFlag(final String key, boolean value) {
        Tracker.track(context, key, value);
    }

    public final void setAppIdle(boolean idle, int timeout) {
        if (listener != null) {
            listener.requestAppidle(idle, timeout);
        }
    }

    public final void notifyWithCallback(boolean success, EventResult result) {
        if (delegate == null) {
            return;
        }
        delegate.dispatchResult(success, result);
    }

    public final void notifyNetworkChanged(boolean connected, String type) {
        if (delegate == null) {
            return;
        }
        delegate.dispatchMessage(connected, type);
    }

    public final void setFullScreen(boolean full, boolean rotate) {
        if (listener != null) {
            listener.requestFullScreen(full, rotate);
        }
    }

    /**
     * The permission helper's settings code is checked first, so no callback stored under that
     * code would ever run. Other codes run their stored callback once and then remove it, so a
     * repeated result for the same code returns false.
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code reserved for the permission helper
        if (requestCode == PermissionHelper.SETTINGS_REQUEST_CODE) {
            PermissionManager.onActivityResult(resultCode, data);
            return true;
        }

        ActivityResult callback = activityResults.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
            activityResults.remove(requestCode);
            return true;
        }
        return false;
    }

    /**
     * Handled entirely by PermissionManager; no instance state is read.
     */
    public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... args) {
        return PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, args);
    }

    public final boolean showCustomView(View customView, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        if (listener != null) {
            return listener.onShowCustomView(customView, requestedOrientation, callback);
        }
        return false;
    }

    public final boolean onSslError(SslErrorHandler handler, SslError error) {
        if (listener != null) {
            return listener.onReceivedSslError(handler, error);
        }
        return false;
    }

    public final boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (listener != null) {
            return listener.onShowFileChooser(filePathCallback, fileChooserParams);
        }
        return false;
    }

    public final boolean handleCloseWindow(ViewEntity entity) {
        if (listener != null) {
            return listener.onCloseWindow(entity);
        }
        return false;
    }

    public final boolean handleCreateWindow(ViewEntity entity, OptResult result) {
        if (listener != null) {
            return listener.onCreateWindow(entity, result);
        }
        return false;
    }

    public final boolean handleReceivedError(WebViewHost webView, int errorCode, String description, String failUrl) {
        if (listener != null) {
            return listener.deliverReceivedError(webView, errorCode, description, failUrl);
        }
        return false;
    }

    public final boolean handleNativeAccess(WebViewHost webView, UZModuleContext context) {
        if (listener != null) {
            return listener.requestNativeAccess(webView.getProvider(), context);
        }
        return false;
    }

    /**
     * The web view argument is not passed on; the listener sees only the download details.
     */
    public final boolean handleDownload(WebViewHost webView, String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (listener != null) {
            return listener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
        }
        return false;
    }

    public final boolean showCustomContent(CustomViewData content, int orientation) {
        if (listener != null) {
            return listener.requestShowCustomView(content, orientation);
        }
        return false;
    }

    public boolean canHandleKey(KeyCodes.KeyAction action) {
        if (delegate == null) {
            return false;
        }
        return delegate.canHandleKey(action);
    }

    /**
     * The callback is stored before the listener is asked, and only when it is non-null and the
     * request code is positive. A code of zero or less starts the activity without any callback
     * being kept.
     */
    public boolean startActivityForResult(ActivityResult callback, Intent intent, int requestCode, boolean useChooser) {
        if (callback != null) {
            if (requestCode > 0) {
                activityResults.put(requestCode, callback);
            }
        }
        if (listener != null) {
            return listener.requestStartActivity(intent, requestCode, useChooser);
        }
        return false;
    }

    public final boolean onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (listener != null) {
            return listener.onGeolocationPermissionsShowPrompt(origin, callback);
        }
        return false;
    }

    public final boolean handleJsAlert(String url, String message, JsResult result) {
        if (listener != null) {
            return listener.onJsAlert(url, message, result);
        }
        return false;
    }

    public final boolean requestFinish(boolean isCodeClose) {
        if (listener != null) {
            return listener.requestFinishApp(isCodeClose);
        }
        return false;
    }

    public boolean removeLaunchView(boolean clear, AnimationPair animation) {
        if (listener != null) {
            return listener.requestRemoveLaunchView(clear, animation);
        }
        return false;
    }

    /**
     * Adds a page to the delegate's stack and is ignored before initWith.
     */
    public void updateConfig(PageConfig pageData) {
        if (delegate == null) {
            return;
        }
        delegate.addPage(pageData);
    }

    /**
     * When the top page is not paused, the page is closed with intercept set. Loading the debug
     * page is posted to the Scheduler, so it runs after this call returns rather than before the
     * close.
     */
    public final void runWifiDebug(final String ws) {
        if (!isWindowReady()) {
            closePage(null, true);
        }
        Scheduler.post(new Runnable() {
            @Override
            public void run() {
                updateConfig(PageConfig.create(ws, "wifidebug"));
            }
        });
    }

    public final void setKeepScreenOn(boolean keep) {
        if (listener != null) {
            listener.requestKeepScreenOn(keep);
        }
    }

    /**
     * Read from getConfig, so it follows the delegate's current page or the manager's main page.
     */
    public boolean isPageDebug() {
        return getConfig().debug;
    }

    /**
     * Exactly one fixed URL is caught here. It sets the data_sync app flag and returns true, so
     * that URL never reaches the listener.
     */
    public final boolean shouldOverrideUrl(WebViewHost webView, String url) {
        if ("http://local.example/datasync".equals(url)) {
            setAppFlag("data_sync", true);
            return true;
        }
        if (listener != null) {
            return listener.requestShouldOverrideUrlLoading(webView.getProvider(), url);
        }
        return false;
    }

    /**
     * The listener's answer is returned unchanged. For trial or loader apps with an Activity
     * context, the panel also shows the access info, using the appId of the top page, else the
     * current page, else a fixed literal id.
     */
    public final boolean shouldForbidAccess(String url, String title, String message) {
        boolean result = false;
        if (listener != null) {
            result = listener.requestShouldForbiddenAccess(url, title, message);
        }
        if (isSpecialApp()) {
            if (!(context instanceof Activity)) {
                return result;
            }
            PageConfig pageData = getBaseConfig();
            if (pageData == null) {
                pageData = getConfig();
            }
            String appid = pageData != null ? pageData.appId : "YOUR_APP_ID";
            DevPanel.get(ActivityUtil.getActivity(context)).showAccessInfo(title, message, appid);
        }
        return result;
    }

    public boolean showLaunchView(boolean clear, AnimationPair animation) {
        if (listener != null) {
            return listener.requestShowLaunchView(clear, animation);
        }
        return false;
    }

    public final void onReceivedPageTitle(WebViewHost webView, String title) {
        if (listener != null) {
            listener.onReceivedPageTitle(webView.getProvider(), title);
        }
    }

    public final void setExtraData(String extra) {
        this.extraData = extra;
    }

    /**
     * True when either the screen is in debug mode or the app is a loader.
     */
    public boolean isSpecialApp() {
        return isTrial() || isRuntimeApp();
    }

    public boolean forceFinishWithAlert(String alertTitle, String alertMsg, String alertButton) {
        if (listener != null) {
            return listener.requestForceFinishAppWidthAlert(alertTitle, alertMsg, alertButton);
        }
        return false;
    }

    public boolean listenConnectivity(boolean capture) {
        if (listener != null) {
            return listener.requestConnectivityListen(capture);
        }
        return false;
    }

    /**
     * Asks the listener first. Without one it falls back to the content view's measured height,
     * and to 0 when there is no content view either.
     */
    public final int getVisualHeight(boolean real) {
        if (listener != null) {
            return listener.requestVisualHeight(real);
        }
        if (contentView != null) {
            return contentView.getHeight();
        }
        return 0;
    }

    public boolean isRuntimeApp() {
        return AppConfig.isLoader();
    }

    /**
     * An empty URL is never a resource. Otherwise the current page config is checked before the
     * resource loader.
     */
    public final boolean hasResource(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        PageConfig pageData = getConfig();
        if (pageData.containsUrl(url)) {
            return true;
        }
        return resourceLoader.contains(url);
    }

    /**
     * Same fallback order as getVisualHeight: listener, then content view width, then 0.
     */
    public final int getVisualWidth(boolean real) {
        if (listener != null) {
            return listener.requestVisualWidth(real);
        }
        if (contentView != null) {
            return contentView.getWidth();
        }
        return 0;
    }

    public final void reportJsError(String message) {
        if (isPageDebug()) {
            if (listener != null) {
                listener.deliverJsError(message);
            }
        }
    }

    public boolean isTrial() {
        return ScreenInfo.getInstance().isDebugMode();
    }

    public Context getContext() {
        return context;
    }

    public final boolean requestReboot(String url) {
        if (listener != null) {
            return listener.requestRebootApp(url);
        }
        return false;
    }

    /**
     * Uses the delegate's current page when a delegate exists, otherwise the manager's main page.
     */
    public PageConfig getConfig() {
        if (delegate != null) {
            return delegate.getCurrentPageData();
        }
        return manager.getMainPage();
    }

    /**
     * Without a listener nothing is marked, so the one-time "appintent" hand-over stays available
     * until a listener exists.
     */
    public boolean handleIntent(String key) {
        if (listener != null) {
            // the app intent is handed over only once
            if ("appintent".equals(key)) {
                if (appIntentHandled) {
                    return false;
                }
                appIntentHandled = true;
            }
            return listener.requestHandlderIntent(key);
        }
        return false;
    }

    /**
     * Uses the delegate's top page rather than its current page. It falls back to the manager's
     * main page when there is no delegate.
     */
    public PageConfig getBaseConfig() {
        if (delegate != null) {
            return delegate.getTopPageData();
        }
        return manager.getMainPage();
    }

    public final void notifyResourceLoad(String url) {
        if (listener != null) {
            listener.onLoadResource(url);
        }
    }

    /**
     * Resumes the delegate, then reapplies the web debugging switch, since isDebuggable can change
     * with the current page.
     */
    public void reload() {
        if (delegate == null) {
            return;
        }
        delegate.resume();
        updateWindowFlags();
    }

    /**
     * Below KitKat this does nothing. From KitKat on, the debugger switch follows isDebuggable.
     */
    public void updateWindowFlags() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        WebDebugger.setEnabled(context, isDebuggable());
    }

    /**
     * Any one of five sources enables debugging: page debug, trial or loader app, deep setting,
     * helper ready, or screen debug mode.
     */
    public boolean isDebuggable() {
        boolean allow = ScreenInfo.getInstance().isHelperReady();
        return isPageDebug() || isSpecialApp() || DeepSetting.debugEnable() || allow || isDebugOn();
    }

    /**
     * Does nothing before initWith. The instance is removed from the table after pages, pool and
     * session are cleared, so a later getOrCreate with the same context builds a fresh instance.
     * The static app-intent flag is reset as well.
     */
    public void destroy() {
        if (delegate == null) {
            return;
        }
        TaskManager.release();
        delegate.clearPages();
        WebViewPool.clear();
        Session.clear();
        WebCore.unregister(context);
        appIntentHandled = false;
    }

    public final boolean isPageReady() {
        return pageReady;
    }

    public final boolean onBackPressed() {
        if (delegate == null) {
            return false;
        }
        return delegate.onBackPressed();
    }

    /**
     * Same shape as onResume: the delegate first, then each debug panel. A non-Activity context
     * stops the method before either panel is touched.
     */
    public final void onPause() {
        if (delegate == null) {
            return;
        }
        delegate.onPause();
        if (isSpecialApp()) {
            if (!(context instanceof Activity)) {
                return;
            }
            DevPanel.get(ActivityUtil.getActivity(context)).onPause();
        }
        if (isDebugOn()) {
            if (!(context instanceof Activity)) {
                return;
            }
            HelperPanel.get(ActivityUtil.getActivity(context)).onPause();
        }
    }

    public final void onResume() {
        if (delegate == null) {
            return;
        }
        delegate.onResume();
        if (isSpecialApp()) {
            if (!(context instanceof Activity)) {
                return;
            }
            DevPanel.get(ActivityUtil.getActivity(context)).onResume();
        }
        if (isDebugOn()) {
            if (!(context instanceof Activity)) {
                return;
            }
            HelperPanel.get(ActivityUtil.getActivity(context)).onResume();
        }
    }

    /**
     * Pauses only the delegate; the debug panels are not told, unlike onPause.
     */
    public void onStop() {
        if (delegate == null) {
            return;
        }
        delegate.onPause();
    }

    /**
     * Never returns null: without stored data the caller gets the text "{}".
     */
    public final String getExtraData() {
        return this.extraData != null ? this.extraData : "{}";
    }

    public boolean isInImmerseState() {
        if (listener != null) {
            return listener.requestAppInImmerseState();
        }
        return false;
    }

    /**
     * True only when a delegate exists and its top page is paused.
     */
    public boolean isWindowReady() {
        return delegate != null && delegate.isTopPagePaused();
    }

    /**
     * Hides the panel only for apps that are neither trial nor loader, and only with an Activity
     * context.
     */
    public void hidePanel() {
        if (isSpecialApp()) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        DevPanel.get(ActivityUtil.getActivity(context)).hide();
    }

    public final String getAppVersion() {
        return ScreenInfo.getInstance().getVersionName();
    }

    public final String getAppId() {
        return AppConfig.getAppId();
    }

    /**
     * The listener is asked first. If it says no, or there is no listener, and the context is a
     * UZAppActivity, the activity runs its own agreement step.
     */
    public final void ensurePrivacyAgreed() {
        boolean agreed = false;

        if (listener != null) {
            agreed = listener.onPrivacyAgreed();
        }
        if (!agreed) {
            if (context instanceof UZAppActivity) {
                ((UZAppActivity) context).doPrivacyAgreed();
            }
        }
    }

    /**
     * pageReady must be set before the parked content is re-sent, or sendAuth would park it again.
     * pendingAuth is cleared afterwards, so each parked value is sent once.
     */
    public final void onFirstPageReady() {
        pageReady = true;

        if (pendingAuth != null) {
            sendAuth(pendingAuth);
            pendingAuth = null;
        }

        if (listener != null) {
            listener.onFirstPageFinish();
        }

        if (isSpecialApp()) {
            // Trial and loader apps get the developer panel shown in clear mode with a type-0
            // config once the first page is ready.
            DevPanel.Config params = new DevPanel.Config(0);
            showPanel(params, true);
        }
    }

    public final void hideCustomViewRequest() {
        if (listener != null) {
            listener.requestHideCustomView();
        }
    }

    /**
     * Implemented by the host screen. Each WebCore forwarder calls the matching method here. Most
     * methods get the web view's provider, but deliverReceivedError and deliverHtml5Event get the
     * host itself. A boolean result tells WebCore whether the host handled the request.
     */
    public interface CoreCallback {

        boolean onPrivacyAgreed();

        void onFirstPageFinish();

        void onReceivedPageTitle(WebViewProvider webView, String title);

        boolean onJsAlert(String url, String message, android.webkit.JsResult result);

        View getVideoLoadingProgressView();

        boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

        boolean onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

        boolean onShowCustomView(View customView, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

        boolean onHideCustomView();

        boolean requestHideCustomView();

        void onRequestFocus(android.view.View view);

        boolean onReceivedSslError(android.webkit.SslErrorHandler handler, android.net.http.SslError error);

        boolean onCloseWindow(ViewEntity entity);

        boolean onCreateWindow(ViewEntity entity, OptResult result);

        boolean deliverReceivedError(WebViewHost webView, int errorCode, String description, String failingUrl);

        boolean requestNativeAccess(WebViewProvider webView, UZModuleContext moduleContext);

        void deliverProgressChanged(WebViewProvider webView, int progress);

        void deliverHtml5Event(WebViewHost webView, String event, Object data);

        void deliverPageFinished(WebViewProvider webView, String url);

        void deliverPageStarted(WebViewProvider webView, String url, Bitmap bmp);

        boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

        /**
         * A false result, when there is no delegate, makes closePage finish the activity itself.
         */
        boolean requestFinishApp(boolean isCodeClose);

        boolean requestRebootApp(String extraParams);

        boolean requestRemoveLaunchView(boolean clear, AnimationPair animation);

        boolean requestShowLaunchView(boolean clear, AnimationPair animation);

        /**
         * Reached only for URLs other than the single one shouldOverrideUrl handles itself.
         */
        boolean requestShouldOverrideUrlLoading(WebViewProvider webView, String url);

        boolean requestShouldForbiddenAccess(String authMsg, String privacyTitle, String privacyMsg);

        boolean requestShowCustomView(CustomViewData data, int delay);

        boolean requestStartActivity(Intent intent, int requestCode, boolean custom);

        /**
         * For the "appintent" key, this runs at most once until destroy resets the shared flag.
         */
        boolean requestHandlderIntent(String intentFlag);

        boolean requestForceFinishAppWidthAlert(String alertTitle, String msg, String btn);

        boolean requestConnectivityListen(boolean capture);

        boolean requestOrientation(int orientation);

        boolean requestKeepScreenOn(boolean keep);

        boolean requestFullScreen(boolean enable, boolean useAnimation);

        void requestAppidle(boolean idle, int duration);

        /**
         * The value is returned as is. The content-view fallback in getVisualHeight is used only
         * when no listener is set.
         */
        int requestVisualHeight(boolean isReal);

        int requestVisualWidth(boolean isReal);

        boolean requestAppInImmerseState();

        void deliverConsoleMessage(ConsoleLog out);

        void onLoadResource(String url);

        /**
         * Called only from reportJsError, and only when the page config has debug set.
         */
        void deliverJsError(String message);
    }
}
