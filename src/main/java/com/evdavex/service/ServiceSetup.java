package com.evdavex.service;

import android.content.Context;

import com.evdavex.util.process.ProcessUtil;

/**
 * The process the services run in, set once when the core starts.
 */
public final class ServiceSetup {

	private static Context context;
	private static ProcessUtil.ProcessInfo process;

	public static void init(Context c, ProcessUtil.ProcessInfo info) {
		context = c;
		process = info;
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isMainProcess() {
		return process != null && process.isMainProcess();
	}
}
