/*
 * Holds request parameters as a JSONObject plus its serialized text, built from a JSON string or a
 * URL query string. fromUrl and fromQuery split key=value pairs into an object and serialize it.
 * merge overlays another instance's keys and re-serializes, so raw tracks the merged object.
 * isEmpty, toJsonOrEmpty and toString read raw, not the object.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.evdavex.core.util.StringUtil;
import com.uzmap.pkg.uzcore.external.JsonParams;

import java.util.Iterator;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryParams {

    private JSONObject json;

    private String raw;

    public QueryParams() {
    }

    public QueryParams(String json) {
        this.raw = json;
        parseJson();
    }

    /**
     * Returns null when the URL has no '?'; otherwise everything after the first '?' is parsed, so
     * "a.html?x=1&y" yields the query "x=1&y".
     */
    public static final QueryParams fromUrl(String url) {
        int queryIdx = url.indexOf("?");
        if (queryIdx < 0) {
            return null;
        }
        return fromQuery(url.substring(queryIdx + 1));
    }

    private void mergeJson(JSONObject json) {
        if (json == null) {
            return;
        }
        if (this.json != null) {
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String k = it.next();
                Object v = json.opt(k);
                if (k != null) {
                    try {
                        // putOpt skips null values; otherwise incoming keys overwrite existing
                        // ones.
                        this.json.putOpt(k, v);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // With no object yet, the incoming one is adopted by reference, so later merges also
            // change that object.
            this.json = json;
        }
        raw = this.json.toString();
    }

    public static final QueryParams fromQuery(String query) {
        JSONObject json = parseQuery(query);
        QueryParams params = new QueryParams();
        params.json = json;
        params.raw = params.json.toString();
        return params;
    }

    private static JSONObject parseQuery(String query) {
        JsonParams json = new JsonParams();
        try {
            StringTokenizer st = new StringTokenizer(query, "&");
            while (st.hasMoreElements()) {
                String token = st.nextToken();
                if (token.length() > 0) {
                    int equalIdx = token.indexOf('=');
                    // A token without '=' is stored under the key "value": "x=1&y" gives x="1" and
                    // value="y"; only the first '=' splits, so "k=a=b" gives k="a=b".
                    if (equalIdx < 0) {
                        json.putValue("value", token);
                    } else {
                        json.putValue(token.substring(0, equalIdx), token.substring(equalIdx + 1));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json.toJson();
    }

    private final void parseJson() {
        if (StringUtil.isEmpty(raw)) {
            return;
        }
        // Malformed text leaves json null while raw keeps the text, so isEmpty stays false and a
        // later merge replaces raw with the merged object's text.
        try {
            json = new JSONObject(raw);
        } catch (Exception e) {
        }
    }

    public final void merge(QueryParams p) {
        if (p == null) {
            return;
        }
        mergeJson(p.json);
    }

    public final boolean isEmpty() {
        return StringUtil.isEmpty(raw);
    }

    public final String toJsonOrEmpty() {
        return !StringUtil.isEmpty(raw) ? raw : "{}";
    }

    @Override
    public String toString() {
        return raw;
    }
}
