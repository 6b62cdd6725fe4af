/*
 * Empty holder: clear has no body, so it keeps nothing.
 */
package com.uzmap.pkg.base;

/**
 * Values the pages of a run share, cleared when the core's pages go; none are kept here.
 */
public final class Session {

    private Session() {
    }

    public static void clear() {
    }
}
