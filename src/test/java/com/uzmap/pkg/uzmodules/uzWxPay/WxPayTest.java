package com.uzmap.pkg.uzmodules.uzWxPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.uzmap.pkg.uzcore.CoreTestSupport;
import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.web.PlainWebView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import wx.WxPayServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WxPayTest {

    private Application app;
    private PlainWebView page;
    private WxPayServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new WxPayServer(0, "merchant-key");
        System.setProperty("uzWxPay.apiHost", "http://localhost:" + server.getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty("uzWxPay.apiHost");
        server.stop();
    }

    private UZModuleContext page() {
        page = new PlainWebView(1, app, null);
        return new UZModuleContext("{\"cbId\":1,\"arg\":{}}", new JsBridge(page));
    }

    private JSONObject order(String outTradeNo) throws Exception {
        Map<String, String> order = new LinkedHashMap<>();
        order.put("appid", "wx1");
        order.put("mch_id", "1900000109");
        order.put("nonce_str", "n1");
        order.put("body", "goods");
        order.put("out_trade_no", outTradeNo);
        order.put("total_fee", "100");
        order.put("spbill_create_ip", "127.0.0.1");
        order.put("notify_url", "http://shop.example/notify");
        order.put("trade_type", "APP");
        order.put("sign", WxPayServer.sign(order, "merchant-key"));
        new GetOrderIdTask(WxPayServer.toXml(order), page()).execute();
        CoreTestSupport.await(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        return new JSONObject(script.substring(script.indexOf('{'), script.indexOf("},null") + 1));
    }

    @Test
    public void postsOrderAndPageGetsFlatResult() throws Exception {
        JSONObject result = order("T1");
        assertEquals("SUCCESS", result.getString("result_code"));
        assertEquals("APP", result.getString("trade_type"));
        assertTrue(result.getString("prepay_id").startsWith("wx"));
        assertEquals("", result.getString("err_code"));
        assertEquals(result.getString("prepay_id"), order("T1").getString("prepay_id"));

        server.markPaid("T1");
        result = order("T1");
        assertEquals("FAIL", result.getString("result_code"));
        assertEquals("ORDERPAID", result.getString("err_code"));
        assertEquals("", result.getString("prepay_id"));
    }

    @Test
    public void payResultBroadcastFollowsTheSwitch() throws Exception {
        app.registerReceiver(new PayReceiver(page()), new IntentFilter("wxpay.result"), Context.RECEIVER_NOT_EXPORTED);
        String[] expected = {"api._callback(1,{\"status\":true},null,false)", "{\"status\":false},{\"code\":-2}",
                "{\"status\":false},{\"code\":-1}", "{\"status\":false},{\"code\":-1}"};
        Intent[] broadcasts = {new Intent("wxpay.result").putExtra("errCode", 0), new Intent("wxpay.result").putExtra("errCode", -2),
                new Intent("wxpay.result").putExtra("errCode", -5), new Intent("wxpay.result")};
        for (int i = 0; i < broadcasts.length; i++) {
            app.sendBroadcast(broadcasts[i].setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(page).getLastEvaluatedJavascript(), shadowOf(page).getLastEvaluatedJavascript().contains(expected[i]));
        }
    }
}
