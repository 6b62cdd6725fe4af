package com.uzmap.pkg.uzcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evdavex.ErrorTexts;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.util.HtmlBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UZAppActivityTest {

    private UZApplication app;

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.restartCore();
    }

    static void collect(View v, List<WebView> out) {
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
    public void startLoadsTheStartPageAndBackAtTheRootFinishes() {
        UZAppActivity a = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<WebView> webs = webViews(a);
        assertEquals(1, webs.size());
        assertEquals("file:///android_asset/widget/index.html", shadowOf(webs.get(0)).getLastLoadedUrl());

        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void unreadableConfigLoadsTheMessagePage() throws Exception {
        File main = new File(app.getFilesDir(), "widget/main");
        main.mkdirs();
        Files.write(new File(main, "config.xml").toPath(), "not a config".getBytes(StandardCharsets.UTF_8));
        SuperWebview.fromAssets = false;
        SuperWebview.getInstance().clearCurrentPage();

        UZAppActivity a = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        List<WebView> webs = webViews(a);
        for (int i = 0; i < 200 && webs.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            webs = webViews(a);
        }
        assertEquals(1, webs.size());
        assertEquals("data:" + HtmlBuilder.buildMessagePage(ErrorTexts.storageConfigError),
                shadowOf(webs.get(0)).getLastLoadedUrl());
    }

    @Test
    public void activityResultReachesTheCallerThatStartedIt() {
        UZAppActivity a = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        final Intent[] got = new Intent[1];
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        assertTrue(WebCore.getOrCreate(a).startActivityForResult(
                (requestCode, resultCode, data) -> got[0] = data, pick, 7, false));

        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertSame(pick, started.intent);
        assertEquals(7, started.requestCode);
        Intent data = new Intent("picked");
        shadow.receiveResult(pick, Activity.RESULT_OK, data);
        assertSame(data, got[0]);
        assertFalse(a.isFinishing());
    }

    @Test
    public void privacyFallbackKeepsTheAgreement() {
        UZAppActivity a = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        WebCore.getOrCreate(a).ensurePrivacyAgreed();
        assertTrue(a.getSharedPreferences("uz_launch", 0).getBoolean("privacy_agreed", false));
    }
}
