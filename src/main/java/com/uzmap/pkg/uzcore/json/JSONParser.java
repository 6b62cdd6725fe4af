/*
 * Null text skips parsing. Whatever JsonParams.parseJsonObject returns, including null, is wrapped
 * by JSONContextImpl, which puts an empty object in place of null.
 */
package com.uzmap.pkg.uzcore.json;

import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.uzmodule.JSONContext;

/**
 * Text to JSONContext. Text that is not a JSON object gives an empty context, never null.
 */
public final class JSONParser {

    public static JSONContext parse(String json) {
        return new JSONContextImpl(json != null ? JsonParams.parseJsonObject(json) : null);
    }
}
