/*
 * Parses an int, returning the caller's fallback instead of throwing on bad input.
 */
package com.uzmap.pkg.uzcore.uzmodule.util;

/**
 * Number parsing that falls back instead of throwing.
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    public static int parseInt(String text, int fallback) {
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42, while null or "4.2" gives the
            // fallback.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
