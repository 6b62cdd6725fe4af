/*
 * A single shared instance whose release clears the input focus held by a view or by any view
 * inside it.
 */
package com.evdavex.core.view;

import android.content.Context;
import android.view.View;

/**
 * Keeps the input focus on shown views: releasing a view that is hidden gives its focus up.
 */
public final class ViewRegistry {

    private static final ViewRegistry INSTANCE = new ViewRegistry();

    private ViewRegistry() {
    }

    public static ViewRegistry getInstance(Context context) {
        return INSTANCE;
    }

    public void release(View view) {
        // findFocus searches the view's own subtree, so a focused child is found as well.
        View focused = view.findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }
}
