/*
 * Drives WeChat Pay through two page calls. getOrderId builds a unified-order XML from the page's
 * fields, signs it and posts it through GetOrderIdTask. pay signs a payment request and sends it
 * to the WeChat app. Both read the app id and merchant key through JsParamsUtil. pay registers a
 * single PayReceiver for the PAY_RESULT broadcast, and onClean unregisters it, both on module
 * cleanup and before each new payment.
 */
package com.uzmap.pkg.uzmodules.uzWxPay;

import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * WeChat Pay calls: the unified order at WeChat Pay's server, then the payment in the WeChat app,
 * whose result comes to the app's wxapi.WXPayEntryActivity and back as the PAY_RESULT broadcast
 * that PayReceiver reads. apiKey is the app id and apiSecret the merchant key.
 */
public class UzWxPay extends UZModule {

    /**
     * Action of the broadcast that WXPayEntryActivity sends and the PayReceiver filter matches;
     * both sides must use this same string.
     */
    public static final String PAY_RESULT = "com.uzmap.pkg.uzWxPay.PAY_RESULT";

    private PayReceiver mPayReceiver;

    public UzWxPay(UZWebView webView) {
        super(webView);
    }

    @Override
    protected void onClean() {
        if (mPayReceiver != null) {
            mContext.unregisterReceiver(mPayReceiver);
            mPayReceiver = null;
        }
    }

    /**
     * The call's non-empty fields but apiKey and apiSecret are the order, by WeChat Pay's names
     * (mch_id, body, out_trade_no, total_fee, spbill_create_ip, notify_url, trade_type, ...).
     */
    public void jsmethod_getOrderId(UZModuleContext moduleContext) {
        JsParamsUtil paramsUtil = JsParamsUtil.getInstance();
        // A TreeMap keeps keys in ascending order, and both the XML and the sign string rely on
        // that order, since the sign lists fields by key.
        Map<String, String> order = new TreeMap<String, String>();
        JSONObject args = moduleContext.get();
        for (Iterator<String> keys = args.keys(); keys.hasNext();) {
            String key = keys.next();
            order.put(key, args.optString(key));
        }
        // Removed before appid and nonce_str are added, so the credentials never appear in the
        // XML. The secret enters the signed text only as the final key.
        order.remove("apiKey");
        order.remove("apiSecret");
        order.put("appid", paramsUtil.apiKey(moduleContext, this));
        // A random UUID without its dashes: 32 hex characters.
        order.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        StringBuilder xml = new StringBuilder("<xml>"), signed = new StringBuilder();
        for (Map.Entry<String, String> e : order.entrySet()) {
            // Empty fields are left out of both the XML and the sign, so the two always match;
            // e.g. {body:"x", attach:""} sends and signs only body.
            if (e.getValue().length() > 0) {
                xml.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
                signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        // The sign text ends with the merchant key, e.g. appid=A&body=x&nonce_str=N&key=K, and its
        // MD5 is appended as the sign element.
        signed.append("key=").append(paramsUtil.apiSecret(moduleContext, this));
        xml.append("<sign>").append(md5(signed.toString())).append("</sign></xml>");
        new GetOrderIdTask(xml.toString(), moduleContext).execute();
    }

    /**
     * Pays the order of prepay_id (from getOrderId's answer) to merchant mch_id in the WeChat app.
     * The result reaches this call through a PayReceiver; it replaces an earlier call's one.
     */
    public void jsmethod_pay(UZModuleContext moduleContext) {
        JsParamsUtil paramsUtil = JsParamsUtil.getInstance();
        PayReq req = new PayReq();
        req.appId = paramsUtil.apiKey(moduleContext, this);
        req.partnerId = moduleContext.optString("mch_id");
        req.prepayId = moduleContext.optString("prepay_id");
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        // The fields are in alphabetical key order, as in getOrderId, with the merchant key
        // appended last.
        req.sign = md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + paramsUtil.apiSecret(moduleContext, this));
        // Drops any earlier receiver, so only one is ever registered and only the latest call gets
        // the result.
        onClean();
        mPayReceiver = new PayReceiver(moduleContext);
        mContext.registerReceiver(mPayReceiver, new IntentFilter(PAY_RESULT));
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, req.appId);
        api.registerApp(req.appId);
        if (!api.sendReq(req)) {
            // When the request cannot be sent, the receiver is fed an UNKOWN_ERR result directly,
            // so the page still gets an answer.
            mPayReceiver.onReceive(mContext, new Intent().putExtra("errCode", ResultCode.UNKOWN_ERR));
        }
    }

    /**
     * WeChat Pay's sign of the sorted k=v text: its MD5 in upper-case hex.
     */
    private static String md5(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest non-negative, and %032X pads to 32 upper-case hex digits.
            // So a digest whose first byte is 0x0A still yields 0A… rather than losing the leading
            // zero.
            return String.format("%032X", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
