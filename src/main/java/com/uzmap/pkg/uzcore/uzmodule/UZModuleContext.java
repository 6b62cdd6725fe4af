/*
 * Carries one module call from page script: its arguments, a callback id and the bridge used to
 * answer. The constructors unwrap the call object into callbackId and an argument view, to which
 * the typed getters delegate, falling back when there are no arguments. success, error and
 * interrupt build a script with ScriptBuilder for callbackId and pass it to evaluateScript, which
 * reaches the bridge only while callbackAble holds. The path helpers resolve a page-relative or
 * web path against the bridge's page URL or widget info.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.webkit.ValueCallback;

import com.evdavex.core.util.StringUtil;
import com.evdavex.log.LogConfig;
import com.uzmap.pkg.uzcore.ScreenInfo;
import com.uzmap.pkg.uzcore.ParsedUri;
import com.evdavex.common.text.UrlUtil;
import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.bridge.JsBundle;
import com.uzmap.pkg.uzcore.bridge.JsBundles;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzcore.script.ScriptBuilder;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.json.JSONParser;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext implements JSONContext {

    /**
     * Fallback page URL for makeAbsUrl, used only when there is no bridge.
     */
    private String baseUrl;

    /**
     * Id the page script gave for its callback; -1 when there is none, and any value not above
     * zero disables replies.
     */
    private int callbackId = -1;

    /**
     * Argument view; null when built without a call object, in which case the getters return their
     * fallbacks.
     */
    private JSONContext jsonContext;

    private JsBridge jsBridge;

    public UZModuleContext() {
        this(null);
    }

    public UZModuleContext(JSONContext json) {
        this(json, null);
    }

    public UZModuleContext(JSONContext json, JsBridge bridge) {
        this.jsBridge = bridge;
        if (json == null) {
            return;
        }
        // cbId is read from the outer object and the arguments from its "arg" member, or else from
        // the whole object: {"cbId":3,"arg":{"x":1}} gives callbackId 3 and optInt("x") 1.
        this.callbackId = json.optInt("cbId", -1);
        JSONContext arg = json.optJSONContext("arg");
        this.jsonContext = arg != null ? arg : json;
    }

    /**
     * A copy of another call's context: same arguments, callback and bridge.
     */
    public UZModuleContext(UZModuleContext src) {
        if (src == null) {
            return;
        }
        this.baseUrl = src.baseUrl;
        this.callbackId = src.callbackId;
        this.jsonContext = src.jsonContext;
        this.jsBridge = src.jsBridge;
    }

    /**
     * An empty or null string gives no arguments and callbackId -1.
     */
    public UZModuleContext(String json, JsBridge bridge) {
        this(parse(json), bridge);
    }

    public static int dipToPix(int dip) {
        return ScreenInfo.dpToPx(dip);
    }

    protected final static JSONContext parse(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        return JSONParser.parse(json);
    }

    public static int pixToDip(int pix) {
        return ScreenInfo.pxToDp(pix);
    }

    private boolean useAble() {
        return jsBridge != null && !jsBridge.isDestroyed();
    }

    @Override
    public JSONObject asJSONObject() {
        return jsonContext != null ? jsonContext.asJSONObject() : null;
    }

    /**
     * Returns the "sync" argument, false when there are no arguments.
     */
    public final boolean async() {
        return jsonContext != null ? jsonContext.optBoolean("sync") : false;
    }

    /**
     * Replies need a positive callback id and a live bridge; a context made without a call object
     * never qualifies.
     */
    public boolean callbackAble() {
        return callbackId > 0 && useAble();
    }

    public final boolean empty() {
        return length() == 0;
    }

    public final void error(JSONObject data) {
        error(null, data, true);
    }

    /**
     * data and err go to ScriptBuilder with callbackId; delete is passed along, and the
     * one-argument form passes true.
     */
    public final void error(JSONObject data, JSONObject err, boolean delete) {
        evaluateScript(ScriptBuilder.buildError(data, err, callbackId, delete));
    }

    public final void error(JSONObject err, boolean delete) {
        error(null, err, delete);
    }

    protected void evaluateScript(String script) {
        evaluateScript(script, null);
    }

    /**
     * When replies are not possible the script is dropped; it is only logged, and only when
     * LogConfig.enabled is set.
     */
    protected void evaluateScript(String script, ValueCallback callback) {
        if (callbackAble()) {
            jsBridge.evaluateScript(script, callback);
        } else if (LogConfig.enabled) {
            StringBuilder sb = new StringBuilder();
            sb.append("ModuleContext callback is unable: ");
            sb.append("useAble=").append(useAble());
            sb.append(", callbackId=").append(callbackId);
            sb.append(", ").append(script);
            LogConfig.debug(sb.toString());
        }
    }

    public final JSONObject get() {
        return asJSONObject();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public final Context getContext() {
        return jsBridge != null ? jsBridge.getContext() : null;
    }

    public final JSONContext getJSONContext() {
        return jsonContext;
    }

    public final JsBridge getJsBridge() {
        return jsBridge;
    }

    /**
     * Always null here; the page URL comes from the bridge in makeAbsUrl.
     */
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public final boolean has(String key) {
        return jsonContext != null ? jsonContext.has(key) : false;
    }

    public final void interrupt() {
        evaluateScript(ScriptBuilder.buildInterrupt(this.callbackId));
    }

    @Override
    public final boolean isNull(String key) {
        // With no arguments every key counts as null.
        return jsonContext != null ? jsonContext.isNull(key) : true;
    }

    @Override
    public int length() {
        return jsonContext != null ? jsonContext.length() : 0;
    }

    /**
     * The bridge URL is used whenever a bridge is set, even a destroyed one, and baseUrl is then
     * ignored; if that URL is null the path comes back unchanged.
     */
    public String makeAbsUrl(String realPath) {
        String url = null;
        if (jsBridge != null) {
            url = jsBridge.getUrl();
        } else {
            url = baseUrl;
        }
        return url == null ? realPath : UrlUtil.makeAbsolute(url, realPath);
    }

    /**
     * Widget info is looked up only while the bridge is usable, so a dead bridge leaves web URLs
     * unmapped.
     */
    public String makeRealPath(String path) {
        UZWidgetInfo widgetInfo = null;
        if (useAble()) {
            PageConfig pageConfig = jsBridge.getPageConfig();
            if (pageConfig != null) {
                widgetInfo = pageConfig.getWidgetInfo();
            }
        }
        return makeRealPath(path, widgetInfo);
    }

    /**
     * Cached URLs pass through, non-web paths are resolved against the page URL, and web URLs are
     * mapped through widget info only when it is present.
     */
    public String makeRealPath(String path, UZWidgetInfo widgetInfo) {
        if (ParsedUri.isCachedUrl(path)) {
            return path;
        }
        if (!ParsedUri.isWebUrl(path)) {
            return makeAbsUrl(path);
        }
        if (widgetInfo == null) {
            return path;
        }
        return UrlUtil.toRealPath(path, widgetInfo);
    }

    @Override
    public Object opt(String key) {
        return optObject(key);
    }

    /**
     * T is not checked here, so a mismatched element type fails only when an element is read.
     */
    public final <T>List<T> optArray(String key) {
        JSONArray array = optJSONArray(key);
        return array != null ? JsonParams.toList(array) : null;
    }

    @Override
    public final boolean optBoolean(String key) {
        return jsonContext != null ? jsonContext.optBoolean(key) : false;
    }

    @Override
    public final boolean optBoolean(String key, boolean defaultValue) {
        return jsonContext != null ? jsonContext.optBoolean(key, defaultValue) : defaultValue;
    }

    @Override
    public final double optDouble(String key) {
        // NaN, not zero, is the fallback when there are no arguments.
        return jsonContext != null ? jsonContext.optDouble(key) : Double.NaN;
    }

    @Override
    public final double optDouble(String key, double defaultValue) {
        return jsonContext != null ? jsonContext.optDouble(key, defaultValue) : defaultValue;
    }

    @Override
    public final int optInt(String key) {
        return jsonContext != null ? jsonContext.optInt(key) : 0;
    }

    @Override
    public final int optInt(String key, int defaultValue) {
        return jsonContext != null ? jsonContext.optInt(key, defaultValue) : defaultValue;
    }

    @Override
    public final JSONArray optJSONArray(String key) {
        return jsonContext != null ? jsonContext.optJSONArray(key) : null;
    }

    @Override
    public final JsBundle optJSONBundle(String key) {
        // Bundles are built only from array values; a null from optJSONArray gives null.
        JSONArray array = optJSONArray(key);
        return array != null ? JsBundles.fromArray(array) : null;
    }

    @Override
    public JSONContext optJSONContext(String key) {
        return jsonContext != null ? jsonContext.optJSONContext(key) : null;
    }

    @Override
    public final JSONObject optJSONObject(String key) {
        return jsonContext != null ? jsonContext.optJSONObject(key) : null;
    }

    @Override
    public final long optLong(String key) {
        return jsonContext != null ? jsonContext.optLong(key) : 0;
    }

    @Override
    public final long optLong(String key, long defaultValue) {
        return jsonContext != null ? jsonContext.optLong(key, defaultValue) : defaultValue;
    }

    public final Object optObject(String key) {
        return jsonContext != null ? jsonContext.opt(key) : null;
    }

    @Override
    public final String optString(String key) {
        return jsonContext != null ? jsonContext.optString(key) : "";
    }

    @Override
    public final String optString(String key, String defaultValue) {
        return jsonContext != null ? jsonContext.optString(key, defaultValue) : defaultValue;
    }

    @Override
    public final void set(String key, Object value) {
        // Writes are dropped when there are no arguments.
        if (jsonContext != null) {
            jsonContext.set(key, value);
        }
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Replacing the bridge changes where replies go and what makeAbsUrl resolves against.
     */
    public final void setJsBridge(JsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    /**
     * Sends a prebuilt JSON string; delete and monitor go to ScriptBuilder unchanged.
     */
    public final void success(String json, boolean delete, boolean monitor) {
        evaluateScript(ScriptBuilder.buildSuccess(json, callbackId, delete, monitor));
    }

    /**
     * Defaults delete to true.
     */
    public final void success(JSONObject ret) {
        success(ret, true);
    }

    public final void success(JSONObject ret, boolean delete) {
        evaluateScript(ScriptBuilder.buildSuccess(ret, callbackId, delete));
    }

    @Override
    public String toString() {
        return jsonContext != null ? jsonContext.toString() : super.toString();
    }
}
