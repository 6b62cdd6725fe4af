/*
 * A FrameLayout that meets PageContainer with inherited view methods. It keeps the stacking index
 * as a plain field that is only stored and read back, without reordering or redrawing children.
 */
package com.uzmap.pkg.uzcore.layout;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame layout that holds pages. The start activity uses one as the content view it hands to
 * WebCore.setWebView; PageManager extends it to stack its windows.
 */
public class PageLayout extends FrameLayout implements PageContainer {

    private int index;

    public PageLayout(Context context) {
        super(context);
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
