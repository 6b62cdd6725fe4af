/*
 * Gives a page its "os" object; create ignores the context and returns a new instance that holds
 * no state.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsobject;

import android.content.Context;

/**
 * The page's "os" object.
 */
public class OsJsObject {

    private OsJsObject() {
    }

    public static OsJsObject create(Context context) {
        return new OsJsObject();
    }
}
