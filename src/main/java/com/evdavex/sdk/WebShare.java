/*
 * A static hub between WebViews and registered handlers. Debug handlers receive engine logs
 * through deliverLog. Path handlers are asked in turn by shouldInterceptRequest to serve
 * resources. Each WebView gets a tag of the form view[identity], which keys a table of resource
 * tags reported by the responses served to it, so handlers can tell what that view already loaded.
 * The other methods pass values through to the script, user agent, global data and config stores.
 */
package com.evdavex.sdk;

import android.os.Build;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evdavex.common.util.HandlerList;
import com.evdavex.common.util.MimeUtil;
import com.evdavex.common.util.ObjectUtil;
import com.evdavex.common.util.ScriptUtil;
import com.evdavex.core.util.StringUtil;
import com.evdavex.common.web.UserAgentUtil;
import com.uzmap.pkg.uzcore.store.ConfigStore;
import com.uzmap.pkg.uzcore.store.GlobalData;
import com.uzmap.pkg.uzcore.uzmodule.ThirdManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class WebShare {

    public static final String TAG_EXTENDS_BEGIN = "view[";
    public static final String TAG_EXTENDS_END = "]";

    public interface DebugHandler {
        public void onEngineLog(int level, String msg);
    }

    public interface PathHandler {
        RESResponse handle(RESRequest req);
    }

    private static final HandlerList<PathHandler> sPathHandlers = new HandlerList<>();

    /**
     * Maps a WebView tag from makeWebviewTag to the synchronized list of resource tags loaded in
     * that view. getResLoadeds creates entries lazily, and cleanResLoadeds empties a list but
     * leaves its key in the table.
     */
    private static final Hashtable<String, List<String>> sResLoadeds = new Hashtable<String, List<String>>();
    private static final HandlerList<DebugHandler> sDebugHandlers = new HandlerList<DebugHandler>();

    public static void addDebugHandler(DebugHandler handler) {
        sDebugHandlers.add(handler);
    }

    public static void addPathHandler(PathHandler handler) {
        sPathHandlers.add(handler);
    }

    public static void appendThirdJS(String tag, String code, boolean append) {
        // The prepared code is checked, not the raw input, so input that prepares to empty is
        // dropped.
        code = ScriptUtil.prepare(code);
        if (StringUtil.isEmpty(code)) {
			return;
		}
        ThirdManager.appendJS(tag, code, append);
    }

    public static void appendUserAgent(String ua) {
        if (ua == null) {
            return;
        }
        UserAgentUtil.append(ua);
    }

    public static final void cleanResLoadeds(WebView view) {
        String tag = makeWebviewTag(view);
        List<String> loadeds = sResLoadeds.get(tag);

        if (loadeds != null) {
            loadeds.clear();
        }
    }

    public static void deliverLog(int level, String msg) {
        for (DebugHandler eachHandler : sDebugHandlers) {
            eachHandler.onEngineLog(level, msg);
        }
    }

    /**
     * Strips the fragment, then the query, then one trailing slash, then keeps the text after the
     * last slash; e.g. "a/b/c.js?v=1#x" becomes "a/b/c.js?v=1", then "a/b/c.js", then "c.js". Each
     * check uses index > 0, so a '#', '?' or '/' at position 0 is kept.
     */
    public static final String getFileName(String path) {
        if (path == null) {
            return "";
        }

        int index = path.indexOf("#");
        if (index > 0) {
            path = path.substring(0, index);
        }

        index = path.indexOf("?");
        if (index > 0) {
            path = path.substring(0, index);
        }

        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        index = path.lastIndexOf('/');
        if (index > 0) {
            path = path.substring(index + 1);
        }

        return path;
    }

    public static Object getGlobalData(String key) {
        return GlobalData.get(key);
    }

    /**
     * Synchronized so that two callers for the same view cannot each create and put their own
     * list.
     */
    public static final synchronized List<String> getResLoadeds(WebView view) {
        String tag = makeWebviewTag(view);
        List<String> loadeds = sResLoadeds.get(tag);

        if (loadeds == null) {
            loadeds = Collections.synchronizedList(new ArrayList<String>());
            sResLoadeds.put(tag, loadeds);
        }

        return loadeds;
    }

    /**
     * Takes a ready-made tag, as produced by makeWebviewTag, rather than a WebView.
     */
    public static final boolean isResLoadeds(String tag, String resTag) {
        List<String> loadeds = sResLoadeds.get(tag);
        if (loadeds != null) {
            return loadeds.contains(resTag);
        }

        return false;
    }

    public static final RESRequest makeRESRequest(WebView view, String url, boolean isForMainFrame, boolean hasGesture, String method, Map<String, String> requestHeaders) {
        return new RESRequest(url, isForMainFrame, hasGesture, method, requestHeaders);
    }

    public static String makeWebviewTag(Object obj) {
        // Two references to the same object yield the same tag, which ties the loaded-resource
        // list to one WebView instance.
        return TAG_EXTENDS_BEGIN + ObjectUtil.identityOf(obj) + TAG_EXTENDS_END;
    }

    private static final synchronized void putResLoadeds(WebView view, RESResponse res) {
        List<String> loadeds = getResLoadeds(view);
        List<String> tags = res.getResTag();

        // A response with no tags leaves the view's list unchanged.
        if (tags == null || tags.isEmpty()) {
            return;
        }

        // Each tag is added at most once, so repeated responses do not grow the list.
        for (String eachTag : tags) {
            if (!loadeds.contains(eachTag)) {
				loadeds.add(eachTag);
			}
        }
    }

    public static final void removeDebugHandler(DebugHandler handler) {
        sDebugHandlers.remove(handler);
    }

    public static final void removePathHandler(PathHandler handler) {
        sPathHandlers.remove(handler);
    }

    /**
     * Drops the view prefix; e.g. "view[12]a.js" gives "a.js". Tags without the prefix come back
     * unchanged.
     */
    public static String revertTag(String tag) {
        return tag.startsWith(TAG_EXTENDS_BEGIN) ? tag.substring(tag.indexOf(TAG_EXTENDS_END) + 1) : tag;
    }

    public static String revertWebviewTag(String tag) {
    	// Keeps only the view prefix; e.g. "view[12]a.js" gives "view[12]".
    	return tag.startsWith(TAG_EXTENDS_BEGIN) ? tag.substring(0, tag.indexOf(TAG_EXTENDS_END) + 1) : tag;
    }

    public static void setGlobalData(String key, Object value) {
        GlobalData.put(key, value);
    }

    public static void setPublishHost(String host) {
        ConfigStore.getInstance().put("publish_host", host);
    }

    public static final WebResourceResponse shouldInterceptRequest(WebView view, RESRequest request) {
        if (sPathHandlers.isEmpty()) {
            return null;
        }

        // Handlers see the live list for this view, so isLoaded reflects tags recorded by earlier
        // responses.
        request.setLoadedResTag(getResLoadeds(view));

        // the first handler that supplies data answers the request
        for (PathHandler eachHandler : sPathHandlers) {
            RESResponse resp = eachHandler.handle(request);

            // A response without data falls through to the next handler. If no handler supplies
            // data, the method returns null.
            if (resp != null && resp.data != null) {
                String mime = resp.mimeType;

                // The MIME type falls back to one guessed from the URL, and then to
                // text/javascript.
                if (StringUtil.isEmpty(mime)) {
                    mime = MimeUtil.getMimeType(request.getUrl());
                    if (StringUtil.isEmpty(mime)) {
                        mime = "text/javascript";
                    }
                }

                // Encoding defaults to UTF-8 when the handler leaves it empty.
                String encoding = StringUtil.isEmpty(resp.encoding) ? "UTF-8"
                        : resp.encoding;
                WebResourceResponse response = new WebResourceResponse(mime, encoding, resp.data);

                // setStatusCodeAndReasonPhrase exists only from API 21, so older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    response.setStatusCodeAndReasonPhrase(HttpURLConnection.HTTP_OK, "OK");
                }

                // Tags are recorded only after a handler has actually supplied data.
                putResLoadeds(view, resp);

                return response;
            }
        }

        return null;
    }

}
