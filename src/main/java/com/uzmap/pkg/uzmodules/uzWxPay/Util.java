/*
 * Holds the pay module's network helper, an XML POST that blocks until the reply arrives. Before
 * sending, the pay host in the given URL can be redirected through a system property.
 */
package com.uzmap.pkg.uzmodules.uzWxPay;

import com.evdavex.common.util.ScriptUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP helper for the pay calls. The pay host is the setting uzWxPay.apiHost, the host that
 * GetOrderIdTask names by default.
 */
public class Util {

    public static final String PAY_HOST = "https://api.mch.weixin.qq.com";

    /**
     * POSTs the XML body and returns the reply text, or null when the request fails.
     */
    public static String postXML(String url, String body) {
        url = url.replace(PAY_HOST, System.getProperty("uzWxPay.apiHost", PAY_HOST));
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            // The body must be fully written and the stream closed before getResponseCode, which
            // sends the request and waits for the reply.
            os.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            return in != null ? new String(ScriptUtil.readAll(in), "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
