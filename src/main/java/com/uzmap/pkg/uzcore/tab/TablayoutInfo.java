/*
 * Parses tab layout JSON once and derives immutable flags from its top-level keys.
 */
package com.uzmap.pkg.uzcore.tab;

import org.json.JSONObject;

/**
 * Tab layout of the root window (navigation bar and tab bar), given as JSON. It is valid when it is
 * a JSON object with a "navigationBar" or "tabBar"; with a "url" it redirects to a page instead.
 */
public class TablayoutInfo {

    public final JSONObject json;
    public final String baseUrl;
    public final boolean valid;
    public final boolean redirect;

    public TablayoutInfo(String json, String baseUrl) {
        JSONObject obj = null;
        try {
            // Null or malformed text leaves obj null, so both valid and redirect are false.
            obj = new JSONObject(json);
        } catch (Exception ignored) {
        }
        this.json = obj;
        this.baseUrl = baseUrl;
        valid = obj != null && (obj.has("navigationBar") || obj.has("tabBar"));
        // Both flags can be true at once; for example, {"url":"a.html","tabBar":{}} is valid and
        // also redirects.
        redirect = obj != null && obj.has("url");
    }
}
