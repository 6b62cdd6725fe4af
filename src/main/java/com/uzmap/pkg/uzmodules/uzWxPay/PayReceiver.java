/*
 * Receives the broadcast that carries a WeChat pay result and reports it to the script call it was
 * built with. The intent's errCode is mapped either to success or to an error object with code -1
 * or -2.
 */
package com.uzmap.pkg.uzmodules.uzWxPay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PayReceiver extends BroadcastReceiver {

    private UZModuleContext mModuleContext;

    public PayReceiver(UZModuleContext moduleContext) {
        mModuleContext = moduleContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the intent has no errCode extra, the value is -100, which matches no case and
        // yields code -1.
        int result = intent.getIntExtra("errCode", -100);
        Log.e("wxPay", String.valueOf(result));
        // ERR_USER_CANCEL gives code -2, and ERR_COMM and every other value give -1.
        switch (result) {
            case BaseResp.ErrCode.ERR_OK:
                callBack(true, 0);
                break;
            case BaseResp.ErrCode.ERR_COMM:
                callBack(false, -1);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                callBack(false, -2);
                break;
            default:
                callBack(false, -1);
                break;
        }
    }

    /**
     * Both paths send {status}, and only the error path adds a second object carrying the code.
     */
    private void callBack(boolean status, int code) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", status);
            if (status) {
                Log.e("wxPay", "success");
                mModuleContext.success(ret, false);
            } else {
                err.put("code", code);
                Log.e("wxPay", "error");
                mModuleContext.error(ret, err, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
