/*
 * Drives WeChat login from a script call. auth registers the app id taken from the current module
 * context with the WeChat SDK and sends an authorization request. getAccessToken and getUserInfo
 * read their parameters from that same context, hand them to task objects and execute those tasks.
 * Every public method reads the shared mModuleContext, so setModuleContext must be called with the
 * current call's context first.
 */
package com.uzmap.pkg.uzmodules.uzWx.method;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.tasks.AccessTokenTask;
import com.uzmap.pkg.uzmodules.uzWx.tasks.GetUserInfoTask;
import com.uzmap.pkg.uzmodules.uzWx.utils.JsParamsUtil;

public class WxAuth {

    private UZModule mModule;
    private Context mContext;
    /**
     * Built anew by each auth call in registApi, so sendAuth always uses the handle created for
     * the current app id.
     */
    private IWXAPI mWXAPI;
    private UZModuleContext mModuleContext;
    private JsParamsUtil mJsParamsUtil;

    public WxAuth(UZModule module, Context context) {
        mModule = module;
        mContext = context;
        mJsParamsUtil = JsParamsUtil.getInstance();
    }

    public void setModuleContext(UZModuleContext moduleContext){
        this.mModuleContext = moduleContext;
    }

    public void auth(String state){
        Log.e("jsmethod_auth","auth");
        // Registration must come first because sendAuth sends through the mWXAPI handle that
        // registApi creates.
        registApi();
        sendAuth(state);
    }

    /**
     * GET_TOKEN sends the app id, secret and authorization code; any other type sends the app id
     * and a refresh token instead. In both cases the task is executed right after its params are
     * set.
     */
    public void getAccessToken(AccessTokenTask.AccessTokenType type) {
        AccessTokenTask task = new AccessTokenTask();
        if (type == AccessTokenTask.AccessTokenType.GET_TOKEN) {
            getToken(type, task);
        } else {
            refreshToken(type, task);
        }
        task.execute();
    }

    private void getToken(AccessTokenTask.AccessTokenType type, AccessTokenTask task) {
        JsParamsUtil paramsUtil = JsParamsUtil.getInstance();
        String appId = paramsUtil.apiKey(mModuleContext, mModule);
        String appSecret = paramsUtil.apiSecret(mModuleContext, mModule);
        String code = paramsUtil.code(mModuleContext);
        task.initParams(mModuleContext, type, appId, appSecret, code);
    }

    private void refreshToken(AccessTokenTask.AccessTokenType type, AccessTokenTask task) {
        JsParamsUtil paramsUtil = JsParamsUtil.getInstance();
        String appId = paramsUtil.apiKey(mModuleContext, mModule);
        String refreshToken = paramsUtil.refreshToken(mModuleContext);
        task.initParams(mModuleContext, type, appId, refreshToken);
    }

    /**
     * Access token, open id and language all come from the current call's parameters and go to the
     * task together with the context.
     */
    public void getUserInfo() {
        GetUserInfoTask task = new GetUserInfoTask();
        String accessToken = mJsParamsUtil.accessToken(mModuleContext);
        String openId = mJsParamsUtil.openId(mModuleContext);
        String lang = mJsParamsUtil.lang(mModuleContext);
        task.initParams(mModuleContext, accessToken, openId, lang);
        task.execute();
    }

    private void sendAuth(String state) {
        Log.e("jsmethod_auth","sendAuth");
        SendAuth.Req req = new SendAuth.Req();
        // Scope defaults to snsapi_userinfo when the script passes none.
        req.scope = mModuleContext.optString("scope","snsapi_userinfo");
        req.state = state;
        // 调用微信接口发送授权请求
        boolean isSucc = mWXAPI.sendReq(req);
        // The send result is only logged; this method reports nothing back to the script.
        Log.e("jsmethod_auth_status",String.valueOf(isSucc));
    }

    private void registApi() {
        String appId = mJsParamsUtil.apiKey(mModuleContext, mModule);
        mWXAPI = WXAPIFactory.createWXAPI(mContext, appId);
        mWXAPI.registerApp(appId);
        Log.e("jsmethod_auth","registApi");
    }

}
