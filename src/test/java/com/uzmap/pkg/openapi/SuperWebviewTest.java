/*
 * Exercises SuperWebview as a host Activity embeds it: starting a URL, passing WebView calls
 * through, running scripts and relaying events both ways. It also covers forwarding WebViewClient
 * and WebChromeClient callbacks to an APIListener and a ChromeListener, opening and closing
 * windows, tab layouts and the pull-up footer. The tests drive the real WebView's Robolectric
 * shadow and read its last loaded URL, last evaluated script and invocation counts. Work posted to
 * the main looper runs only when idle() or settle() is called, so every step that posts is
 * followed by one of them.
 */
package com.uzmap.pkg.openapi;

import static com.uzmap.pkg.uzcore.CoreTestSupport.call;
import static com.uzmap.pkg.uzcore.CoreTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.evdavex.log.LogConfig;
import com.evdavex.sdk.OptResult;
import com.evdavex.sdk.RESResponse;
import com.evdavex.sdk.ViewEntity;
import com.evdavex.sdk.WebShare;
import com.uzmap.pkg.uzcore.CoreTestSupport;
import com.uzmap.pkg.uzcore.FrameWebLayoutTest;
import com.uzmap.pkg.uzcore.TabWindowLayer;
import com.uzmap.pkg.uzcore.page.ViewHandler;
import com.uzmap.pkg.uzcore.tab.TablayoutInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host Activity embedding SuperWebview, as the README's example does.
 */
@RunWith(RobolectricTestRunner.class)
public class SuperWebviewTest {

    /**
     * Start URL shared with SuperFragmentTest, which imports it statically, so it stays
     * package-visible.
     */
    static final String INDEX = "file:///android_asset/widget/index.html";

    private Activity activity;

    /**
     * Records every callback the test's listeners receive, in order, as prefixed strings such as
     * "chrome-title:Index" or "api-progress:60".
     */
    private final List<String> seen = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.restartCore();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Robolectric's paused main looper holds posted runnables until idled; this runs every one
     * that is due.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView web(SuperWebview view) {
        return (WebView) view.getBrowserView();
    }

    /**
     * Attaches the view to the Activity before start, then idles so the posted load reaches the
     * WebView.
     */
    private SuperWebview started() {
        SuperWebview view = new SuperWebview(activity, null);
        activity.setContentView(view);
        view.start(INDEX);
        idle();
        return view;
    }

    @Test
    public void startLoadsUrlAndWebViewCallsReachIt() {
        SuperWebview view = started();
        WebView web = web(view);
        assertEquals(INDEX, shadowOf(web).getLastLoadedUrl());
        assertEquals(INDEX, view.getUrl());
        // The view hands out the WebView's own settings object, as assertSame shows.
        assertSame(web.getSettings(), view.getSettings());

        // The shadow is told it can go back, so canGoBack, goBack and reload can each be checked
        // as passed straight through exactly once.
        shadowOf(web).setCanGoBack(true);
        assertTrue(view.canGoBack());
        view.goBack();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        view.reload();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void urlLoadedBeforeAttachWaitsForIt() {
        SuperWebview view = new SuperWebview(activity, null);
        // Before the view is attached there is no WebView, so the URL is held and only loaded
        // after attaching and idling.
        view.loadUrl(INDEX + "?a=1");
        assertNull(view.getBrowserView());
        activity.setContentView(view);
        idle();
        assertEquals(INDEX + "?a=1", shadowOf(web(view)).getLastLoadedUrl());
    }

    @Test
    public void scriptsAndEventsReachThePage() throws Exception {
        SuperWebview view = started();
        WebView web = web(view);
        view.evaluateJavascript("document.title='x'");
        idle();
        assertEquals("document.title='x'", shadowOf(web).getLastEvaluatedJavascript());

        // Registering with callback id 5 makes the host event come back as api._callback(5, ...)
        // carrying the extra {"n":1}.
        call(web, "addEventListener", "{\"cbId\":5,\"arg\":{\"name\":\"hostEvent\"}}");
        view.sendEventToHtml5("hostEvent", new JSONObject("{\"n\":1}"));
        idle();
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("api._callback(5,") && script.contains("\"n\":1"));
    }

