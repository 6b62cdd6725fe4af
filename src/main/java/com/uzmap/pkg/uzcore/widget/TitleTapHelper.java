/*
 * Scrolls a layout's main frame back to the top when the layout is a Plugin; other views, and
 * plugins without a frame or web view, are left alone.
 */
package com.uzmap.pkg.uzcore.widget;

import android.view.View;

import com.uzmap.pkg.uzcore.window.Frame;
import com.uzmap.pkg.uzcore.window.Plugin;

/**
 * A tap on a layout's title scrolls its page back to the top.
 */
public final class TitleTapHelper {

    private TitleTapHelper() {
    }

    public static void onTitleTap(View layout) {
        if (!(layout instanceof Plugin)) {
            return;
        }
        Frame frame = ((Plugin) layout).getFrame();
        if (frame != null && frame.getView() != null) {
            frame.getView().scrollTo(0, 0);
        }
    }
}
