/*
 * Wraps an optional JSONContext of view arguments and forwards typed lookups to it, returning the
 * given fallback when no context is present. Two keys get special handling. navShow is derived
 * from other flags unless it is set explicitly. url prefers the public url field over the
 * context's own URL. Without a context, toString prints the public fields instead.
 */
package com.evdavex.sdk;

import com.uzmap.pkg.uzcore.uzmodule.JSONContext;

public class ViewEntity {
	public static final String KEY_NAV_SHOW = "navShow";

    public static final String KEY_URL = "url";

    public int delta;

    public String url;

    public boolean silent;
    private JSONContext mArgs;

    public ViewEntity() {

    }

    public ViewEntity(JSONContext ctx) {
        mArgs = ctx;
    }

    public final boolean has(String key) {
        return mArgs != null ? mArgs.has(key) : false;
    }

    public final Object opt(String key) {
        return mArgs != null ? mArgs.opt(key) : null;
    }

    public final Object optAll() {
        // Returns an empty string, not null, when there is no context.
        return mArgs != null ? mArgs : "";
    }

    public final boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    public final boolean optBoolean(String key, boolean fallback) {
        return mArgs != null ? mArgs.optBoolean(key, fallback) : fallback;
    }

    public final double optDouble(String key) {
        return optDouble(key, Double.NaN);
    }

    public final double optDouble(String key, double fallback) {
        return mArgs != null ? mArgs.optDouble(key, fallback) : fallback;
    }

    public final int optInt(String key) {
        return optInt(key, 0);
    }

    public final int optInt(String key, int fallback) {
        if (mArgs == null) {
            return fallback;
        }

        if (KEY_NAV_SHOW.equals(key)) {
            if (has(key)) {
                // An explicit navShow value wins over the derived flags below.
                return mArgs.optInt(key);
            }

            // Any nonzero fallback maps to 1; e.g. fallback 5 gives 1 and fallback 0 gives 0.
            int result = fallback == 0 ? 0 : 1;

            // When hideNavigationBar is present it replaces the fallback-derived value: true gives
            // 0, false gives 1.
            if (has("hideNavigationBar")) {
                result = optBoolean("hideNavigationBar") ? 0 : 1;
            }

            // Unless navigateToOpen is true the result is 0; e.g. hideNavigationBar false without
            // navigateToOpen still yields 0.
            if (optBoolean("navigateToOpen")) {
            	return result;
            } else {
            	return 0;
            }
        }

        return mArgs.optInt(key, fallback);
    }

    public final long optLong(String key) {
        return optLong(key, 0L);
    }

    public final long optLong(String key, long fallback) {
        return mArgs != null ? mArgs.optLong(key, fallback) : fallback;
    }

    public final String optString(String key) {
        return optString(key, null);
    }

    public final String optString(String key, String fallback) {
        if (mArgs == null) {
            return fallback;
        }

        if (KEY_URL.equals(key)) {
            // The fallback is not used for url. The public field wins when set, otherwise the
            // context's getUrl answers.
            return this.url != null ? url : mArgs.getUrl();
        }

        return mArgs.optString(key, fallback);
    }

    @Override
    public String toString() {
        return mArgs != null ? mArgs.toString() : "{url=" + url + ", delta=" + delta + ", silent=" + silent + "}";
    }
}
