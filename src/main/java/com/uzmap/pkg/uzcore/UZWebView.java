/*
 * Adds no members to WebViewCore; WebViewBase builds on it.
 */
package com.uzmap.pkg.uzcore;

public interface UZWebView extends WebViewCore {

}
