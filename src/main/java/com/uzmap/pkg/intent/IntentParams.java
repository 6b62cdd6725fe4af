/*
 * Turns an Intent's launch data into a JSON string for the web layer. A data URI is tried first,
 * then an "appParam" string extra, then all extras copied into a JSON object. A null intent gives
 * "{}", and an intent with none of these gives null.
 */
package com.uzmap.pkg.intent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.uzmap.pkg.uzcore.external.JsonParams;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IntentParams {
    
    /**
     * Non-hierarchical URIs give only a "data" entry. Hierarchical ones also get each query
     * parameter under "appParam" and the full URI string under "iosUrl".
     */
    public static JsonParams uriToParams(Uri uri) {
        JsonParams jsonParams;
        if (!uri.isHierarchical()) {
            jsonParams = new JsonParams();
            jsonParams.putValue("data", uri.toString());
        } else {
            Set<String> set = uri.getQueryParameterNames();
            // Returning null here makes intentToJson fall through to the "appParam" extra and then
            // the other extras.
            if (set == null) {
                return null;
            }
            JsonParams params = new JsonParams();
            for (String s : set) {
                params.putValue(s, uri.getQueryParameter(s));
            }
            jsonParams = new JsonParams();
            // The later put with the same key overwrites this empty value, so "iosUrl" ends up
            // holding the URI string.
            jsonParams.putValue("iosUrl", "");
            jsonParams.putJsonParams("appParam", params);
            jsonParams.putValue("data", uri.toString());
            jsonParams.putValue("iosUrl", uri.toString());
        }
        return jsonParams;
    }

    public static String intentToJson(Intent intent) {
        if (intent == null) {
            return "{}";
        }
        Uri uri = intent.getData();
        JsonParams obj;
        if (uri != null) {
            obj = uriToParams(uri);
            if (obj != null) {
                return obj.toJson().toString();
            }
        }
        String param = intent.getStringExtra("appParam");
        if (param != null) {
            return param;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            JSONObject jsonObj = new JSONObject();
            for (Iterator<String> iterator = extras.keySet().iterator(); iterator.hasNext();) {
                String key = iterator.next();
                Object val = extras.get(key);
                if (val != null) {
                    // Only object arrays are converted. Primitive arrays such as int[] enter this
                    // branch but match no case, so their key is left out of the JSON.
                    if (val.getClass().isArray()) {
                        if (val instanceof Object[]) {
                            Object[] array = (Object[]) val;
                            JSONArray jsonArray = new JSONArray();
                            // An element that fails is logged and skipped, and the remaining
                            // elements still go into the array.
                            for (Object o : array) {
                                try {
                                    jsonArray.put(o);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                jsonObj.put(key, jsonArray);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            jsonObj.put(key, val);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            return jsonObj.toString();
        }
        return null;
    }

}
