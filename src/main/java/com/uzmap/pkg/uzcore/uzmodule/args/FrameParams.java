/*
 * A WidgetEvent built from one frame's JSON and the JsBridge of the call that named it.
 */
package com.uzmap.pkg.uzcore.uzmodule.args;

import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.uzmodule.JSONContext;
import com.uzmap.pkg.uzcore.uzmodule.params.WidgetEvent;

/**
 * One frame of a frame group or of a tab bar.
 */
public class FrameParams extends WidgetEvent {

    public FrameParams(JSONContext json, JsBridge bridge) {
        super(json, bridge);
    }
}
