/*
 * Read/write view over a JSON argument object, with typed opt getters (some taking an explicit
 * default), nested views through optJSONContext and the underlying object through asJSONObject.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.bridge.JsBundle;

import org.json.JSONArray;
import org.json.JSONObject;

public interface JSONContext {

    JSONObject asJSONObject();

    String getUrl();

    boolean has(String key);

    boolean isNull(String key);

    int length();

    Object opt(String key);

    boolean optBoolean(String key);

    boolean optBoolean(String key, boolean defaultValue);

    double optDouble(String key);

    double optDouble(String key, double defaultValue);

    int optInt(String key);

    int optInt(String key, int defaultValue);

    JSONArray optJSONArray(String key);

    JsBundle optJSONBundle(String key);

    /**
     * Nested view for an object-valued key; UZModuleContext uses it to unwrap an "arg" member.
     */
    JSONContext optJSONContext(String key);

    JSONObject optJSONObject(String key);

    long optLong(String key);

    long optLong(String key, long defaultValue);

    String optString(String key);

    String optString(String key, String defaultValue);

    void set(String key, Object value);
}
