package com.evdavex.common.util;

import android.os.Build;

public final class ReflectUtil {

	public static Class<?> forName(String name) throws ClassNotFoundException {
		return Class.forName(name);
	}

	/**
	 * Secondary dex files need MultiDex below Android 5.0; ART loads them itself.
	 */
	public static boolean isMultiDexNeeded() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	}
}
