/*
 * Assembles one-line JavaScript statements that deliver a module result or an interruption to the
 * page; every statement is guarded, so it does nothing on a page without an api object.
 */
package com.uzmap.pkg.uzcore.script;

import org.json.JSONObject;

/**
 * The scripts that hand a module's result to the page's callback with the given id:
 * api._callback(id, ret, err, delete[, monitor]) and api._interrupt(id). delete tells the page to
 * forget the callback after it runs.
 */
public final class ScriptBuilder {

    private static final String GUARD = "if(window.api&&api._callback)";

    public static String buildSuccess(JSONObject ret, int callbackId, boolean delete) {
        // A null ret becomes the literal null; for example, ret {"a":1}, id 7 and delete true give
        // if(window.api&&api._callback)api._callback(7,{"a":1},null,true);
        return call(callbackId, String.valueOf(ret), "null", delete) + ");";
    }

    /**
     * json is JSON text and goes in as it is; empty text gives null.
     */
    public static String buildSuccess(String json, int callbackId, boolean delete, boolean monitor) {
        String ret = json == null || json.length() == 0 ? "null" : json;
        // Only this form passes the fifth, monitor argument; null or empty json becomes the
        // literal null.
        return call(callbackId, ret, "null", delete) + "," + monitor + ");";
    }

    public static String buildError(JSONObject data, JSONObject err, int callbackId, boolean delete) {
        return call(callbackId, String.valueOf(data), String.valueOf(err), delete) + ");";
    }

    public static String buildInterrupt(int callbackId) {
        return "if(window.api&&api._interrupt)api._interrupt(" + callbackId + ");";
    }

    private static String call(int callbackId, String ret, String err, boolean delete) {
        return GUARD + "api._callback(" + callbackId + "," + ret + "," + err + "," + delete;
    }
}
