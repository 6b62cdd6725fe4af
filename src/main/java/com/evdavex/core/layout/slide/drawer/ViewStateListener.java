package com.evdavex.core.layout.slide.drawer;

import android.view.View;

/**
 * Told when a side pane of a drawer opens or closes.
 */
public interface ViewStateListener {

    void onOpened(View view);

    void onClosed(View view);
}
