/*
 * Adds only setupModule, which passes the page's event to WebLayout.setup; everything else is
 * inherited.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * A plain page: a window's page, or the main view or a side pane of a drawer.
 */
public class WebPageView extends WebLayout {

    public WebPageView(Context context, PageManager pageManager) {
        super(context, pageManager);
    }

    public void setupModule(UZModuleContext event) {
        setup(event);
    }
}
