package com.uzmap.pkg.uzmodules.uzWx.method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.CoreTestSupport;
import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.web.PlainWebView;
import com.uzmap.pkg.uzmodules.uzWx.tasks.AccessTokenTask.AccessTokenType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import wx.WxSignInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WxAuthTest {

    private Application app;
    private PlainWebView page;
    private WxSignInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new WxSignInServer(0);
        System.setProperty("uzWx.apiHost", "http://localhost:" + server.getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty("uzWx.apiHost");
        server.stop();
    }

    private WxAuth auth(JSONObject args) throws Exception {
        page = new PlainWebView(1, app, null);
        WxAuth auth = new WxAuth(new UZModule(page), app);
        String json = new JSONObject().put("cbId", 1).put("arg", args).toString();
        auth.setModuleContext(new UZModuleContext(json, new JsBridge(page)));
        return auth;
    }

    /** The callback script the page gets once the task is back on the main thread. */
    static String reply(PlainWebView page) throws InterruptedException {
        CoreTestSupport.await(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    private static String field(String script, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"(\\w+)\"").matcher(script);
        assertTrue(script, m.find());
        return m.group(1);
    }

    /** With no apiKey in the call, the app id is the wxPlus feature's apiKey in the widget's config.xml. */
    @Test
    @Config(application = UZApplication.class)
    public void authSendsScopeAndState() throws Exception {
        app = CoreTestSupport.restartCore();
        WxShareTest.installWeChat(app, WxShareTest.NEW_WECHAT);
        auth(new JSONObject().put("scope", "snsapi_base")).auth("st1");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getStringExtra("_mmessage_content").endsWith("appid=wx0000000000000001"));
        SendAuth.Req req = new SendAuth.Req(intent.getExtras());
        assertEquals("snsapi_base", req.scope);
        assertEquals("st1", req.state);
    }

    @Test
    public void tokenRefreshAndUserInfoReachThePage() throws Exception {
        auth(new JSONObject().put("apiKey", "wx1").put("apiSecret", "s1").put("code", "c1")).getAccessToken(AccessTokenType.GET_TOKEN);
        String script = reply(page);
        String token = field(script, "access_token"), openId = field(script, "openid");

        auth(new JSONObject().put("apiKey", "wx1").put("dynamicToken", field(script, "refresh_token"))).getAccessToken(AccessTokenType.REFRESH_TOKEN);
        script = reply(page);
        assertEquals(openId, field(script, "openid"));
        assertNotEquals(token, field(script, "access_token"));

        auth(new JSONObject().put("accessToken", field(script, "access_token")).put("openId", openId).put("lang", "en")).getUserInfo();
        script = reply(page);
        assertEquals(openId, field(script, "openid"));
        assertEquals("en", field(script, "language"));
        assertTrue(script, script.contains(",null,false)"));
    }

    @Test
    public void errorReplyReachesErrorCallback() throws Exception {
        auth(new JSONObject().put("apiKey", "wx1").put("apiSecret", "s1").put("code", "c1")).getAccessToken(AccessTokenType.GET_TOKEN);
        reply(page);
        auth(new JSONObject().put("apiKey", "wx1").put("apiSecret", "s1").put("code", "c1")).getAccessToken(AccessTokenType.GET_TOKEN);
        String script = reply(page);
        assertTrue(script, script.contains("{\"status\":false},{\"errcode\":40163"));

        System.setProperty("uzWx.apiHost", "http://localhost:1");
        auth(new JSONObject().put("accessToken", "a").put("openId", "o")).getUserInfo();
        assertTrue(reply(page).contains("{\"status\":false},{\"code\":-1}"));
    }
}
