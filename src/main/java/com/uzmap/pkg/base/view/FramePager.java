/*
 * Only a namespace for the listener interface; the private constructor blocks instances.
 */
package com.uzmap.pkg.base.view;

/**
 * Pages of frames shown one at a time.
 */
public final class FramePager {

    private FramePager() {
    }

    /** Told which page is shown after a switch. */
    public interface OnPageChangeListener {

        void onPageSelected(int index);
    }
}
