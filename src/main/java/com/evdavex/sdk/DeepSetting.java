/*
 * Holds a process-wide debug switch; setDebug stores the flag and passes the same value on to
 * LogConfig.
 */
package com.evdavex.sdk;

import com.evdavex.log.LogConfig;

public final class DeepSetting {

	public static boolean DEBUG_ENABLE = false;

	public static boolean debugEnable() {
		return DEBUG_ENABLE;
	}

	public static void setDebug(boolean debug) {
		DEBUG_ENABLE = debug;
		LogConfig.setDebug(debug);
	}
}
