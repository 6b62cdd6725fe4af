package com.evdavex.common.web;

import android.webkit.WebView;

/**
 * User agents of the page WebViews. A null WebView is left alone (get gives null).
 */
public final class UserAgentUtil {

	private static String extra;

	/**
	 * Appends a part to the user agent of every page WebView that is set up from now on.
	 */
	public static void append(String ua) {
		extra = extra == null ? ua : extra + " " + ua;
	}

	/** Gives a new page WebView the parts appended so far. */
	public static void setUp(WebView view) {
		appendUserAgent(view, extra);
	}

	public static void setUserAgent(WebView view, String ua) {
		if (view != null) {
			view.getSettings().setUserAgentString(ua);
		}
	}

	public static void appendUserAgent(WebView view, String ua) {
		if (view != null && ua != null) {
			String cur = view.getSettings().getUserAgentString();
			view.getSettings().setUserAgentString(cur == null || cur.isEmpty() ? ua : cur + " " + ua);
		}
	}

	public static String getUserAgent(WebView view) {
		return view != null ? view.getSettings().getUserAgentString() : null;
	}
}
