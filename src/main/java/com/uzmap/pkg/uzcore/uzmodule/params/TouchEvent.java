package com.uzmap.pkg.uzcore.uzmodule.params;

/**
 * A touch reported to a window; windows ignore it unless they handle gestures.
 */
public class TouchEvent {
}
