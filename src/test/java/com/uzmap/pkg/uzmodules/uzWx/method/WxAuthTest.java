/*
 * Runs UzWx's sign-in calls under Robolectric against a local WxSignInServer. setUp builds a page
 * and a wx module through ModuleMethod and points the uzWx.apiHost property at the server;
 * tearDown clears the property and stops the server. Most calls go through call(), which invokes
 * an action with a callback id and waits for that id's callback script on the page. field() then
 * pulls a string value out of that script, so one call's answer feeds the next. The auth step is
 * driven by hand, because its answer only comes when a simulated WeChat reply starts the app's
 * entry activity.
 */
package com.uzmap.pkg.uzmodules.uzWx.method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.CoreTestSupport;
import com.uzmap.pkg.uzcore.uzmodule.ModuleMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.web.PlainWebView;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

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

    /**
     * One ModuleMethod per test instance; it both creates the module and dispatches each action
     * name to it.
     */
    private final ModuleMethod method = new ModuleMethod("wx", UzWx.class);
    private Application app;
    private PlainWebView page;
    private UZModule wx;
    private WxSignInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        page = new PlainWebView(1, app, null);
        wx = method.createModule(page);
        // Port 0 is passed and the real port is read back with getPort, so the URL below always
        // names the port the server reports.
        server = new WxSignInServer(0);
        // A JVM-wide system property, so the module's API host during the run is this local
        // server.
        System.setProperty("uzWx.apiHost", "http://localhost:" + server.getPort());
    }

    @After
    public void tearDown() {
        // Cleared after every test because system properties outlive the test and would leak into
        // the next one.
        System.clearProperty("uzWx.apiHost");
        server.stop();
    }

    /** The page's call of wx.&lt;action&gt;(args) with callback id cbId, as the engine runs it; the page's answer. */
    private String call(String action, int cbId, JSONObject args) throws Exception {
        // The engine's path: ModuleMethod dispatches the action with a context that carries the
        // page and cbId.
        method.invoke(action, wx, CoreTestSupport.context(page, cbId, args));
        String head = CoreTestSupport.CALLBACK + cbId + ",";
        // The answer arrives asynchronously, so this polls until the page's last script is this
        // call's callback. Matching on the id keeps an earlier call's script from being taken, and
        // String.valueOf turns a null script (nothing run yet) into "null" rather than failing.
        CoreTestSupport.await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith(head));
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    private static String field(String script, String name) {
        // Only string values made of word characters match, and only the first occurrence is
        // taken. For "openid":"o1" with name openid it returns o1; numeric or quoted-punctuation
        // values fail the assertion, which prints the whole script.
        Matcher m = Pattern.compile("\"" + name + "\":\"(\\w+)\"").matcher(script);
        assertTrue(script, m.find());
        return m.group(1);
    }

    /**
     * The sign-in job: WeChat's answer brings the code to the page, and the code gets a token and
     * the user's info. With no apiKey or apiSecret in the calls, they are the wxPlus feature's in
     * the widget's config.xml.
     */
    @Test
    @Config(application = UZApplication.class)
    public void signInCodeGetsTokenAndUserInfo() throws Exception {
        // Restarted with a UZApplication so the widget config is loaded; the test's app is
        // replaced by the one the restart returns.
        app = CoreTestSupport.restartCore();
        WxShareTest.installWeChat(app, WxShareTest.NEW_WECHAT);
        // Not sent through call(): the callback only fires after WeChat's reply is simulated
        // further down.
        method.invoke("auth", wx, CoreTestSupport.context(page, 1, new JSONObject().put("scope", "snsapi_base").put("state", "st1")));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The args carry no apiKey, so the app id in WeChat's message can only have come from the
        // config.
        assertTrue(intent.getStringExtra("_mmessage_content").endsWith("appid=wx0000000000000001"));
        SendAuth.Req req = new SendAuth.Req(intent.getExtras());
        assertEquals("snsapi_base", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c1";
        // The reply echoes the request's state; the page must still see the st1 it passed in.
        resp.state = req.state;
        WxShareTest.answer(app, ".wxapi.WXEntryActivity", resp);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        assertEquals(CoreTestSupport.CALLBACK + "1,{\"status\":true,\"code\":\"c1\",\"state\":\"st1\"},null,false);", script);

        // Chains the calls: the code gets a token answer, whose refresh_token, openid and
        // access_token feed the later calls.
        script = call("getToken", 2, new JSONObject().put("code", field(script, "code")));
        String openId = field(script, "openid");
        script = call("refreshToken", 3, new JSONObject().put("dynamicToken", field(script, "refresh_token")));
        assertEquals(openId, field(script, "openid"));
        script = call("getUserInfo", 4, new JSONObject().put("accessToken", field(script, "access_token")).put("openId", openId).put("lang", "en"));
        assertEquals(openId, field(script, "openid"));
        assertEquals("en", field(script, "language"));
        // The script ends with a null err and delete flag false, so getUserInfo answered through
        // the success path.
        assertTrue(script, script.endsWith(",null,false);"));
    }

    @Test
    public void errorReplyReachesErrorCallback() throws Exception {
        JSONObject args = new JSONObject().put("apiKey", "wx1").put("apiSecret", "s1").put("code", "c1");
        // The first getToken's answer is not checked; the second, with the same args, must reach
        // the error callback with the server's errcode object as err.
        call("getToken", 1, args);
        assertTrue(call("getToken", 2, args).contains("{\"status\":false},{\"errcode\":40163"));

        // A host that gives no reply, so getUserInfo fails on its own side and answers with code
        // -1.
        System.setProperty("uzWx.apiHost", "http://localhost:1");
        assertTrue(call("getUserInfo", 3, new JSONObject().put("accessToken", "a").put("openId", "o")).contains("{\"status\":false},{\"code\":-1}"));
    }
}
