package com.uzmap.pkg.base;

import java.util.HashMap;

/**
 * Values the pages of a run share (api.setGlobalData and its kin); cleared when the core's pages go.
 */
public final class Session {

    private static final HashMap<String, Object> values = new HashMap<String, Object>();

    private Session() {
    }

    public static synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public static synchronized Object get(String key) {
        return values.get(key);
    }

    public static synchronized void clear() {
        values.clear();
    }
}
