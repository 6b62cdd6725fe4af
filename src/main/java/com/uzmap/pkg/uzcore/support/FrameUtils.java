/*
 * Adjusts a page config's tab layout in place before the page is built.
 */
package com.uzmap.pkg.uzcore.support;

import com.evdavex.common.text.UrlUtil;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzcore.tab.TablayoutInfo;

/**
 * Readies a page config before its PageManager is made.
 */
public final class FrameUtils {

    private FrameUtils() {
    }

    /**
     * Tab layout info that redirects makes its URL the start page; info that redirects or names
     * no bar is dropped, so the root window opens without a tab layout.
     */
    public static void prepare(PageConfig config) {
        TablayoutInfo info = config.getTablayoutInfo();
        if (info == null) {
            return;
        }
        if (info.redirect) {
            String url = info.json.optString("url");
            // The URL is resolved against baseUrl with UrlUtil.makeAbsolute when there is one;
            // otherwise it is used as written.
            config.setUrl(info.baseUrl != null ? UrlUtil.makeAbsolute(info.baseUrl, url) : url);
        }
        // A redirect is dropped even if it also has a navigationBar or tabBar, and so is null
        // info.json, since valid is false then.
        if (info.redirect || !info.valid) {
            config.setTablayoutInfo(null);
        }
    }
}
