/*
 * Only setIndex needs code of its own in an implementing view group; the other methods match ones
 * that View and ViewGroup already have.
 */
package com.uzmap.pkg.uzcore.layout;

import android.content.Context;
import android.view.View;

/**
 * A view group that pages, windows and frames are added to. ViewGroup subclasses implement it
 * with their own members; setIndex records the stacking index of what it holds.
 */
public interface PageContainer {

    void addView(View child);

    void removeView(View child);

    int getWidth();

    int getHeight();

    Context getContext();

    void setIndex(int index);
}
