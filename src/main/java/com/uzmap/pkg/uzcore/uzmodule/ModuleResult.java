/*
 * Wraps an optional JSONObject; ModuleJsObject.call returns its toString, so a null value reaches
 * the page as an empty string.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/**
 * The value a _sync module method hands straight back to the page; with no value the page gets "".
 */
public class ModuleResult {

    private final JSONObject value;

    public ModuleResult() {
        this(null);
    }

    public ModuleResult(JSONObject value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value != null ? value.toString() : "";
    }
}
