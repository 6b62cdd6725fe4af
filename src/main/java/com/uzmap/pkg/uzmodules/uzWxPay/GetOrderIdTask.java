/*
 * Sends a prepared order request as XML to a fixed unified-order endpoint in the background. The
 * XML reply is turned into JSON, and the order fields are handed back to the script call that
 * started the task. After execute(), doInBackground runs off the main thread, and onPostExecute
 * then passes its result to callBack on the UI thread.
 */
package com.uzmap.pkg.uzmodules.uzWxPay;

import android.os.AsyncTask;
import android.util.Log;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

public class GetOrderIdTask extends AsyncTask<Void, Void, JSONObject> {

    /**
     * Set once in the constructor; mInfo is posted as the request body without any change.
     */
    private String mUrl;
    private String mInfo;
    private UZModuleContext mModuleContext;

    /**
     * info must already be the complete XML request body, because the constructor does not check
     * it.
     */
    public GetOrderIdTask(String info, UZModuleContext uzModuleContext) {
        this.mUrl = "https://api.mch.weixin.qq.com/pay/unifiedorder";
        this.mInfo = info;
        this.mModuleContext = uzModuleContext;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // The reply's root element becomes the key "xml", and callBack reads the order fields from
        // that key.
        return UZUtility.xmlToJsonObject(Util.postXML(mUrl, mInfo));
    }

    @Override
    protected void onPostExecute(JSONObject xml) {
        // Runs on the UI thread, so the module callback fires there.
        callBack(xml);
    }

    private void callBack(JSONObject xml) {
        try {
            JSONObject json = xml.optJSONObject("xml");
            if (json == null) {
                // No reply, or one with no xml root: the call gets an error with code -1.
                mModuleContext.error(new JSONObject().put("status", false), new JSONObject().put("code", ResultCode.UNKOWN_ERR), false);
                return;
            }
            Log.d("getorder", "xml:" + json.toString());
            // Each field falls back to "" when absent, so the result always carries all thirteen
            // keys. optString without a default also returns "" for mch_id.
            String return_code = json.optString("return_code", "");
            String return_msg = json.optString("return_msg", "");
            String appid = json.optString("appid", "");
            String mch_id = json.optString("mch_id");
            String device_info = json.optString("device_info", "");
            String nonce_str = json.optString("nonce_str", "");
            String sign = json.optString("sign", "");
            String result_code = json.optString("result_code", "");
            String prepay_id = json.optString("prepay_id", "");
            String trade_type = json.optString("trade_type", "");
            // 错误码
            String err_code = json.optString("err_code", "");
            // 错误返回的信息描述
            String err_code_des = json.optString("err_code_des", "");
            String code_url = json.optString("code_url", "");

            JSONObject result = new JSONObject();
            result.put("return_code", return_code);
            result.put("return_msg", return_msg);
            result.put("appid", appid);
            result.put("mch_id", mch_id);
            result.put("device_info", device_info);
            result.put("nonce_str", nonce_str);
            result.put("sign", sign);
            result.put("result_code", result_code);
            result.put("err_code", err_code);
            result.put("err_code_des", err_code_des);
            result.put("trade_type", trade_type);
            result.put("prepay_id", prepay_id);
            result.put("code_url", code_url);
            // Success is reported whatever return_code or result_code say, so the caller must
            // check those fields to tell a failed order.
            mModuleContext.success(result, false);
        } catch (Exception e) {
        }
    }
}
