/*
 * Keeps running totals of the pixels added to a child's top and bottom margins for the bars, so
 * that revert can subtract exactly that much later.
 */
package com.uzmap.pkg.uzcore.widget;

import android.view.ViewGroup;

/**
 * The margin offsets a child took from the bars (nav bar on top, tab bar at the bottom), so
 * that they can be taken back.
 */
public class BarInsets {

    private int top, bottom;

    public void addTop(int h) {
        top += h;
    }

    public void removeTop(int h) {
        top -= h;
    }

    public void addBottom(int h) {
        bottom += h;
    }

    public void removeBottom(int h) {
        bottom -= h;
    }

    /** Takes the recorded offsets back off the margins and forgets them. */
    public void revert(ViewGroup.MarginLayoutParams lp) {
        // Every add must have been applied to these same params; e.g. addTop(44) followed by
        // revert takes a topMargin of 60 back to 16.
        lp.topMargin -= top;
        lp.bottomMargin -= bottom;
        top = 0;
        bottom = 0;
    }
}
