/*
 * A JSON array bundle built as a shallow copy of a JSONArray: elements are copied one by one, and
 * any nested arrays or objects stay shared with the source.
 */
package com.uzmap.pkg.uzcore.bridge;

import org.json.JSONArray;

/**
 * A JSON array argument handed to a module (JSONContext.optJSONBundle).
 */
public class JsBundle extends JSONArray {

    JsBundle(JSONArray source) {
        for (int i = 0; i < source.length(); i++) {
            put(source.opt(i));
        }
    }
}
