/*
 * Reads the app's debuggable flag and switches LogConfig debug output on; this class never
 * switches it off.
 */
package com.evdavex.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Turns debug logging on for a debuggable build of the app.
 */
public final class LogSetup {

	public static void init(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		if (info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			LogConfig.setDebug(true);
		}
	}
}
