/*
 * A singleton that tells whether a path or a file URL points inside the app's cache folder.
 */
package com.uzmap.pkg.uzcore.cache;

import com.evdavex.EvdavexCore;

import java.io.File;

/**
 * Files the app keeps in its cache folder (downloaded images, cached pages).
 */
public final class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** A path or file URL under the app's cache folder. */
    public boolean isCachedUrl(String url) {
        // Without an application context there is no cache folder to compare with, so the answer
        // is false.
        if (url == null || EvdavexCore.getContext() == null) {
            return false;
        }
        // The trailing separator keeps a sibling folder such as "cache2" from matching the "cache"
        // prefix.
        String root = EvdavexCore.getContext().getCacheDir().getAbsolutePath() + File.separator;
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        return path.startsWith(root);
    }
}
