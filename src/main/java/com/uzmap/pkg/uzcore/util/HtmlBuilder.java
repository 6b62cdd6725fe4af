/*
 * Produces simple HTML pages, each with one escaped title and one paragraph, URL-encoded after a
 * text/html media type so a caller can prefix data:.
 */
package com.uzmap.pkg.uzcore.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds the pages the core shows itself, as the part of a data URL after "data:".
 */
public final class HtmlBuilder {

	private static String page(String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
				+ "<title>" + TextUtils.htmlEncode(title) + "</title></head>"
				+ "<body style=\"font-family:sans-serif;padding:24px;color:#222;background:#fff\">"
				+ "<h3>" + TextUtils.htmlEncode(title) + "</h3><p>" + TextUtils.htmlEncode(body) + "</p></body></html>";
		// Uri.encode escapes the whole page, so characters such as # or % in it cannot end the
		// data URL early.
		return "text/html;charset=utf-8," + Uri.encode(html);
	}

	public static String buildMessagePage(String message) {
		return page("Error", message);
	}

	/**
	 * The page a loader shows for a widget it can't open.
	 */
	public static String buildWidgetPage(String appId, boolean missing, boolean encrypted) {
		// For example, appId A1 with missing and encrypted both true gives Widget A1 is not
		// installed. Its package is encrypted.
		String text = "Widget " + appId + (missing ? " is not installed." : " cannot be opened.");
		if (encrypted) {
			text += " Its package is encrypted.";
		}
		return page("Widget", text);
	}
}
