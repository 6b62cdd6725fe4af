/*
 * A ColorDrawable whose create factory picks the default color when opaque is true and the clear
 * color otherwise.
 */
package com.uzmap.pkg.drawable;

import android.graphics.drawable.ColorDrawable;

import com.evdavex.core.color.Colors;

public class SolidDrawable extends ColorDrawable {

    public SolidDrawable() {
        super();
    }

    public SolidDrawable(int color) {
        super(color);
    }

    public static SolidDrawable create(boolean opaque) {
        int color = opaque ? Colors.defaultColor : Colors.clearColor;
        return new SolidDrawable(color);
    }
}
