/*
 * Builds a widget's config by parsing config.xml with the DOM parser: the widget element's id and
 * version, the first name and content elements, every preference, and every feature with its
 * params. The load methods differ only in where the file lives, and then set smode; create and
 * findByUrl derive page configs from the running widget by copying its settings and changing the
 * URL and name. Loaders return null on any read or parse failure, so callers must check. Only
 * configs parsed from a file hold a Document, and init relies on that to set loaded.
 */
package com.uzmap.pkg.uzcore.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.evdavex.common.text.UrlUtil;
import com.evdavex.common.util.ScriptUtil;
import com.evdavex.service.update.UpdateManager;
import com.evdavex.util.io.FileHelper;
import com.uzmap.pkg.uzapp.AppConfig;
import com.uzmap.pkg.uzcore.SuperWebview;
import com.uzmap.pkg.uzcore.TransitionParams;
import com.uzmap.pkg.uzcore.tab.TablayoutInfo;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.QueryParams;
import com.uzmap.pkg.uzcore.uzmodule.params.CallbackEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.JsCallback;
import com.uzmap.pkg.uzcore.widget.PageCallback;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The config of a widget (an app package: config.xml plus its pages) and of a page opened from it.
 * Loaders read config.xml from the widget root: assets/widget/ for the main widget, the update
 * folder for an installed update, the storage folder for a loader widget.
 */
public class PageConfig {

    public static final String CONFIG_FILE = "config.xml";
    /**
     * Ends with "/", so appending CONFIG_FILE and the prefix test in containsUrl both work on it.
     */
    public static final String ASSETS_ROOT = "file:///android_asset/widget/";

    public String appId;
    public String name;
    /**
     * Becomes the name of the root window event in getDefaultEvent.
     */
    public String windowName = "root";
    public String version;
    public boolean debug;
    public boolean smode;
    public boolean loaded;
    /**
     * reportEnabled and defaultVScroll start out true and the other flags false; a preference
     * switches a flag on only with the exact value "true".
     */
    public boolean reportEnabled = true;
    public boolean needsTransUrl;
    public boolean engineRequired;
    public boolean defaultHScroll;
    public boolean defaultVScroll = true;
    public boolean defaultOverscroll;
    public boolean defaultBounce;
    public String defaultBackgroundUrl;
    public QueryParams queryParams;
    public PageCallback pageCallback;
    /** Told when this page is closed, for a page opened with a callback. */
    public JsCallback successCallback;

    /**
     * A full URL: the widget root plus the content src, or a URL set directly by create, fromUrl
     * or setUrl.
     */
    private String startUrl;
    private String widgetRoot;
    private String frameName;
    /**
     * The raw "engine" preference, compared only with "override" and "required".
     */
    private String engine;
    /**
     * The raw "transition" preference; only "none" changes the default transition.
     */
    private String transition;
    /**
     * Set only in parse, so it is null for pages made by create or fromUrl.
     */
    private Document document;
    private TablayoutInfo tablayoutInfo;
    /**
     * Maps a feature name to its param map; copyFrom shares this map by reference with derived
     * pages.
     */
    private Map<String, Map<String, String>> features = new HashMap<>();

    /**
     * The main widget from the app's assets, or from storage when the core does not run from
     * assets. Null when its config.xml can't be read.
     */
    public static PageConfig loadMainPage(boolean smode) {
        // The static fromAssets switch chooses the source; in storage, the main widget lives in a
        // folder named "main".
        PageConfig page = SuperWebview.fromAssets ? fromAssets(ASSETS_ROOT)
                : fromFolder(new File(FileHelper.getWidgetDir(), "main"));
        // smode is set only on a config that loaded; on failure the caller gets null.
        if (page != null) {
            page.smode = smode;
        }
        return page;
    }

    /**
     * A loader's widget, kept in storage under its app id.
     */
    public static PageConfig loadWidgetPage(String appId, boolean smode) {
        // The app id is used directly as the folder name under the widget folder.
        PageConfig page = fromFolder(new File(FileHelper.getWidgetDir(), appId));
        if (page != null) {
            page.smode = smode;
        }
        return page;
    }

    /**
     * The full widget an installed smart update left in the update folder.
     */
    public static PageConfig loadUpdatedPage(boolean smode) {
        // The update's widget sits in a "widget" folder inside the update folder.
        PageConfig page = fromFolder(new File(UpdateManager.getUpdateDir(), "widget"));
        if (page != null) {
            page.smode = smode;
        }
        return page;
    }

