/*
 * Drives UzWxPay's order and pay calls under Robolectric against a local WxPayServer, which holds
 * the merchant key also passed as apiSecret. getOrderId's JSON answer is cut out of the page's
 * callback script. Its prepay_id and mch_id feed pay, whose PayReq is read back from the started
 * intent, and its sign is recomputed with WxPayServer.sign. Pay replies are played through
 * WxShareTest.answer on the pay entry activity, and each one reaches the page on the same callback
 * id. setUp and tearDown set and clear the uzWxPay.apiHost property around each test.
 */
package com.uzmap.pkg.uzmodules.uzWxPay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.uzmap.pkg.uzcore.CoreTestSupport;
import com.uzmap.pkg.uzcore.uzmodule.ModuleMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.web.PlainWebView;
import com.uzmap.pkg.uzmodules.uzWx.method.WxShareTest;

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
        page = new PlainWebView(1, app, null);
        // Port 0, read back with getPort; the key must match the apiSecret used in the calls, or
        // the recomputed sign below differs.
        server = new WxPayServer(0, "merchant-key");
        System.setProperty("uzWxPay.apiHost", "http://localhost:" + server.getPort());
    }

    @After
    public void tearDown() {
        // The property is JVM-wide, so it is cleared even when a test fails.
        System.clearProperty("uzWxPay.apiHost");
        server.stop();
    }

    /**
     * The pay job as the engine runs it: UzWxPay made by ModuleMethod gets a prepay id from the pay
     * server, the signed PayReq reaches WeChat, and WeChat's answers reach the page through PayReceiver.
     */
    @Test
    public void prepayIdReachesWeChatAndItsAnswersReachThePage() throws Exception {
        WxShareTest.installWeChat(app, WxShareTest.NEW_WECHAT);
        ModuleMethod method = new ModuleMethod("wxPay", UzWxPay.class);
        UZModule wxPay = method.createModule(page);
        JSONObject keys = new JSONObject().put("apiKey", "wx1").put("apiSecret", "merchant-key");
        method.invoke("getOrderId", wxPay, CoreTestSupport.context(page, 1, new JSONObject(keys.toString()).put("mch_id", "1900000109")
                .put("body", "goods").put("out_trade_no", "T1").put("total_fee", "100").put("spbill_create_ip", "127.0.0.1")
                .put("notify_url", "http://shop.example/notify").put("trade_type", "APP")));
        // getOrderId answers asynchronously; any script on the page means its callback has run.
        CoreTestSupport.await(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // Cuts the ret object out of the callback. For "…(1,{"a":"b"},null,false);" it takes from
        // the first { up to and including the } before ,null. This only works because a success
        // answer has a null err.
        JSONObject order = new JSONObject(script.substring(script.indexOf('{'), script.indexOf("},null") + 1));
        assertEquals("SUCCESS", order.getString("result_code"));
        assertEquals("APP", order.getString("trade_type"));

        method.invoke("pay", wxPay, CoreTestSupport.context(page, 2, new JSONObject(keys.toString()).put("mch_id", order.getString("mch_id"))
                .put("prepay_id", order.getString("prepay_id"))));
        Intent intent = shadowOf(app).getNextStartedActivity();
        PayReq req = new PayReq();
        req.fromBundle(intent.getExtras());
        assertEquals(order.getString("prepay_id"), req.prepayId);
        // The fields WeChat's pay request is signed over, with partnerid being the order's mch_id
        // and package the fixed Sign=WXPay.
        Map<String, String> signed = new LinkedHashMap<>();
        signed.put("appid", "wx1");
        signed.put("partnerid", "1900000109");
        signed.put("prepayid", req.prepayId);
        signed.put("noncestr", req.nonceStr);
        signed.put("timestamp", req.timeStamp);
        signed.put("package", "Sign=WXPay");
        assertEquals(WxPayServer.sign(signed, "merchant-key"), req.sign);

        PayResp resp = new PayResp();
        // The prepayId ties the reply to the pending pay call; the three replies below reuse one
        // object and change only errCode.
        resp.prepayId = req.prepayId;
        WxShareTest.answer(app, ".wxapi.WXPayEntryActivity", resp);
        assertEquals(CoreTestSupport.CALLBACK + "2,{\"status\":true},null,false);", shadowOf(page).getLastEvaluatedJavascript());
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WxShareTest.answer(app, ".wxapi.WXPayEntryActivity", resp);
        assertEquals(CoreTestSupport.CALLBACK + "2,{\"status\":false},{\"code\":-2},false);", shadowOf(page).getLastEvaluatedJavascript());
        resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED; // a code PayReceiver doesn't list
        WxShareTest.answer(app, ".wxapi.WXPayEntryActivity", resp);
        assertEquals(CoreTestSupport.CALLBACK + "2,{\"status\":false},{\"code\":-1},false);", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void getOrderIdWithNoReplyAnswersAnError() throws Exception {
        // Stopped before the call, so getOrderId gets no reply and answers through its error path
        // with code -1.
        server.stop();
        // Called directly on a new UzWxPay, with only an apiKey, to show that the failure is
        // reported rather than thrown.
        new UzWxPay(page).jsmethod_getOrderId(CoreTestSupport.context(page, 1, new JSONObject().put("apiKey", "wx1")));
        CoreTestSupport.await(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        assertEquals(CoreTestSupport.CALLBACK + "1,{\"status\":false},{\"code\":-1},false);", shadowOf(page).getLastEvaluatedJavascript());
    }
}
