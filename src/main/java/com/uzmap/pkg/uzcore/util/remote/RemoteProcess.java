/*
 * Sets a per-process WebView data folder once, using the part of the process name after the colon
 * as the suffix.
 */
package com.uzmap.pkg.uzcore.util.remote;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.evdavex.util.process.ProcessUtil;

/**
 * Setup of the app's other processes: a WebView there needs its own data folder (Android 9+).
 */
public final class RemoteProcess {

	private static boolean initialized;

	public static void init(Context context) {
		if (initialized) {
			return;
		}
		initialized = true;
		ProcessUtil.ProcessInfo info = ProcessUtil.getProcessInfo(context);
		int colon = info.name != null ? info.name.indexOf(':') : -1;
		// For example, a process named name:push gets the suffix push; the main process has no
		// colon and keeps the default folder. The call has to come before any WebView exists in
		// the process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && colon >= 0) {
			WebView.setDataDirectorySuffix(info.name.substring(colon + 1));
		}
	}
}
