/*
 * Stores one boolean per key in a private preferences file, and does nothing for a null context or
 * key.
 */
package com.evdavex.log;

import android.content.Context;

/**
 * Keeps the app's flags (set by the page) in the app's preferences.
 */
public final class Tracker {

	static final String PREFS = "evdavex_flags";

	public static void track(Context context, String key, boolean value) {
		if (context == null || key == null) {
			return;
		}
		// apply saves in the background, so the call returns before the value reaches disk.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}
}
