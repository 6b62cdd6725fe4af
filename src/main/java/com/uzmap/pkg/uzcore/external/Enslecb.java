/*
 * Package-private helpers that leave data as it is: xoc gives the string form of its argument, or
 * empty text for null; xohs returns the input array itself; xsm always answers true; and xpm and
 * xkm always give empty text.
 */
package com.uzmap.pkg.uzcore.external;

/**
 * Stand-in for the build's hidden encryption helper, whose work is not rebuilt here: nothing is
 * encrypted or decoded. Data passes through unchanged, keys and texts are empty, and the app runs
 * from its assets.
 */
final class Enslecb {

    static String xoc(Object data) {
        return data != null ? String.valueOf(data) : "";
    }

    static byte[] xohs(byte[] input, String key) {
        return input;
    }

    static boolean xsm(Object value) {
        return true;
    }

    static String xpm(Object key) {
        return "";
    }

    static String xkm(Object value) {
        return "";
    }
}
