package com.uzmap.pkg.uzcore.uzmodule.params;

/**
 * A scroll of a window's page; windows ignore it unless they follow scrolling.
 */
public class ScrollEvent {
}
