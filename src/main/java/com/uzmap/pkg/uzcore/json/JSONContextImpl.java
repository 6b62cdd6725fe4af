/*
 * A JSONContext that hands every lookup to one JSONObject, with org.json's defaults for a missing
 * key: optString gives empty text, optInt and optLong give 0, optDouble gives NaN and optBoolean
 * gives false. Nested objects are wrapped over the same data on each call, while nested arrays
 * come back as copies.
 */
package com.uzmap.pkg.uzcore.json;

import com.uzmap.pkg.uzcore.bridge.JsBundle;
import com.uzmap.pkg.uzcore.bridge.JsBundles;
import com.uzmap.pkg.uzcore.uzmodule.JSONContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONContext over one JSONObject. It has no page URL.
 */
public class JSONContextImpl implements JSONContext {

    private final JSONObject json;

    public JSONContextImpl(JSONObject json) {
        // Null becomes an empty object, so no lookup fails on a missing source; a source that is
        // given is not copied, and set writes into it.
        this.json = json != null ? json : new JSONObject();
    }

    @Override
    public JSONObject asJSONObject() {
        return json;
    }

    @Override
    public String getUrl() {
        // Always null, because this context holds no page.
        return null;
    }

    @Override
    public boolean has(String key) {
        return json.has(key);
    }

    @Override
    public boolean isNull(String key) {
        return json.isNull(key);
    }

    @Override
    public int length() {
        return json.length();
    }

    @Override
    public Object opt(String key) {
        return json.opt(key);
    }

    @Override
    public boolean optBoolean(String key) {
        return json.optBoolean(key);
    }

    @Override
    public boolean optBoolean(String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    @Override
    public double optDouble(String key) {
        return json.optDouble(key);
    }

    @Override
    public double optDouble(String key, double defaultValue) {
        return json.optDouble(key, defaultValue);
    }

    @Override
    public int optInt(String key) {
        return json.optInt(key);
    }

    @Override
    public int optInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    @Override
    public JSONArray optJSONArray(String key) {
        return json.optJSONArray(key);
    }

    @Override
    public JsBundle optJSONBundle(String key) {
        JSONArray array = json.optJSONArray(key);
        // The bundle is a copy, so changes to it never reach this context's data.
        return array != null ? JsBundles.fromArray(array) : null;
    }

    @Override
    public JSONContext optJSONContext(String key) {
        JSONObject obj = json.optJSONObject(key);
        // The child context wraps the same nested object, so set on the child changes this
        // context's data too.
        return obj != null ? new JSONContextImpl(obj) : null;
    }

    @Override
    public JSONObject optJSONObject(String key) {
        return json.optJSONObject(key);
    }

    @Override
    public long optLong(String key) {
        return json.optLong(key);
    }

    @Override
    public long optLong(String key, long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    @Override
    public String optString(String key) {
        return json.optString(key);
    }

    @Override
    public String optString(String key, String defaultValue) {
        return json.optString(key, defaultValue);
    }

    @Override
    public void set(String key, Object value) {
        // JSONObject.put removes the key when the value is null, and throws for a non-finite
        // number such as NaN.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // On failure the error is only printed, and the key keeps its earlier value.
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
