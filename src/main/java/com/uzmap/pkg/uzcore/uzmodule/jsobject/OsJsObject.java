package com.uzmap.pkg.uzcore.uzmodule.jsobject;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

/**
 * The page's "os" object: what system it runs on.
 */
public class OsJsObject {

    private OsJsObject() {
    }

    public static OsJsObject create(Context context) {
        return new OsJsObject();
    }

    @JavascriptInterface
    public String systemType() {
        return "android";
    }

    @JavascriptInterface
    public String systemVersion() {
        return Build.VERSION.RELEASE;
    }
}
