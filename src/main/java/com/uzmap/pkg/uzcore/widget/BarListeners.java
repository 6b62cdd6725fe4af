/*
 * Declares the two callbacks through which a bar reports clicks. NavBar fires both for a title
 * click, the view listener first, and only the item listener for back.
 */
package com.uzmap.pkg.uzcore.widget;

import android.view.View;

/**
 * Click listeners of the bars.
 */
public final class BarListeners {

    private BarListeners() {
    }

    /** An item of a bar was clicked: its type (NavBar.TYPE_*) and its data. */
    public interface OnItemClickListener {
        void onItemClick(int type, Object param);
    }

    /** A part of a bar was clicked. */
    public interface OnViewClickListener {
        void onViewClick(int barType, View view);
    }
}
