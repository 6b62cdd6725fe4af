/*
 * Resolves the pay module's API key and secret. Each method takes the script call's value and,
 * when that is null or empty, falls back to the entry of the same name under the wxPayPlus
 * feature. The lazily created singleton holds no other state.
 */
package com.uzmap.pkg.uzmodules.uzWxPay;

import android.text.TextUtils;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class JsParamsUtil {

    private static JsParamsUtil instance = null;

    public static JsParamsUtil getInstance() {
        if (instance == null) {
            instance = new JsParamsUtil();
        }
        return instance;
    }

    public String apiKey(UZModuleContext moduleContext, UZModule module) {
        String param = moduleContext.optString("apiKey");
        if (TextUtils.isEmpty(param)) {
            param = module.getFeatureValue("wxPayPlus", "apiKey");
        }
        return param;
    }

    public String apiSecret(UZModuleContext moduleContext, UZModule module) {
        String param = moduleContext.optString("apiSecret");
        if (TextUtils.isEmpty(param)) {
            param = module.getFeatureValue("wxPayPlus", "apiSecret");
        }
        return param;
    }
}
