/*
 * Stateless helpers: resolveUrl maps a URL against the widget of the page JsBridge reports as
 * current, and suffixOf cuts out the query and fragment.
 */
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzkit.UZUtility;

/**
 * URLs a host app hands to the embeddable view: widget URLs to real ones, and the part after the
 * path.
 */
public final class UrlTransform {

    /**
     * The real URL for the running widget (widget://, fs:// ... mapped); others stay as given.
     */
    public static String resolveUrl(String url) {
        PageConfig page = JsBridge.currentPage();
        // With no current page, null widget info is passed to makeRealPath.
        return UZUtility.makeRealPath(url, page != null ? page.getWidgetInfo() : null);
    }

    /**
     * The query and fragment ("?a=1#top"), or "" when the URL has neither.
     */
    public static String suffixOf(String url) {
        // url must not be null.
        int q = url.indexOf('?');
        int h = url.indexOf('#');
        // Starts at whichever of '?' and '#' comes first: "a?x#y" gives "?x#y", and "a#b?c" gives
        // "#b?c".
        int start = q < 0 ? h : (h < 0 ? q : Math.min(q, h));
        return start < 0 ? "" : url.substring(start);
    }
}
