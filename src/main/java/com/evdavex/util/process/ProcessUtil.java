/*
 * Finds the current process name and compares it with the package name. getProcessInfo reads the
 * package, and processName first tries Application.getProcessName on Android P and later. It then
 * scans the running processes for this pid and finally falls back to the package name, which makes
 * the result count as the main process.
 */
package com.evdavex.util.process;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

/**
 * Which of the app's processes this is: the main one (named as the package), another one of the
 * app ("package:name"), or a process outside the app's names, which the core leaves alone.
 */
public final class ProcessUtil {

	public static final class ProcessInfo {
		public final String name;
		public final String packageName;

		ProcessInfo(String name, String packageName) {
			this.name = name;
			this.packageName = packageName;
		}

		public boolean isMainProcess() {
			return packageName.equals(name);
		}

		public boolean isExcluded() {
			// A null name is never excluded. For package com.a, the names com.a and com.a:push
			// stay, while com.ab is excluded because the colon is required.
			return name != null && !name.equals(packageName) && !name.startsWith(packageName + ":");
		}
	}

	public static ProcessInfo getProcessInfo(Context context) {
		String pkg = context.getPackageName();
		return new ProcessInfo(processName(context, pkg), pkg);
	}

	private static String processName(Context context, String fallback) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			String name = Application.getProcessName();
			if (name != null && !name.isEmpty()) {
				return name;
			}
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			int pid = android.os.Process.myPid();
			for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
				if (p.pid == pid) {
					return p.processName;
				}
			}
		}
		return fallback;
	}
}