    /**
     * A page of the current widget: the widget's settings with another start URL and name.
     */
    public static PageConfig create(String url, String name) {
        PageConfig page = new PageConfig();
        // When no core or widget is available, the page keeps only its URL and name, and every
        // other field keeps its default.
        PageConfig main = currentMain();
        if (main != null) {
            // name, startUrl, engine, document, tablayoutInfo and loaded are not copied, so a
            // created page reports false from isEngineOverride and isEngineRequired.
            page.copyFrom(main);
        }
        page.startUrl = url;
        page.name = name;
        return page;
    }

    /**
     * A bare page of this app for a URL, with no widget behind it (e.g. a message page).
     */
    public static PageConfig fromUrl(String url) {
        PageConfig page = new PageConfig();
        // With no widget root, containsUrl is always false for this page.
        page.appId = AppConfig.getAppId();
        page.startUrl = url;
        return page;
    }

    /**
     * The current widget's config when the URL lies in that widget, else null.
     */
    public static PageConfig findByUrl(String url) {
        PageConfig main = currentMain();
        if (main == null || url == null || !main.containsUrl(url)) {
            return null;
        }
        return create(url, null);
    }

    private static PageConfig currentMain() {
        try {
            SuperWebview core = SuperWebview.getInstance();
            // Prefers the page now running, and falls back to the main page when there is none.
            return core.getCurrentPage() != null ? core.getCurrentPage() : core.getMainPage();
        } catch (IllegalAccessError e) {
            return null;
        }
    }

    private static PageConfig fromAssets(String root) {
        InputStream in = null;
        try {
            Context context = SuperWebview.getInstance().getContext();
            String path = root.substring("file:///android_asset/".length()) + CONFIG_FILE;
            in = context.getAssets().open(path);
            return parse(in, root);
        } catch (Exception e) {
            return null;
        } finally {
            ScriptUtil.closeQuietly(in);
        }
    }

