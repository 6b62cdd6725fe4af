package com.uzmap.pkg.uzcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evdavex.service.update.UpdateManager;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.page.PageConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SuperWebviewTest {

    private UZApplication app;

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.restartCore();
    }

    @Test
    public void applicationStartsCoreOnceWithTheShippedWidget() {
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
        assertSame(page, core.getLastPage());
        assertEquals("A1000000000001", page.appId);
        assertEquals("UZMap", page.name);
        assertEquals("file:///android_asset/widget/index.html", page.getStartUrl());
        assertTrue(page.loaded);
        assertEquals("wx0000000000000001", page.getFeatureValue("wxPlus", "apiKey"));
    }

    @Test
    public void installedUpdateReplacesTheMainPageAndKeepsItsAppId() throws Exception {
        File widget = new File(UpdateManager.getUpdateDir(), "widget");
        widget.mkdirs();
        Files.write(new File(widget, "config.xml").toPath(), ("<widget id=\"OTHER\" version=\"1.0.1\">"
                + "<content src=\"main.html\"/></widget>").getBytes(StandardCharsets.UTF_8));

        CoreTestSupport.restartCore();
        SuperWebview core = SuperWebview.getInstance();

        PageConfig page = core.getCurrentPage();
        assertEquals("A1000000000001", page.appId);
        assertEquals("file://" + widget.getAbsolutePath() + "/main.html", page.getStartUrl());
        assertEquals("file:///android_asset/widget/index.html", core.getLastPage().getStartUrl());
    }
}
