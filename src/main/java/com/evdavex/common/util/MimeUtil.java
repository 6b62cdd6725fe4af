package com.evdavex.common.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Mime type of a url or file name, from its extension; null when unknown.
 */
public final class MimeUtil {

	private static final Map<String, String> TYPES = new HashMap<String, String>();

	static {
		String[] pairs = { "html", "text/html", "htm", "text/html", "js", "text/javascript", "css", "text/css",
				"json", "application/json", "txt", "text/plain", "xml", "text/xml", "svg", "image/svg+xml",
				"png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
				"webp", "image/webp", "bmp", "image/bmp", "ico", "image/x-icon", "mp4", "video/mp4",
				"3gp", "video/3gpp", "webm", "video/webm", "mov", "video/quicktime", "mp3", "audio/mpeg",
				"wav", "audio/x-wav", "aac", "audio/aac", "amr", "audio/amr", "ogg", "audio/ogg",
				"ttf", "font/ttf", "woff", "font/woff", "pdf", "application/pdf", "zip", "application/zip" };
		for (int i = 0; i < pairs.length; i += 2) {
			TYPES.put(pairs[i], pairs[i + 1]);
		}
	}

	public static String getMimeType(String url) {
		if (url == null) {
			return null;
		}
		String path = url;
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return null;
		}
		return TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
	}
}
