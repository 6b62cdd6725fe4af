/*
 * Parses a frame group change with CallbackEvent's parse alone, adding no fields or keys of its
 * own.
 */
package com.uzmap.pkg.uzcore.uzmodule.params;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * A change asked of an open frame group (api.setFrameGroupAttr): its index or its scrolling.
 */
public class FrameEvent extends CallbackEvent {

    public FrameEvent(UZModuleContext src) {
        super(src);
    }
}
