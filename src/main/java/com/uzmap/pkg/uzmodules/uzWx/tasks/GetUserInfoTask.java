/*
 * Fetches a user's profile in the background and reports it on the main thread. It reuses
 * AccessTokenTask's host setting, fetch and callback, so both tasks answer errors alike.
 * initParams must run before execute.
 */
package com.uzmap.pkg.uzmodules.uzWx.tasks;

import android.net.Uri;
import android.os.AsyncTask;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * Asks WeChat's sign-in server for the user's profile by access token and open id, and hands the
 * server's JSON to the page as AccessTokenTask does.
 */
public class GetUserInfoTask extends AsyncTask<Void, Void, JSONObject> {

    private UZModuleContext mModuleContext;
    private String mAccessToken;
    private String mOpenId;
    private String mLang;

    public void initParams(UZModuleContext moduleContext, String accessToken, String openId, String lang) {
        mModuleContext = moduleContext;
        mAccessToken = accessToken;
        mOpenId = openId;
        mLang = lang;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // Builds e.g. <host>/sns/userinfo?access_token=T&openid=O&lang=L and encodes each value;
        // the host follows the uzWx.apiHost property.
        String url = Uri.parse(AccessTokenTask.apiHost()).buildUpon()
                .appendEncodedPath("sns/userinfo")
                .appendQueryParameter("access_token", mAccessToken)
                .appendQueryParameter("openid", mOpenId)
                .appendQueryParameter("lang", mLang)
                .build().toString();
        return AccessTokenTask.getJSON(url);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // Runs on the main thread; a null result becomes an error with code -1.
        AccessTokenTask.callBack(mModuleContext, json);
    }
}
