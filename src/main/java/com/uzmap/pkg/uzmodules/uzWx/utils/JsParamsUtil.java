/*
 * Reads the parameters of a script call for the WeChat share and login module, and turns them into
 * values that the platform SDK and the module use. Key and secret lookups first try the call's own
 * value, then fall back to entries under the wxPlus feature. String options for scene and share
 * type are mapped to SDK scene constants or to local share codes, with a default when a value is
 * missing or unknown. getBitmap loads an image from a path through UZUtility. Callers reach all of
 * this through the single instance returned by getInstance, which holds no other state.
 */
package com.uzmap.pkg.uzmodules.uzWx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.io.InputStream;

public class JsParamsUtil {

    /**
     * Created lazily by getInstance; it is the only state the class holds.
     */
    private static JsParamsUtil instance = null;

    /**
     * Codes returned by shareType; shareType only yields 0 to 4, never the two mini-program codes.
     */
    public static final int SHARE_TEXT = 0x00;
    public static final int SHARE_IMAGE = 0x01;
    public static final int SHARE_MUSIC = 0x02;
    public static final int SHARE_VIDEO = 0x03;
    public static final int SHARE_WEB_PAGE = 0x04;
    public static final int SHARE_MINI_PROGRAM = 0x05;
    public static final int LAUNCHMINI_MINI_PROGRAM = 0x06;

    public static JsParamsUtil getInstance() {
        if (instance == null) {
            instance = new JsParamsUtil();
        }
        return instance;
    }

    /**
     * A value counts as missing when TextUtils.isEmpty says so (null or ""). For example, if the
     * call passes "" and androidApiKey is empty, the apiKey feature value is returned, and it may
     * itself be empty.
     */
    public String apiKey(UZModuleContext moduleContext, UZModule module) {
        String param = moduleContext.optString("apiKey");
        if (TextUtils.isEmpty(param)) {
            param = module.getFeatureValue("wxPlus", "androidApiKey");
            if (TextUtils.isEmpty(param)) {
                param = module.getFeatureValue("wxPlus", "apiKey");
            }
        }
        return param;
    }

    /**
     * Uses the same fallback order as apiKey: first the call's value, then androidApiSecret, then
     * apiSecret.
     */
    public String apiSecret(UZModuleContext moduleContext, UZModule module) {
        String param = moduleContext.optString("apiSecret");
        if (
                TextUtils.isEmpty(param)) {
            param = module.getFeatureValue("wxPlus", "androidApiSecret");
            // 如果androidApiSecret为空那么读取apiSecret参数
            if (TextUtils.isEmpty(param)) {
                param = module.getFeatureValue("wxPlus", "apiSecret");
            }
        }
        return param;
    }

    public String code(UZModuleContext moduleContext) {
        return moduleContext.optString("code");
    }

    public String accessToken(UZModuleContext moduleContext) {
        return moduleContext.optString("accessToken");
    }

    /**
     * Reads the "dynamicToken" key of the call, not a key named refreshToken.
     */
    public String refreshToken(UZModuleContext moduleContext) {
        return moduleContext.optString("dynamicToken");
    }

    public String openId(UZModuleContext moduleContext) {
        return moduleContext.optString("openId");
    }

    /**
     * Falls back to "zh_CN" when the call gives no lang.
     */
    public String lang(UZModuleContext moduleContext) {
        return moduleContext.optString("lang", "zh_CN");
    }

    /**
     * The comparison is exact and case-sensitive, and a missing scene defaults to "timeline". Any
     * other string, such as "Session", also maps to WXSceneTimeline.
     */
    public int scene(UZModuleContext moduleContext) {
        String scene = moduleContext.optString("scene", "timeline");
        int index;
        // 0: session, 1: timeline, 2: favorite
        if (scene.equals("favorite")) {
            index = SendMessageToWX.Req.WXSceneFavorite;
        } else if (scene.equals("session")) {
            index = SendMessageToWX.Req.WXSceneSession;
        } else {
            index = SendMessageToWX.Req.WXSceneTimeline;
        }
        return index;
    }

    public int shareType(UZModuleContext moduleContext) {
        // Falls back to "text" when the call gives no type; unknown values such as "mini_program"
        // also end in SHARE_TEXT.
        String type = moduleContext.optString("type", "text");
        int index;
        if (type.equals("image")) {
            index = SHARE_IMAGE;
        } else if (type.equals("music")) {
            index = SHARE_MUSIC;
        } else if (type.equals("video")) {
            index = SHARE_VIDEO;
        } else if (type.equals("web_page")) {
            index = SHARE_WEB_PAGE;
        } else {
            index = SHARE_TEXT;
        }
        return index;
    }

    public String shareTitle(UZModuleContext moduleContext) {
        return moduleContext.optString("title");
    }

    public String shareText(UZModuleContext moduleContext) {
        return moduleContext.optString("text");
    }

    public String shareDescription(UZModuleContext moduleContext) {
        return moduleContext.optString("description");
    }

    public String shareThumb(UZModuleContext moduleContext) {
        return moduleContext.optString("thumb");
    }

    public String shareContentUrl(UZModuleContext moduleContext) {
        return moduleContext.optString("contentUrl");
    }

    public String musicDataUrl(UZModuleContext moduleContext) {
        return moduleContext.optString("musicDataUrl");
    }

    /**
     * Returns null when opening or decoding the stream throws IOException, or when BitmapFactory
     * cannot decode the data.
     */
    public Bitmap getBitmap(String src) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = UZUtility.guessInputStream(src);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closing after the try releases the stream whether or not decoding failed; a failed close
        // is only logged.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
