/*
 * Static wrappers that forward each call to Enslecb, synchronized on the EncryptUtils class so
 * only one runs at a time; transform alone handles null input, returning an empty array without
 * delegating.
 */
package com.uzmap.pkg.uzcore.external;

public class EncryptUtils {

    public static synchronized String toStringSafe(Object data) {
        return Enslecb.xoc(data);
    }

    public static synchronized byte[] transform(byte[] input, String painterKey) {
        if (input == null) return new byte[0];
        return Enslecb.xohs(input, painterKey);
    }

    public static synchronized boolean isTrue(Object value) {
        return Enslecb.xsm(value);
    }

    public static synchronized String toText(Object key) {
        return Enslecb.xpm(key);
    }

    public static synchronized String toKey(Object value) {
        return Enslecb.xkm(value);
    }

}
