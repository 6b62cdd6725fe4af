package com.uzmap.pkg.uzcore.web.engine;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Resources the app serves to its pages from its own assets.
 */
public class ResourceLoader {

    private static final String ASSET = "file:///android_asset/";

    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    /** An android_asset URL of a file the app ships. */
    public boolean contains(String url) {
        if (context == null || url == null || !url.startsWith(ASSET)) {
            return false;
        }
        try {
            InputStream in = context.getAssets().open(url.substring(ASSET.length()));
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
