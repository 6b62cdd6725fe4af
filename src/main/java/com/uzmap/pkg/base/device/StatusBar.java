/*
 * Reads the platform dimension resource by name.
 */
package com.uzmap.pkg.base.device;

import android.content.Context;

/**
 * The system status bar.
 */
public final class StatusBar {

    private StatusBar() {
    }

    /** Its height in pixels, 0 when the system gives none. */
    public static int getHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, and the check turns
        // that into a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