    private static PageConfig fromFolder(File dir) {
        File file = new File(dir, CONFIG_FILE);
        // A missing config.xml is reported as null without opening anything.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return parse(in, "file://" + dir.getAbsolutePath() + "/");
        } catch (Exception e) {
            return null;
        } finally {
            ScriptUtil.closeQuietly(in);
        }
    }

    static PageConfig parse(InputStream in, String root) throws Exception {
        // getElementsByTagName, used below, searches all descendants, so a matching element nested
        // anywhere under the widget counts, taken in document order.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        Element widget = doc.getDocumentElement();
        PageConfig page = new PageConfig();
        page.document = doc;
        page.widgetRoot = root;
        // DOM getAttribute returns empty text for a missing attribute, so appId and version are
        // never null after parsing.
        page.appId = widget.getAttribute("id");
        page.version = widget.getAttribute("version");
        page.name = text(widget, "name");
        NodeList content = widget.getElementsByTagName("content");
        // With no content element or an empty src, the start page is root + "index.html".
        String src = content.getLength() > 0 ? ((Element) content.item(0)).getAttribute("src") : "";
        page.startUrl = root + (src.isEmpty() ? "index.html" : src);
        NodeList prefs = widget.getElementsByTagName("preference");
        for (int i = 0; i < prefs.getLength(); i++) {
            Element p = (Element) prefs.item(i);
            // Preferences are applied in document order, so a repeated name takes its last value.
            page.setPreference(p.getAttribute("name"), p.getAttribute("value"));
        }
        NodeList features = widget.getElementsByTagName("feature");
        for (int i = 0; i < features.getLength(); i++) {
            Element f = (Element) features.item(i);
            Map<String, String> params = new HashMap<>();
            NodeList list = f.getElementsByTagName("param");
            for (int j = 0; j < list.getLength(); j++) {
                Element p = (Element) list.item(j);
                // A repeated param name inside one feature keeps its last value.
                params.put(p.getAttribute("name"), p.getAttribute("value"));
            }
            // A repeated feature name replaces the earlier feature's whole param map.
            page.features.put(f.getAttribute("name"), params);
        }
        return page;
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        // The first matching element's text, trimmed, or null when there is none.
        return list.getLength() > 0 ? list.item(0).getTextContent().trim() : null;
    }

    private void setPreference(String key, String value) {
        // Only the exact text "true" is on; "True", "1" or empty text all turn the flag off.
        boolean on = "true".equals(value);
        // A preference with no name attribute arrives as empty text and falls to the default case,
        // so it is ignored.
        switch (key) {
            case "debug": debug = on; break;
            case "statistical": reportEnabled = on; break;
            case "hScrollBarEnabled": defaultHScroll = on; break;
            case "vScrollBarEnabled": defaultVScroll = on; break;
            case "bounce": defaultBounce = on; break;
            case "overscroll": defaultOverscroll = on; break;
            // Kept as given; getDefaultBackground uses it only when it starts with "#".
            case "windowBackground": defaultBackgroundUrl = value; break;
            case "transition": transition = value; break;
            case "engine": engine = value; break;
            default: break;
        }
    }

    private void copyFrom(PageConfig o) {
        appId = o.appId;
        version = o.version;
        debug = o.debug;
        smode = o.smode;
        reportEnabled = o.reportEnabled;
        defaultHScroll = o.defaultHScroll;
        defaultVScroll = o.defaultVScroll;
        defaultOverscroll = o.defaultOverscroll;
        defaultBounce = o.defaultBounce;
        defaultBackgroundUrl = o.defaultBackgroundUrl;
        widgetRoot = o.widgetRoot;
        transition = o.transition;
        // The same map object is shared, so a change through any derived page shows in all of
        // them.
        features = o.features;
    }

    /**
     * Marks the page loaded once the core has resolved it for this context.
     */
    public void init(Context context) {
        // loaded is true only for a config that came from parse and still holds its document; the
        // context is not read.
        loaded = document != null;
    }

    public Document getDocument() {
        return document;
    }

    public void setUrl(String url) {
        startUrl = url;
    }

    public String getStartUrl() {
        return startUrl;
    }

    /**
     * The start URL without its query or fragment.
     */
    public String getBaseUrl() {
        // A data: URL is returned whole, since its payload may contain "?" or "#".
        return startUrl == null || startUrl.startsWith("data:") ? startUrl : UrlUtil.toPath(startUrl);
    }

    public boolean containsUrl(String url) {
        // A plain prefix test; the trailing "/" of the root keeps ".../widget/mainx/a.html" from
        // matching the root ".../widget/main/".
        return widgetRoot != null && url != null && url.startsWith(widgetRoot);
    }

    public String getFrameName() {
        return frameName;
    }

    public String getPageName() {
        return name;
    }

    public boolean isEngineOverride() {
        // Matches the exact text only; a parsed config with no engine preference leaves engine
        // null, so the answer is false.
        return "override".equals(engine);
    }

    public boolean isEngineRequired() {
        return "required".equals(engine);
    }

    public String describe() {
        return "page[" + appId + ", " + name + ", " + startUrl + "]";
    }

    public void setTablayoutInfo(TablayoutInfo info) {
        tablayoutInfo = info;
    }

    public TablayoutInfo getTablayoutInfo() {
        return tablayoutInfo;
    }

    /**
     * The root window: named "root", loading the start URL, in tab mode with tab layout info.
     */
    public CallbackEvent getDefaultEvent() {
        CallbackEvent event = new CallbackEvent();
        event.name = windowName;
        event.url = getStartUrl();
        // The root window is in tab mode only when tab layout info has been set.
        event.tabMode = tablayoutInfo != null;
        return event;
    }

    /**
     * A "#rrggbb" window background, else white.
     */
    public Drawable getDefaultBackground() {
        int color = Color.WHITE;
        try {
            // Values that don't start with "#", such as an image path, keep white.
            if (defaultBackgroundUrl != null && defaultBackgroundUrl.startsWith("#")) {
                // Color.parseColor takes "#rrggbb" or "#aarrggbb"; a bad value such as "#12"
                // throws, and the colour stays white.
                color = Color.parseColor(defaultBackgroundUrl);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return new ColorDrawable(color);
    }

    public TransitionParams getDefaultTransition() {
        // Only the exact text "none" gives forBack; any other value, null included, gives
        // forForward.
        return "none".equals(transition) ? TransitionParams.forBack() : TransitionParams.forForward();
    }

    /**
     * The widget defaults that side views of a window use.
     */
    public PageConfig getDefaultConfig() {
        // Returns this object itself, not a copy, so changes made by callers change this config.
        return this;
    }

    public UZWidgetInfo getWidgetInfo() {
        // A new info object is built on every call from the current app id and root.
        return new UZWidgetInfo(appId, widgetRoot);
    }

    public AppInfo getAppInfo() {
        return new AppInfo(appId, name, version, widgetRoot);
    }

    /**
     * A param of a feature in config.xml, null when it has none.
     */
    public String getFeatureValue(String feature, String key) {
        // Gives null for an unknown feature or a missing param; features itself is never null.
        Map<String, String> params = features.get(feature);
        return params != null ? params.get(key) : null;
    }

    @Override
    public String toString() {
        return describe();
    }
}
