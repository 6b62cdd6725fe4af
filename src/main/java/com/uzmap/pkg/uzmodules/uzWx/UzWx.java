/*
 * Exposes WeChat sign-in, token, profile and share calls to pages, handing each page call to one
 * WxAuth or WxShare made when the module is built. Sign-in and every kind of share also keep the
 * call in a static field, because WeChat's answer arrives in a separate WXEntryActivity that reads
 * it from there. Token and profile calls only pass the call to WxAuth and leave the static fields
 * as they are.
 */
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.method.WxAuth;
import com.uzmap.pkg.uzmodules.uzWx.method.WxShare;
import com.uzmap.pkg.uzmodules.uzWx.tasks.AccessTokenTask.AccessTokenType;
import com.uzmap.pkg.uzmodules.uzWx.utils.JsParamsUtil;

/**
 * WeChat sign-in and share calls. WeChat answers an auth or a share at the app's
 * wxapi.WXEntryActivity, which hands the answer to the call kept here.
 */
public class UzWx extends UZModule {

    /**
     * Static so that WXEntryActivity can reach them. Each new sign-in or share overwrites the
     * last, so only the latest call gets WeChat's answer.
     */
    public static UZModuleContext authContext, shareContext;

    private WxAuth mWxAuth;
    private WxShare mWxShare;

    public UzWx(UZWebView webView) {
        super(webView);
        mWxAuth = new WxAuth(this, mContext);
        mWxShare = new WxShare(this, mContext);
    }

    public void jsmethod_auth(UZModuleContext moduleContext) {
        authContext = moduleContext;
        mWxAuth.setModuleContext(moduleContext);
        mWxAuth.auth(moduleContext.optString("state"));
    }

    public void jsmethod_getToken(UZModuleContext moduleContext) {
        mWxAuth.setModuleContext(moduleContext);
        mWxAuth.getAccessToken(AccessTokenType.GET_TOKEN);
    }

    public void jsmethod_refreshToken(UZModuleContext moduleContext) {
        mWxAuth.setModuleContext(moduleContext);
        mWxAuth.getAccessToken(AccessTokenType.REFRESH_TOKEN);
    }

    public void jsmethod_getUserInfo(UZModuleContext moduleContext) {
        mWxAuth.setModuleContext(moduleContext);
        mWxAuth.getUserInfo();
    }

    public void jsmethod_share(UZModuleContext moduleContext) {
        share(moduleContext, JsParamsUtil.getInstance().shareType(moduleContext));
    }

    public void jsmethod_shareMiniProgram(UZModuleContext moduleContext) {
        share(moduleContext, JsParamsUtil.SHARE_MINI_PROGRAM);
    }

    /**
     * Goes through share and so sets shareContext, so the page gets its answer the same way it
     * gets a share's.
     */
    public void jsmethod_launchMiniProgram(UZModuleContext moduleContext) {
        share(moduleContext, JsParamsUtil.LAUNCHMINI_MINI_PROGRAM);
    }

    /** Keeps the call where WXEntryActivity hands WeChat's answer, then shares. */
    private void share(UZModuleContext moduleContext, int shareType) {
        shareContext = moduleContext;
        mWxShare.setModuleContext(moduleContext);
        mWxShare.share(shareType);
    }
}
