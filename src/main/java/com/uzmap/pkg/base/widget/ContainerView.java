/*
 * Tracks open panes in a set. openDrawer and closeDrawer change visibility and call the
 * ViewStateListener only when the set actually changes, so repeated calls do nothing. The left and
 * right queries read each open pane's FrameLayout gravity.
 */
package com.uzmap.pkg.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evdavex.core.layout.slide.drawer.ViewStateListener;

import java.util.HashSet;
import java.util.Set;

/**
 * A layout with a main view and side panes (children whose FrameLayout params have LEFT or RIGHT
 * gravity). A side pane shows over the main view while it is open.
 */
public class ContainerView extends FrameLayout {

    private final Set<View> opened = new HashSet<View>();
    private ViewStateListener listener;

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(ViewStateListener listener) {
        this.listener = listener;
    }

    public void openDrawer(View pane) {
        // add returns false for a pane that is already open, which skips a second onOpened call;
        // bringToFront draws the pane above the main view.
        if (opened.add(pane)) {
            pane.setVisibility(View.VISIBLE);
            pane.bringToFront();
            if (listener != null) {
                listener.onOpened(pane);
            }
        }
    }

    public void closeDrawer(View pane) {
        if (opened.remove(pane)) {
            pane.setVisibility(View.INVISIBLE);
            if (listener != null) {
                listener.onClosed(pane);
            }
        }
    }

    public void closeDrawers() {
        // Iterates over a copy because closeDrawer removes panes from the set being walked.
        for (View pane : opened.toArray(new View[0])) {
            closeDrawer(pane);
        }
    }

    public boolean isDrawerOpen(View pane) {
        return opened.contains(pane);
    }

    public boolean isAnyDrawerOpen() {
        // Only panes with LEFT or RIGHT gravity count; a pane opened with any other gravity is
        // open but is not reported here.
        return isLeftDrawerOpen() || isRightDrawerOpen();
    }

    protected boolean isLeftDrawerOpen() {
        return isSideOpen(Gravity.LEFT);
    }

    protected boolean isRightDrawerOpen() {
        return isSideOpen(Gravity.RIGHT);
    }

    private boolean isSideOpen(int gravity) {
        for (View pane : opened) {
            // The cast requires FrameLayout params. START gravity masks to LEFT, because the
            // relative-direction flag lies outside the horizontal mask.
            LayoutParams lp = (LayoutParams) pane.getLayoutParams();
            if ((lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == gravity) {
                return true;
            }
        }
        return false;
    }

    /** A "#rrggbb" colour behind the panes; anything else leaves the background. */
    public void setBgColor(String color) {
        try {
            // parseColor also takes #aarrggbb and some colour names; null or unknown strings
            // throw, and the exception is ignored.
            setBackgroundColor(Color.parseColor(color));
        } catch (RuntimeException ignored) {
        }
    }

    public void setBounce(boolean bounce) {
        setOverScrollMode(bounce ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setPageTitle(String title) {
        setContentDescription(title);
    }
}
