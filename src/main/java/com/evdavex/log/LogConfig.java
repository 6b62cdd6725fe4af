package com.evdavex.log;

import android.util.Log;

/**
 * The SDK's log switch and its log calls. Warnings and errors always go to the system log; debug
 * lines only while enabled.
 */
public final class LogConfig {

	public static final String TAG = "evdavex";

	/** The debug switch; callers test it before building a debug line. */
	public static boolean enabled = false;

	public static void setDebug(boolean debug) {
		enabled = debug;
	}

	public static void debug(String msg) {
		if (enabled) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void warn(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/**
	 * Records a page's console message, whatever the switch says.
	 */
	public static void record(Object message) {
		Log.v(TAG, String.valueOf(message));
	}

	/**
	 * Prints a console line at its own level (android.util.Log levels, 6 is an error).
	 */
	public static void print(int severity, String msg) {
		int level = severity < Log.VERBOSE || severity > Log.ASSERT ? Log.INFO : severity;
		Log.println(level, TAG, String.valueOf(msg));
	}
}
