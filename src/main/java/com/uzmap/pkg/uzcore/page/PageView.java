package com.uzmap.pkg.uzcore.page;

import com.uzmap.pkg.uzcore.window.Plugin;

/**
 * A page inside a window (the main view or a side pane of a drawer); it takes the window calls
 * the window forwards to it.
 */
public interface PageView extends Plugin {
}
