/*
 * Parses a panel request as a CallbackEvent and adds its size and edges.
 */
package com.uzmap.pkg.uzcore.uzmodule.params;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * A panel: a page laid over part of the window, between a left and a right edge.
 */
public class PanelParams extends CallbackEvent {

    public boolean fullSize;
    public int leftEdge;
    public int rightEdge;

    public PanelParams(UZModuleContext src) {
        super(src);
        // Missing keys give false and 0, so a bare call has both edges at 0.
        fullSize = optBoolean("fullSize");
        leftEdge = optInt("leftEdge");
        rightEdge = optInt("rightEdge");
    }
}
