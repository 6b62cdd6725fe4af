/*
 * Wraps the QueryParams a page was opened with, in a public field that callers read directly.
 */
package com.uzmap.pkg.uzcore.widget;

import com.uzmap.pkg.uzcore.uzmodule.QueryParams;

/**
 * What a page was opened with: the query it reads back (api.pageParam and its kin).
 */
public class PageCallback {

    public QueryParams query;

    public PageCallback(QueryParams query) {
        this.query = query;
    }
}
