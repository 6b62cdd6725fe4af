package com.uzmap.pkg.uzcore.plugin;

/**
 * The window that holds a layout, asked first when the layout's title is tapped.
 */
public interface PageOwner {

    /** True when the tap was taken. */
    boolean handleTitleTap();
}
