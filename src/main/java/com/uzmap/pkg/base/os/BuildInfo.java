package com.uzmap.pkg.base.os;

import android.os.Build;

/**
 * The Android SDK level the app runs on.
 */
public final class BuildInfo {

	/**
	 * The level is copied once, when the class is first loaded.
	 */
	public static final int sdkInt = Build.VERSION.SDK_INT;
}
