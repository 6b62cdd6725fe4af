/*
 * Collects named values and turns them into an org.json object or a JSON string, next to static
 * helpers that convert JSONObject and JSONArray input into headers, string arrays and lists. The
 * put methods return this for chaining. The typed ones ignore null names, and numbers that are NaN
 * or infinite are dropped because JSON cannot represent them. toJson, toModule and toString all
 * read the same map.
 */
package com.uzmap.pkg.uzcore.external;

import com.evdavex.core.util.StringList;
import com.evdavex.core.util.StringUtil;
import com.uzmap.pkg.intent.HeaderMap;
import com.uzmap.pkg.uzcore.json.JSONContextImpl;
import com.uzmap.pkg.uzcore.uzmodule.JSONContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class JsonParams {

    static final String[] EMPTY = new String[0];

    /**
     * LinkedHashMap keeps insertion order, and toString writes the keys in that order.
     */
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

    /**
     * Returns null, not an empty map, for a null or empty object; entries with empty keys are
     * dropped and each value is stored in its string form.
     */
    public static HeaderMap fromJsonObject(JSONObject obj) {
        if (obj == null || obj.length() == 0) return null;
        HeaderMap result = new HeaderMap();
        for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = obj.optString(key);
            if (StringUtil.isEmpty(key)) continue;
            if (value == null) value = "";
            result.putHeader(key, value);
        }
        return result;
    }

    /**
     * Returns null on any parse error or when the top-level value is not an object, e.g. "[1,2]"
     * or "42".
     */
    public static JSONObject parseJsonObject(String source) {
        try {
            Object result = new JSONTokener(source).nextValue();
            if (result instanceof JSONObject) {
                return (JSONObject) result;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static JSONObject fromMap(Map map) {
        return new JSONObject(map);
    }

    private boolean isFiniteNumber(double d) {
        return !Double.isInfinite(d) && !Double.isNaN(d);
    }

    /**
     * Null and empty entries are dropped, so ["a", "", "b"] gives {"a", "b"}; a null array gives
     * the shared EMPTY instance.
     */
    public static final String[] toStringArray(JSONArray sources) {
        if (sources == null) return EMPTY;
        final int length = sources.length();
        StringList list = new StringList(length);
        for (int i = 0; i < length; ++i) {
            final String string = sources.optString(i, null);
            if (!StringUtil.isEmpty(string)) {
                list.add(string);
            }
        }
        return list.toArray();
    }

    public static final String[] toFilteredStringArray(JSONArray sources, StringUtil.Filter filter) {
        if (sources == null) return EMPTY;
        final int length = sources.length();
        StringList list = new StringList(length);
        for (int i = 0; i < length; ++i) {
            String valueToPut = sources.optString(i, null);
            // Emptiness is checked before the filter and again after it, so a filter can drop a
            // value by returning null or an empty string.
            if (StringUtil.isEmpty(valueToPut)) continue;

            if (filter != null) {
                valueToPut = filter.apply(valueToPut);
            }

            if (!StringUtil.isEmpty(valueToPut)) {
                list.add(valueToPut);
            }
        }
        return list.toArray();
    }

    /**
     * Unlike the string helpers, this returns null for a null array; the cast is unchecked, so a
     * wrong T only fails where an element is later used.
     */
    public static final <T> java.util.List<T> toList(JSONArray sources) {
        if (sources == null) return null;
        final int length = sources.length();
        java.util.List<T> retValue = new ArrayList<T>(length);
        for (int i = 0; i < length; ++i) {
            T result = (T) sources.opt(i);
            retValue.add(result);
        }
        return retValue;
    }

    public JsonParams putDouble(String name, double value) {
        if (name == null) return this;
        // A non-finite value is dropped silently, and any earlier value under name stays in place.
        if (!isFiniteNumber(value)) return this;
        this.values.put(name, value);
        return this;
    }

    public JsonParams putInt(String name, int value) {
        if (name == null) return this;
        values.put(name, value);
        return this;
    }

    public JsonParams putLong(String name, long value) {
        if (name == null) return this;
        values.put(name, value);
        return this;
    }

    public JsonParams putJsonParams(String name, JsonParams value) {
        if (name == null || value == null) return this;
        // Stores the other instance's map itself rather than a copy, so later puts on value still
        // appear when this object is serialised.
        return putValue(name, value.values);
    }

    public JsonParams putValue(String name, Object value) {
        // A null value removes the key instead of storing null, so putValue(name, null) clears an
        // earlier entry.
        if (value == null) {
            this.values.remove(name);
            return this;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (!isFiniteNumber(number.doubleValue())) {
                return this;
            }
        }
        this.values.put(name, value);
        return this;
    }

    public JsonParams putBoolean(String name, boolean value) {
        if (name == null) return this;
        this.values.put(name, value);
        return this;
    }

    public JSONObject toJson() {
        return JsonParams.fromMap(this.values);
    }

    /**
     * Unlike putValue, a null value here leaves any existing entry untouched.
     */
    public JsonParams putIfNotNull(String name, Object value) {
        if (name == null || value == null) {
            return this;
        }
        return this.putValue(name, value);
    }

    public JSONContext toModule() {
        return new JSONContextImpl(JsonParams.fromMap(this.values));
    }

    @Override
    public String toString() {
        try {
            JSONStringer json = new JSONStringer();
            json.object();
            for (Map.Entry<String, Object> e : this.values.entrySet()) {
                // JSONObject.wrap turns maps, collections and arrays into their JSON forms before
                // they are written.
                json.key(e.getKey()).value(JSONObject.wrap(e.getValue()));
            }
            json.endObject();
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

}
