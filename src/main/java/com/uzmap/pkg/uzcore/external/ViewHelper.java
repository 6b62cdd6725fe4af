/*
 * Sets a view's layer type with a null paint, so the layer is drawn with default settings.
 */
package com.uzmap.pkg.uzcore.external;

import android.view.View;

/**
 * View settings applied by the layouts.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    /** A View layer type (0 none, 1 software, 2 hardware). */
    public static void setLayerType(View view, int layerType) {
        view.setLayerType(layerType, null);
    }
}
