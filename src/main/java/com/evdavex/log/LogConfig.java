/*
 * Every log call goes through write, which prints to the Android log under one tag and then
 * forwards the same level and text to WebShare.deliverLog. Only debug checks the enabled switch.
 */
package com.evdavex.log;

import android.util.Log;

import com.evdavex.sdk.WebShare;

/**
 * The SDK's log switch and its log calls. Warnings and errors always go to the system log; debug
 * lines only while enabled. Each line written also goes to WebShare's debug handlers.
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
			write(Log.DEBUG, msg);
		}
	}

	public static void warn(String msg) {
		write(Log.WARN, msg);
	}

	public static void e(String msg) {
		write(Log.ERROR, msg);
	}

	/**
	 * Records a page's console message, whatever the switch says.
	 */
	public static void record(Object message) {
		write(Log.VERBOSE, message);
	}

	/**
	 * Prints a console line at its own level (android.util.Log levels, 6 is an error).
	 */
	public static void print(int severity, String msg) {
		// Levels outside VERBOSE (2) to ASSERT (7) fall back to INFO, so print(0, msg) logs at
		// level 4.
		int level = severity < Log.VERBOSE || severity > Log.ASSERT ? Log.INFO : severity;
		write(level, msg);
	}

	private static void write(int level, Object msg) {
		// String.valueOf makes a null message print as the text "null".
		String line = String.valueOf(msg);
		Log.println(level, TAG, line);
		WebShare.deliverLog(level, line);
	}
}
