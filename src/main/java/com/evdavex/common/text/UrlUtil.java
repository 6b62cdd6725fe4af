package com.evdavex.common.text;

import com.evdavex.common.util.MimeUtil;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.LinkedList;

/**
 * Tests and conversions of the URLs and paths that pages use. A "web url" carries a scheme
 * (http://, file://, widget://, data:...); anything else is a path relative to the page.
 */
public final class UrlUtil {

	public static final String WIDGET_SCHEME = "widget://";
	public static final String ASSET_PREFIX = "file:///android_asset/";

	public static boolean isWebUrl(String url) {
		return url != null && (url.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*://.*") || isData(url)
				|| url.startsWith("javascript:") || url.startsWith("about:"));
	}

	/** A path on this device: absolute file path or file:// url. */
	public static boolean isLocalPath(String url) {
		return url != null && (url.startsWith("/") || isFile(url));
	}

	public static boolean isAsset(String url) {
		return url != null && url.startsWith(ASSET_PREFIX);
	}

	public static boolean isFile(String url) {
		return url != null && url.startsWith("file://");
	}

	public static boolean isSdcard(String url) {
		return url != null && (url.startsWith("/sdcard/") || url.startsWith("/storage/")
				|| url.startsWith("file:///sdcard/") || url.startsWith("file:///storage/"));
	}

	public static boolean isHttp(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	public static boolean isRemote(String url) {
		return isHttp(url) || url != null && (url.startsWith("ftp://") || url.startsWith("rtsp://")
				|| url.startsWith("rtmp://"));
	}

	public static boolean isData(String url) {
		return url != null && url.startsWith("data:");
	}

	public static boolean isContent(String url) {
		return url != null && url.startsWith("content://");
	}

	public static boolean isImage(String url) {
		return mimeStarts(url, "image/");
	}

	public static boolean isVideo(String url) {
		return mimeStarts(url, "video/");
	}

	public static boolean isAudio(String url) {
		return mimeStarts(url, "audio/");
	}

	private static boolean mimeStarts(String url, String prefix) {
		String mime = MimeUtil.getMimeType(url);
		return mime != null && mime.startsWith(prefix);
	}

	/** The url without its query and fragment. */
	public static String toPath(String url) {
		if (url == null) {
			return null;
		}
		int end = url.length();
		int query = url.indexOf('?');
		int fragment = url.indexOf('#');
		if (query >= 0) {
			end = query;
		}
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		return url.substring(0, end);
	}

	/** The last segment of a path, without query and fragment. */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		String p = toPath(path);
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/**
	 * Resolves a path against the url of the page that uses it ("../b.html" against
	 * "file:///a/c/index.html" gives "file:///a/b.html"). A web url is returned as it is.
	 */
	public static String makeAbsolute(String base, String path) {
		if (path == null || base == null || isWebUrl(path)) {
			return path;
		}
		String dir = toPath(base);
		int root = dir.indexOf("://");
		int start = root < 0 ? 0 : dir.indexOf('/', root + 3);
		if (start < 0) {
			start = dir.length();
		}
		String prefix = dir.substring(0, start);
		int slash = dir.lastIndexOf('/');
		String rel = path.startsWith("/") ? path : (slash >= start ? dir.substring(start, slash + 1) : "/") + path;
		LinkedList<String> out = new LinkedList<String>();
		String[] parts = rel.split("/", -1);
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			boolean last = i == parts.length - 1;
			if (part.equals("..")) {
				if (out.size() > 1) {
					out.removeLast();
				}
				if (last) {
					out.add("");
				}
			} else if (part.equals(".")) {
				if (last) {
					out.add("");
				}
			} else if (!part.isEmpty() || i == 0 || last) {
				out.add(part);
			}
		}
		StringBuilder sb = new StringBuilder(prefix);
		for (int i = 0; i < out.size(); i++) {
			sb.append(i > 0 ? "/" : "").append(out.get(i));
		}
		return sb.toString();
	}

	/**
	 * Maps a widget:// url to the widget's own root (widget://html/a.html gives
	 * file:///android_asset/widget/html/a.html for a widget in the assets); other urls stay.
	 */
	public static String toRealPath(String url, UZWidgetInfo info) {
		if (url == null || info == null || info.widgetPath == null || !url.startsWith(WIDGET_SCHEME)) {
			return url;
		}
		String root = info.widgetPath.endsWith("/") ? info.widgetPath : info.widgetPath + "/";
		String rest = url.substring(WIDGET_SCHEME.length());
		while (rest.startsWith("/")) {
			rest = rest.substring(1);
		}
		return root + rest;
	}
}
