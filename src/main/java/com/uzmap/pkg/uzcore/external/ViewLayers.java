/*
 * Gives a view its own layer by passing the type straight to ViewHelper.setLayerType; a type of 0
 * would remove the layer.
 */
package com.uzmap.pkg.uzcore.external;

import android.view.View;

/**
 * Gives a view its own drawing layer (1 software, 2 hardware), as tablets need for frame groups.
 */
public final class ViewLayers {

    private ViewLayers() {
    }

    public static void enable(View view, int layerType) {
        ViewHelper.setLayerType(view, layerType);
    }
}
