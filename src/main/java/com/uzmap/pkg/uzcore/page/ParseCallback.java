/*
 * Single-method callback: hasData, page and errorText all arrive together in one onParsed call.
 */
package com.uzmap.pkg.uzcore.page;

/**
 * Told when the core has resolved the page to open: the page and true when a config was read, or a
 * null page and the error text to show.
 */
public interface ParseCallback {

    void onParsed(boolean hasData, PageConfig page, String errorText);
}
