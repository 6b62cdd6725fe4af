package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * Frame wrapper of a page opened with the "api-swipe" handler tag: a FrameWebLayout whose gesture
 * mode is swipe-back.
 */
public class SwipeHandler extends FrameWebLayout {

    public static final int GESTURE_SWIPE = 1;

    public SwipeHandler(Context context) {
        super(context);
        setGestureMode(GESTURE_SWIPE);
    }
}
