/*
 * Reuses its parent's intent handling and immediate close, but turns a payment answer into a
 * broadcast rather than a callback. The paying call listens through a receiver, and setPackage
 * keeps the broadcast inside this app.
 */
package com.uzmap.pkg.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.uzmap.pkg.uzmodules.uzWxPay.UzWxPay;

/**
 * Where WeChat answers a payment (&lt;package&gt;.wxapi.WXPayEntryActivity): the result goes out as
 * the broadcast that the paying call's PayReceiver reads.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        sendBroadcast(new Intent(UzWxPay.PAY_RESULT).putExtra("errCode", resp.errCode).setPackage(getPackageName()));
    }
}
