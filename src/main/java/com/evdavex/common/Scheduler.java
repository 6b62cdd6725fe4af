package com.evdavex.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on Android's main looper.
 */
public final class Scheduler {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void post(Runnable task) {
		handler.post(task);
	}

	public static void runDelayed(Runnable task, long delayMs) {
		handler.postDelayed(task, delayMs);
	}

	public static void cancel(Runnable task) {
		handler.removeCallbacks(task);
	}

	/**
	 * Drops every task still waiting (the process core shuts down).
	 */
	public static void quit() {
		handler.removeCallbacksAndMessages(null);
	}
}
