/*
 * Name-keyed map of GestureViews. put replaces any widget already stored under that name, and
 * contains scans the web view URL of every widget.
 */
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzcore.window.GestureView;

import java.util.LinkedHashMap;

/**
 * The widgets a PageManager laid over its pages, by name.
 */
final class PageHistory {

    private final LinkedHashMap<String, GestureView> widgets = new LinkedHashMap<String, GestureView>();

    void put(String name, GestureView view) {
        widgets.put(name, view);
    }

    /** A widget showing this page URL. */
    boolean contains(String url) {
        for (GestureView v : widgets.values()) {
            WebViewHost h = v.getWebView();
            // Linear scan; a null url or a widget without a web view never matches.
            if (h != null && url != null && url.equals(h.getUrl())) {
                return true;
            }
        }
        return false;
    }

    boolean containsName(String name) {
        return widgets.containsKey(name);
    }

    void clear() {
        widgets.clear();
    }
}
