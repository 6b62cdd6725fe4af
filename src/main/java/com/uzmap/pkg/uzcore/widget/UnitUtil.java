/*
 * Converts dp to pixels using the system display density, rounded to the nearest pixel: 3dp at
 * density 1.5 is 4.5, which gives 5.
 */
package com.uzmap.pkg.uzcore.widget;

import android.content.res.Resources;

/**
 * Converts dp to pixels of this screen.
 */
public final class UnitUtil {

    private UnitUtil() {
    }

    public static int dipToPx(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
