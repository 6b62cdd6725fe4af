/*
 * Holds the LayoutParams type that a bar layout gives its children: plain RelativeLayout params
 * plus one flag saying whether the child is to be offset away from the visible bars.
 */
package com.uzmap.pkg.uzcore.widget;

import android.widget.RelativeLayout;

/**
 * Layout of a nav/tab layout's children.
 */
public final class BarLayout {

    private BarLayout() {
    }

    /** RelativeLayout params of a child that may keep clear of the visible bars. */
    public static class LayoutParams extends RelativeLayout.LayoutParams {

        private boolean avoidBars;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public boolean isAvoidBars() {
            return avoidBars;
        }

        public void setAvoidBars(boolean avoidBars) {
            this.avoidBars = avoidBars;
        }
    }
}
