package com.evdavex.core.layout.slide.drawer;

import android.widget.FrameLayout;

/**
 * Layout params of a drawer child: gravity LEFT or RIGHT makes it a side pane, none the main view.
 */
public class SideLayoutParams extends FrameLayout.LayoutParams {

    public SideLayoutParams(int width, int height) {
        super(width, height);
    }
}
