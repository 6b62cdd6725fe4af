/*
 * Receives WeChat's sign-in and share answers in a short-lived activity that shows nothing.
 * onCreate passes its intent to the WeChat SDK and finishes at once, and the SDK calls onResp.
 * onResp turns the answer into a result for the call saved in UzWx. WXPayEntryActivity reuses
 * onCreate but overrides onResp.
 */
package com.uzmap.pkg.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where WeChat answers a sign-in or a share (the SDK starts &lt;package&gt;.wxapi.WXEntryActivity):
 * the answer goes to the UzWx call that asked, and the activity closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Requests that start from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Success carries status true, and for a sign-in the code and state; else errCode is the err
     * code.
     */
    @Override
    public void onResp(BaseResp resp) {
        // Any answer that is not a sign-in, such as a share or a mini program launch, goes to
        // shareContext.
        UZModuleContext moduleContext = resp instanceof SendAuth.Resp ? UzWx.authContext : UzWx.shareContext;
        if (moduleContext == null) {
            return; // no call of this process waits for it
        }
        try {
            JSONObject ret = new JSONObject().put("status", resp.errCode == BaseResp.ErrCode.ERR_OK);
            if (resp instanceof SendAuth.Resp) {
                ret.put("code", ((SendAuth.Resp) resp).code).put("state", ((SendAuth.Resp) resp).state);
            }
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                moduleContext.success(ret, false);
            } else {
                // For example, a failed share gives {status:false} as ret and {code:errCode} as
                // err.
                moduleContext.error(ret, new JSONObject().put("code", resp.errCode), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