    @Test
    public void pageEventsReachListeners() throws Exception {
        SuperWebview view = started();
        WebView web = web(view);
        view.addHtml5EventListener(new Html5EventListener("pageEvent") {
            @Override
            public void onReceive(WebViewProvider wp, Object data) {
                seen.add("h5:" + data);
            }
        });
        // A listener for another name proves that page events reach only listeners whose name
        // matches.
        view.addHtml5EventListener(new Html5EventListener("other") {
            @Override
            public void onReceive(WebViewProvider wp, Object data) {
                seen.add("other");
            }
        });
        view.setApiListener(new APIListener() {
            @Override
            public void onPageStarted(WebViewProvider provider, String url, Bitmap favicon) {
                seen.add("api-started:" + url);
            }

            @Override
            public void onPageFinished(WebViewProvider provider, String url) {
                seen.add("api-finished:" + url);
            }

            @Override
            public void onReceivedTitle(WebViewProvider provider, String title) {
                seen.add("api-title:" + title);
            }

            @Override
            public void onProgressChanged(WebViewProvider provider, int progress) {
                seen.add("api-progress:" + progress);
            }

            @Override
            public boolean onHtml5AccessRequest(WebViewProvider provider, UZModuleContext moduleContext) {
                seen.add("api-access:" + moduleContext.optString("name"));
                return true;
            }
        });
        view.setChromeListener(host());
        // accessNative reaches onHtml5AccessRequest, carrying the argument's name "x" in the
        // module context.
        call(web, "accessNative", "{\"arg\":{\"name\":\"x\"}}");
        assertTrue(seen.toString(), seen.contains("api-access:x"));
        // The host's shouldInterceptRequest answers only URLs ending in /hosted.js, and its MIME
        // type surfaces in the WebView's response. Any other URL falls through as null.
        assertEquals("text/javascript", shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request(INDEX + "/../hosted.js")).getMimeType());
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request(INDEX)));
        call(web, "sendEvent", "{\"arg\":{\"name\":\"pageEvent\",\"extra\":{\"k\":2}}}");
        assertTrue(seen.toString(), seen.contains("h5:{\"k\":2}"));
        assertFalse(seen.contains("other"));

        // The client callbacks are driven by hand. Each one must reach both the APIListener and
        // the ChromeListener, which the loop below checks through the "chrome-" prefix.
        shadowOf(web).getWebViewClient().onPageStarted(web, INDEX, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Index");
        shadowOf(web).getWebViewClient().onPageFinished(web, INDEX);
        // idle lets callbacks that were posted rather than called directly reach the listeners
        // before the checks.
        idle();
        assertTrue(seen.toString(), seen.contains("api-started:" + INDEX));
        assertTrue(seen.toString(), seen.contains("api-progress:60"));
        assertTrue(seen.toString(), seen.contains("api-title:Index"));
        assertTrue(seen.toString(), seen.contains("api-finished:" + INDEX));
        for (String e : new String[] {"started:" + INDEX, "progress:60", "title:Index", "finished:" + INDEX}) {
            assertTrue(seen.toString(), seen.contains("chrome-" + e));
        }
    }

    @Test
    public void pageCallbacksReachHostChromeListener() {
        SuperWebview view = started();
        WebView web = web(view);
        view.setChromeListener(host());
        List<Boolean> answers = new ArrayList<Boolean>();
        // The host confirms the alert, so the JsResult reports true and onJsAlert returns true.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, INDEX, "hi", new JsResult(r -> answers.add(r.getResult()))));
        assertEquals(Arrays.asList(true), answers);
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, null, null));
        // Resource loads, alerts and file choosers are forwarded to the ChromeListener, each
        // recorded under its own prefix.
        shadowOf(web).getWebViewClient().onLoadResource(web, INDEX + "/../a.png");
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("chrome-alert:hi", "chrome-chooser", "chrome-resource:" + INDEX + "/../a.png")));
    }

    @Test
    public void appendedThirdScriptsRunOnLoadedPage() {
        // The leading javascript: scheme is stripped from the first script. Both scripts under
        // "third" are joined by a newline in the order added, then evaluated once the page
        // finishes.
        WebShare.appendThirdJS("third", "javascript:first()", false);
        WebShare.appendThirdJS("third", "second()", true);
        WebView web = web(started());
        shadowOf(web).getWebViewClient().onPageFinished(web, INDEX);
        idle();
        assertEquals("first()\nsecond()", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void engineLogLinesReachOnAcwLog() {
        started().setChromeListener(host());
        // Lines logged through LogConfig reach the ChromeListener's onAcwLog together with their
        // Log level, here WARN.
        LogConfig.warn("engine line");
        assertTrue(seen.toString(), seen.contains("log:" + Log.WARN + ":engine line"));
    }

    /** A host's ChromeListener that notes what reaches it, takes alerts and file choosers, and hosts /hosted.js. */
    private ChromeListener host() {
        return new ChromeListener() {
            public void onPageStarted(String url, String ua) { seen.add("chrome-started:" + url); }
            public void onPageFinished(String url, String ua) { seen.add("chrome-finished:" + url); }
            public void onReceivedTitle(String title) { seen.add("chrome-title:" + title); }
            public void onProgressChanged(int progress) { seen.add("chrome-progress:" + progress); }
            public void onLoadResource(String url) { seen.add("chrome-resource:" + url); }
            public boolean onJsAlert(String url, String message, JsResult result) {
                seen.add("chrome-alert:" + message);
                result.confirm();
                return true;
            }
            public boolean shouldOverrideUrlLoading(String url, String ua) { return false; }
            public boolean onReceivedSslError(SslErrorHandler handler, SslError error) { return false; }
            public boolean onReceivedError(int code, String msg, String url) { return false; }
            // List.add returns true, so the chooser is both recorded and reported as taken.
            public boolean onShowFileChooser(ValueCallback<Uri[]> cb, WebChromeClient.FileChooserParams p) { return seen.add("chrome-chooser"); }
            public boolean onCreateWindow(ViewEntity viewEntity, OptResult optResult) { return false; }
            public boolean onDownloadStart(String url, String ua, String cd, String mime, long length) { return false; }
            public boolean onRequestOrientation(int orientation) { return false; }
            public void onRequestFocus(View view) { }
            public boolean onShowCustomView(View view, int o, WebChromeClient.CustomViewCallback cb) { return false; }
            public boolean onHideCustomView() { return false; }
            public View getVideoLoadingProgressView() { return null; }
            public boolean onGeolocationPermissionsShowPrompt(String o, GeolocationPermissions.Callback cb) { return false; }
            public void onAcwLog(int level, String msg) { seen.add("log:" + level + ":" + msg); }
            public RESResponse shouldInterceptRequest(String url, String body) {
                // Only /hosted.js gets a response, and the test reads just its MIME type, so a
                // one-byte body is enough.
                return url.endsWith("/hosted.js") ? new RESResponse("text/javascript", null, new ByteArrayInputStream(new byte[1])) : null;
            }
        };
    }

    /**
     * A minimal GET request for one URL, with no headers, enough for shouldInterceptRequest to
     * read its address.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void windowBackClosesOpenedWindowAndDestroyReleases() throws Exception {
        SuperWebview view = started();
        WebView root = web(view);
        // openWin puts the new window's WebView in place of the root, and settle lets that happen
        // before the comparison.
        call(root, "openWin", "{\"name\":\"win2\",\"url\":\"win2.html\"}");
        settle(view);
        assertFalse(root == web(view));
        // windowBack returns true here because there is an opened window to close.
        assertTrue(view.windowBack());
        settle(view);
        assertSame(root, web(view));

        // After destroy the view has no children and no browser view, and a network change
        // arriving afterwards must not throw.
        view.destroy();
        assertEquals(0, view.getChildCount());
        assertNull(view.getBrowserView());
        view.onNetworkChanged(false, "none");
    }

    /** Built with tab layout info, the view shows the tab layout's root window when a URL is loaded. */
    @Test
    public void tabLayoutInfoViewStartsOnLoadUrl() {
        SuperWebview view = new SuperWebview(activity, new TablayoutInfo("{\"navigationBar\":{\"title\":\"T\"}}", null));
        activity.setContentView(view);
        view.loadUrl(INDEX);
        idle();
        View v = view;
        boolean tabs = false;
        // Walks down through first children to the first WebView, noting whether a TabWindowLayer
        // lies on the way.
        while (!(v instanceof WebView)) {
            v = ((ViewGroup) v).getChildAt(0);
            tabs |= v instanceof TabWindowLayer;
        }
        assertTrue(tabs);
        assertEquals(INDEX, shadowOf((WebView) v).getLastLoadedUrl());
    }

    /** The pull-up footer: off, a drag up at the page's bottom does nothing; on, it refreshes the page. */
    @Test
    public void footerDragUpAtTheBottomRefreshes() {
        SuperWebview view = started();
        view.setPullRefreshListener(new PullRefreshListener() {
            public void onStateChange(int state) { seen.add("state" + state); }
            public void onRelease() { seen.add("release"); }
            public void onRefreshing() { seen.add("refreshing"); }
            public void onForceRefresh() { }
        });
        ViewHandler frame = (ViewHandler) web(view).getParent();
        // The drag spans 120 dp in pixels and ends 200 px from the top; at density 1 it runs from
        // y 320 up to y 200.
        float up = 120 * activity.getResources().getDisplayMetrics().density, bottom = up + 200;
        // Turning the footer on and then off leaves it off, so the first drag must record nothing
        // and reload nothing.
        view.setRefreshFooterEnable(true);
        view.setRefreshFooterEnable(false);
        for (int i = 0; i < 2; i++) {
            FrameWebLayoutTest.drag(frame, bottom, bottom - up);
            assertEquals(i == 0 ? "[]" : "[state0, state1, release, refreshing]", seen.toString());
            assertEquals(i, shadowOf(web(view)).getReloadInvocations());
            // With the footer on for the second pass, the same drag goes through states 0 and 1,
            // then release and refreshing, and reloads once.
            view.setRefreshFooterEnable(true);
        }
    }
}
