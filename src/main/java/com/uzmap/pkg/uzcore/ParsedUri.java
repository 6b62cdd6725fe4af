/*
 * Wraps an android Uri together with the string it came from. The classification methods pass that
 * raw string to UrlUtil, or to CacheManager for cache checks. An empty or unparsable input gives
 * an instance whose uri and raw string are both null; getPath then returns an empty string, and
 * toString falls back to the default object text.
 */
package com.uzmap.pkg.uzcore;

import android.net.Uri;

import com.evdavex.core.util.StringUtil;
import com.evdavex.common.text.UrlUtil;
import com.uzmap.pkg.uzcore.cache.CacheManager;

public final class ParsedUri {

    private String rawString;
    private Uri uri;

    private ParsedUri(Uri uri) {
        this.uri = uri;
    }

    public static ParsedUri of(Uri uri) {
        ParsedUri parsed = new ParsedUri(uri);
        parsed.rawString = uri != null ? uri.toString() : null;
        return parsed;
    }

    public static ParsedUri parse(String url) {
        if (StringUtil.isEmpty(url)) {
            // Empty or null input skips parsing; the raw string stays null too.
            return new ParsedUri(null);
        }
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            // an unparsable url leaves the uri null
        }
        // If parsing threw, of(null) also leaves the raw string null, so the original text is not
        // kept.
        return ParsedUri.of(uri);
    }

    public static boolean isCachedUrl(String source) {
        // Empty input returns false without consulting the cache manager.
        if (StringUtil.isEmpty(source)) {
            return false;
        }
        return CacheManager.getInstance().isCachedUrl(source);
    }

    public static boolean isWebUrl(String source) {
        return UrlUtil.isWebUrl(source);
    }

    public static boolean isLocalPath(String source) {
        return UrlUtil.isLocalPath(source);
    }

    public Uri getUri() {
        return uri;
    }

    public String getRawString() {
        return rawString;
    }

    public String getPath() {
        if (uri == null) {
            return "";
        }
        return uri.getPath();
    }

    public String getFileName() {
        return UrlUtil.getFileName(getPath());
    }

    public String getSchemeSpecificPart() {
        String specificPart = uri != null ? uri.getSchemeSpecificPart() : "";
        String frag = uri != null ? uri.getFragment() : null;
        return specificPart.replaceFirst("//", "") + (frag != null ? "#" + frag : "");
    }

    public boolean isCached() {
        return isCachedUrl(getRawString());
    }

    public boolean isAsset() {
        return UrlUtil.isAsset(getRawString());
    }

    public boolean isFile() {
        return UrlUtil.isFile(getRawString());
    }

    public boolean isSdcard() {
        return UrlUtil.isSdcard(getRawString());
    }

    public boolean isHttp() {
        return UrlUtil.isHttp(getRawString());
    }

    public boolean isImage() {
        return UrlUtil.isImage(getRawString());
    }

    public boolean isVideo() {
        return UrlUtil.isVideo(getRawString());
    }

    public boolean isAudio() {
        return UrlUtil.isAudio(getRawString());
    }

    public boolean isRemote() {
        return UrlUtil.isRemote(getRawString());
    }

    public boolean isData() {
        return UrlUtil.isData(getRawString());
    }

    public boolean isContent() {
        return UrlUtil.isContent(getRawString());
    }

    @Override
    public String toString() {
        return rawString != null ? rawString : super.toString();
    }

}
