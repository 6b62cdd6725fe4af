package com.uzmap.pkg.openapi;

/**
 * A page web view as the host app's listeners see it: it identifies the web view a callback
 * comes from.
 */
public interface WebViewProvider {
}
