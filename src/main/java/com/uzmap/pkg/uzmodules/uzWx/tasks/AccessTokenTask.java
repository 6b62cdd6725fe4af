/*
 * Fetches or refreshes a WeChat access token on a background thread and delivers the parsed reply
 * to the page call on the main thread. Call one initParams overload, then execute. doInBackground
 * builds the URL from the fields set there, getJSON fetches it, and onPostExecute passes the
 * result to callBack. getJSON and callBack are static and shared with GetUserInfoTask, so both
 * tasks handle errors the same way.
 */
package com.uzmap.pkg.uzmodules.uzWx.tasks;

import android.net.Uri;
import android.os.AsyncTask;

import com.evdavex.common.util.ScriptUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks WeChat's sign-in server for an access token, by auth code (GET_TOKEN) or by refresh token
 * (REFRESH_TOKEN), and hands the server's JSON to the page. A reply with a non-zero errcode goes to
 * the error callback. The host is the setting uzWx.apiHost, api.weixin.qq.com by default.
 */
public class AccessTokenTask extends AsyncTask<Void, Void, JSONObject> {

    public static final String API_HOST = "https://api.weixin.qq.com";

    public enum AccessTokenType {
        GET_TOKEN, REFRESH_TOKEN
    }

    private UZModuleContext mModuleContext;
    private AccessTokenType mType;
    private String mAppId;
    private String mAppSecret;
    private String mCode;
    private String mRefreshToken;

    /**
     * Sets up a GET_TOKEN request and must run before execute, because doInBackground reads these
     * fields. The refresh overload leaves secret and code unset, and the refresh URL does not use
     * them.
     */
    public void initParams(UZModuleContext moduleContext, AccessTokenType type, String appId, String appSecret, String code) {
        mModuleContext = moduleContext;
        mType = type;
        mAppId = appId;
        mAppSecret = appSecret;
        mCode = code;
    }

    public void initParams(UZModuleContext moduleContext, AccessTokenType type, String appId, String refreshToken) {
        mModuleContext = moduleContext;
        mType = type;
        mAppId = appId;
        mRefreshToken = refreshToken;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        Uri.Builder builder = Uri.parse(apiHost()).buildUpon().appendQueryParameter("appid", mAppId);
        if (mType == AccessTokenType.GET_TOKEN) {
            builder.appendEncodedPath("sns/oauth2/access_token")
                    .appendQueryParameter("secret", mAppSecret)
                    .appendQueryParameter("code", mCode)
                    .appendQueryParameter("grant_type", "authorization_code");
        } else {
            builder.appendEncodedPath("sns/oauth2/refresh_token")
                    .appendQueryParameter("grant_type", "refresh_token")
                    .appendQueryParameter("refresh_token", mRefreshToken);
        }
        return getJSON(builder.build().toString());
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        callBack(mModuleContext, json);
    }

    public static String apiHost() {
        // Read on every request, so changing the property affects the next request without
        // rebuilding anything.
        return System.getProperty("uzWx.apiHost", API_HOST);
    }

    /**
     * GETs the url and parses the reply; a failed request or a reply that isn't JSON gives null.
     */
    public static JSONObject getJSON(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Reads the error stream when the status is 400 or more, so that a JSON error body
            // still reaches callBack.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            return new JSONObject(new String(ScriptUtil.readAll(in), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnects after every outcome, and only after the body has been read.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The server's JSON goes to success as it came. An errcode reply goes to error as the err
     * part; no reply at all gives err code -1.
     */
    public static void callBack(UZModuleContext moduleContext, JSONObject json) {
        try {
            JSONObject ret = new JSONObject();
            // A reply without errcode counts as 0 and succeeds. By contrast
            // {"errcode":1,"errmsg":"x"} fails and is passed whole as err, with {"status":false}
            // as ret.
            if (json != null && json.optInt("errcode", 0) == 0) {
                moduleContext.success(json, false);
                return;
            }
            ret.put("status", false);
            JSONObject err = json != null ? json : new JSONObject().put("code", -1);
            moduleContext.error(ret, err, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
