/*
 * A window page whose lock state follows its stack level, with switches that set scroll bars on
 * all of its web views at once.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * A window: a page that PageManager stacks. Its stack level is 0 for the root window, which is
 * locked (back at the root leaves the app), and 1 for the windows opened over it, which are
 * switched in (flag 1).
 */
public class WindowLayer extends WebPageView {

    private int stackLevel;

    public WindowLayer(Context context, PageManager pageManager) {
        super(context, pageManager);
    }

    public void setStackLevel(int level) {
        stackLevel = level;
        // The level doubles as the flag value, so a window at level 1 gets flag 1.
        addFlag(level);
    }

    public void setHorizontalScrollEnabled(boolean enabled) {
        // Applies the setting to each web view that getWebViews returns at the time of the call.
        for (WebViewHost w : getWebViews()) {
            w.setHorizontalScrollBarEnabled(enabled);
        }
    }

    public void setVerticalScrollEnabled(boolean enabled) {
        for (WebViewHost w : getWebViews()) {
            w.setVerticalScrollBarEnabled(enabled);
        }
    }

    @Override
    public boolean isLocked() {
        // Only a level-0 window is locked; any other level, including one never set, depends on
        // the field's value.
        return stackLevel == 0;
    }
}
