/*
 * Only a constructor that passes the context to FrameWebLayout; it changes no behaviour.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * Frame wrapper of a page opened with the "api-swipe" handler tag; it adds no gesture of its own to
 * FrameWebLayout.
 */
public class SwipeHandler extends FrameWebLayout {

    public SwipeHandler(Context context) {
        super(context);
    }
}
