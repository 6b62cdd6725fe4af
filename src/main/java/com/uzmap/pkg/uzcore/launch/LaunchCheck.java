/*
 * Keeps the user's privacy agreement as a boolean in private shared preferences and checks it at
 * start; SDK builds skip the check. Without an application context nothing is stored, and an app
 * build is told not to start.
 */
package com.uzmap.pkg.uzcore.launch;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavex.EvdavexCore;
import com.uzmap.pkg.uzcore.SdkChecker;

/**
 * The engine starts in an SDK build at once, and in an app once the user has agreed to the privacy
 * terms (kept across starts).
 */
public final class LaunchCheck {

	private static final String PREFS = "uz_launch";
	private static final String KEY_AGREED = "privacy_agreed";

	private static SharedPreferences prefs() {
		Context context = EvdavexCore.getContext();
		return context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
	}

	public static boolean shouldStartup() {
		if (SdkChecker.isSdkBuild()) {
			return true;
		}
		SharedPreferences p = prefs();
		return p != null && p.getBoolean(KEY_AGREED, false);
	}

	public static void setPrivacyAgreed() {
		SharedPreferences p = prefs();
		if (p != null) {
			// apply writes to disk in the background, but the in-memory value changes at once, so
			// a following shouldStartup already sees true.
			p.edit().putBoolean(KEY_AGREED, true).apply();
		}
	}
}
