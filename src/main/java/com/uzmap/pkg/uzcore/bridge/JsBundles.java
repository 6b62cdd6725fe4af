/*
 * The public way to build a JsBundle, whose constructor is package-private.
 */
package com.uzmap.pkg.uzcore.bridge;

import org.json.JSONArray;

public final class JsBundles {

    public static JsBundle fromArray(JSONArray array) {
        return new JsBundle(array);
    }
}
