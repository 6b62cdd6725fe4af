package com.uzmap.pkg.uzcore.layout;

import android.widget.RelativeLayout;

/**
 * Layout params the layouts build from CSS-like boxes.
 */
public final class ViewLayouts {

    private ViewLayouts() {
    }

    /** RelativeLayout params that may keep their size when the parent resizes. */
    public static class RelativeParams extends RelativeLayout.LayoutParams {

        public boolean keepSize;

        public RelativeParams(int width, int height) {
            super(width, height);
        }

        public void setKeepSize(boolean keepSize) {
            this.keepSize = keepSize;
        }
    }
}
