/*
 * A non-instantiable holder for the layout param types that the layouts build.
 */
package com.uzmap.pkg.uzcore.layout;

import android.widget.RelativeLayout;

/**
 * Layout params the layouts build from CSS-like boxes.
 */
public final class ViewLayouts {

    private ViewLayouts() {
    }

    /** RelativeLayout params; no layout here resizes its children, so keepSize is not kept. */
    public static class RelativeParams extends RelativeLayout.LayoutParams {

        public RelativeParams(int width, int height) {
            super(width, height);
        }

        /**
         * Has no effect: the flag is dropped, and the params keep the width and height they were
         * built with.
         */
        public void setKeepSize(boolean keepSize) {
        }
    }
}
