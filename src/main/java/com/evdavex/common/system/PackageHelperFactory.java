package com.evdavex.common.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads the app's package once and hands out its helper.
 */
public final class PackageHelperFactory {

	private static PackageHelperFactory instance;

	private final PackageHelper helper;

	private PackageHelperFactory(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		ApplicationInfo app = null;
		try {
			info = pm.getPackageInfo(context.getPackageName(), 0);
			app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			app = context.getApplicationInfo();
		}
		helper = new PackageHelper(info != null ? info : new PackageInfo(), app);
	}

	public static synchronized PackageHelperFactory getInstance(Context context) {
		if (instance == null) {
			instance = new PackageHelperFactory(context);
		}
		return instance;
	}

	public PackageHelper getHelper() {
		return helper;
	}
}
