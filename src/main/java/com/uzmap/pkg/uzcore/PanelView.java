/*
 * Edges are given in dp and applied as left and right padding.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.params.PanelParams;

/**
 * A panel: a window laid over the current one; unless it is full size it keeps clear of its
 * left and right edges.
 */
public class PanelView extends WindowLayer {

    private boolean fullSize;

    public PanelView(Context context, PageManager pageManager, PanelParams params) {
        super(context, pageManager);
    }

    public void setFullSize(boolean fullSize) {
        this.fullSize = fullSize;
    }

    public void setEdges(int leftEdge, int rightEdge) {
        // Call setFullSize before setEdges: setFullSize leaves any padding already applied, and
        // setEdges ignores its arguments while the panel is full size.
        if (!fullSize) {
            setPadding(ScreenInfo.dpToPx(leftEdge), 0, ScreenInfo.dpToPx(rightEdge), 0);
        }
    }
}
