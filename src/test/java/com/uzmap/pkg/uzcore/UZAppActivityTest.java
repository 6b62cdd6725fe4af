/*
 * Restarts the core for each test, then drives UZApplication and UZAppActivity under Robolectric.
 * The tests cover the core's one-time start with the shipped widget config and the message page
 * for an unreadable config. They also cover connectivity events reaching a listening page,
 * activity results routed to their caller, the rationale dialog after a denied permission, the
 * core's answers before a window exists, and the stored privacy agreement. Pages are found by
 * collecting every WebView under the activity's decor view.
 */
package com.uzmap.pkg.uzcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evdavex.ErrorTexts;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzcore.util.HtmlBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: UZApplication starts the core, UZAppActivity shows its page and serves it.
 * The root window and the back key at the root are in WindowsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class UZAppActivityTest {

    private UZApplication app;

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.restartCore();
    }

    /**
     * Depth-first walk; a WebView is added and still descended into, since it is itself a
     * ViewGroup.
     */
    private static void collect(View v, List<WebView> out) {
        if (v instanceof WebView) {
            out.add((WebView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private static List<WebView> webViews(Activity a) {
        List<WebView> webs = new ArrayList<>();
        collect(a.getWindow().getDecorView(), webs);
        return webs;
    }

    @Test
    public void applicationStartsCoreOnceWithTheShippedWidget() {
        // A second onCreate after restartCore already ran one; the count below shows the platform
        // bridge is still registered only once.
        app.onCreate();
        SuperWebview core = SuperWebview.getInstance();
        int bridges = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver == UZPlatformBridge.getInstance(app)) {
                bridges++;
            }
        }
        assertEquals(1, bridges);
        assertSame(app, core.getContext());

        PageConfig page = core.getCurrentPage();
        assertSame(page, core.getMainPage());
        // These values come from the widget config shipped in the assets, which reset selects by
        // setting fromAssets.
        assertEquals("A1000000000001", page.appId);
        assertEquals("UZMap", page.name);
        assertEquals("file:///android_asset/widget/index.html", page.getStartUrl());
        assertTrue(page.loaded);
        assertEquals("wx0000000000000001", page.getFeatureValue("wxPlus", "apiKey"));
    }

    @Test
    public void unreadableConfigLoadsTheMessagePage() throws Exception {
        // Writes an unparsable config.xml into the files directory, switches reading away from
        // assets and drops the current page, so the activity must read this file.
        File main = new File(app.getFilesDir(), "widget/main");
        main.mkdirs();
        Files.write(new File(main, "config.xml").toPath(), "not a config".getBytes(StandardCharsets.UTF_8));
        SuperWebview.fromAssets = false;
        SuperWebview.getInstance().clearCurrentPage();

        UZAppActivity a = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        // the page is read on a worker thread
        CoreTestSupport.await(() -> !webViews(a).isEmpty());
        List<WebView> webs = webViews(a);
        assertEquals(1, webs.size());
        // The failure is shown as a data: URL holding the message page built from
        // storageConfigError.
        assertEquals("data:" + HtmlBuilder.buildMessagePage(ErrorTexts.storageConfigError),
                shadowOf(webs.get(0)).getLastLoadedUrl());
    }

    @Test
    public void connectivityChangesReachThePageThatListens() throws Exception {
        UZAppActivity a = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        CoreTestSupport.await(() -> !webViews(a).isEmpty());
        WebView page = webViews(a).get(0);
        // Listens for offline under callback id 3 and for online under id 4; the checks below look
        // for those ids in the dispatched script.
        CoreTestSupport.call(page, "addEventListener", "{\"cbId\":3,\"arg\":{\"name\":\"offline\"}}");
        CoreTestSupport.call(page, "addEventListener", "{\"cbId\":4,\"arg\":{\"name\":\"online\"}}");
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

        // No active network is reported to the page as connection type none.
        network.setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("3") && script.contains("{\"connectionType\":\"none\"}"));

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        script = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("4") && script.contains("{\"connectionType\":\"wifi\"}"));
    }

    @Test
    public void activityResultReachesTheCallerThatStartedIt() {
        UZAppActivity a = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        final Intent[] got = new Intent[1];
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        // The caller, the intent and request code 7 are handed to the core; the lambda keeps
        // whatever data arrives for it.
        assertTrue(WebCore.getOrCreate(a).startActivityForResult(
                (requestCode, resultCode, data) -> got[0] = data, pick, 7, false));

        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertSame(pick, started.intent);
        assertEquals(7, started.requestCode);
        Intent data = new Intent("picked");
        // The shadow delivers the result through the activity's onActivityResult, and the data
        // must reach the lambda as the same object.
        shadow.receiveResult(pick, Activity.RESULT_OK, data);
        assertSame(data, got[0]);
        assertFalse(a.isFinishing());
    }

    @Test
    public void permanentlyDeniedPermissionShowsTheRationale() {
        UZAppActivity a = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        // A granted result raises no dialog, so the dialog found after the denied result comes
        // from that denial alone.
        a.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("CAMERA"));
    }

    /** A core without its page answers for the app; a release build keeps page debugging off. */
    @Test
    public void coreAnswersForTheAppAndAReleaseBuildIsNotDebuggable() {
        WebCore core = WebCore.getShared(app);
        // No activity has been built in this test, so the shared core has no window, yet it still
        // reports the app id from the config.
        assertFalse(core.isWindowReady());
        assertEquals("A1000000000001", core.getAppId());
        ApplicationInfo info = ScreenInfo.getInstance().getPackageHelper().getApplicationInfo();
        Bundle meta = info.metaData;
        // Swaps in metadata with uz_release set to true, and the finally block puts the original
        // back so later tests see it unchanged.
        info.metaData = new Bundle();
        info.metaData.putString("uz_release", "true");
        try {
            assertFalse(core.isDebuggable());
        } finally {
            info.metaData = meta;
        }
    }

    @Test
    public void privacyFallbackKeepsTheAgreement() {
        UZAppActivity a = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        // The result is stored in the uz_launch preferences under privacy_agreed, which is what
        // the assertion reads.
        WebCore.getOrCreate(a).ensurePrivacyAgreed();
        assertTrue(a.getSharedPreferences("uz_launch", 0).getBoolean("privacy_agreed", false));
    }
}
