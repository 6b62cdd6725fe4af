/*
 * Keeps one script per tag in a process-wide map guarded by the class lock; a tag keeps the
 * position it was first added at.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Third-party scripts the host app adds to pages, by tag. A script is appended to the tag's
 * script or replaces it.
 */
public final class ThirdManager {

    private static final Map<String, String> scripts = new LinkedHashMap<String, String>();

    public static synchronized void appendJS(String tag, String code, boolean append) {
        String old = scripts.get(tag);
        // For example, tag t with code a, then t with code b and append set, gives a, a newline,
        // then b; appending to an unknown tag stores just the code.
        scripts.put(tag, append && old != null ? old + "\n" + code : code);
    }

    /** The scripts in the order their tags were first added; a page runs them once it has loaded. */
    public static synchronized List<String> getScripts() {
        // Returns a copy, so callers can iterate outside the lock.
        return new ArrayList<String>(scripts.values());
    }
}
