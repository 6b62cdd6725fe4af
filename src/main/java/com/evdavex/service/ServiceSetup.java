/*
 * Holds the service layer's start-up hook, whose body is empty, so calling it has no effect.
 */
package com.evdavex.service;

import android.content.Context;

import com.evdavex.util.process.ProcessUtil;

/**
 * Told the process the services run in when the core starts; no service here needs it.
 */
public final class ServiceSetup {

	public static void init(Context context, ProcessUtil.ProcessInfo info) {
	}
}
