/*
 * Gathers display metrics and package information in a singleton that init creates; getInstance
 * returns null until init has run with a context. density and tabletMode first come from system
 * resources when the class loads, then init overwrites them with the default display's metrics and
 * the device tablet check. Orientation and device type live in static fields, and pxToDp and
 * dpToPx convert with the static density. Package queries all go through the helper obtained
 * during init.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evdavex.common.system.DeviceUtil;
import com.evdavex.common.system.PackageHelper;
import com.evdavex.common.system.PackageHelperFactory;
import com.evdavex.common.system.SystemUtil;
import com.uzmap.pkg.base.os.DeviceInfo;
import com.uzmap.pkg.uzapp.AppConfig;

public class ScreenInfo {

	public static float density;

	public static boolean tabletMode;

	public int heightPixels;
	public int widthPixels;
	public int densityDpi;

	public int tabHeight;
	public int touchSlop;

	private static int orientation = -1;
	private static int deviceType = 0;

	private static ScreenInfo instance;
	private DisplayMetrics displayMetrics;

	private PackageHelper packageHelper;

	static {
		// Runs before any instance exists, so the dp/px conversions work even if init is never
		// called.
		Resources system = Resources.getSystem();
		DisplayMetrics metrics = system.getDisplayMetrics();

		density = metrics.density;

		tabletMode = AppConfig.isTelevision();
	}

	private ScreenInfo(Context c) {
		initMetrics(c);
	}

	public static ScreenInfo getInstance() {
		return instance;
	}

	public static ScreenInfo init(Context c) {
		// Only the first context counts; later calls return the existing instance.
		if (instance == null) {
			instance = new ScreenInfo(c);
		}

		return instance;
	}

	public static void setOrientation(int newOrientation) {
		int old = orientation;

		if (old != newOrientation) {
			orientation = newOrientation;
		}
	}

	public static void setDeviceType(int type) {
		if (deviceType != type) {
			deviceType = type;
		}
	}

	@SuppressWarnings("deprecation")
	private void initMetrics(Context context) {
		final WindowManager wm = SystemUtil.getWindowManager(context);

		DisplayMetrics m = this.displayMetrics = new DisplayMetrics();

		final int sdkVersion = android.os.Build.VERSION.SDK_INT;

		final Display display = wm.getDefaultDisplay();

		// From API 17, real metrics cover the full display, including areas used by system
		// decorations. Earlier levels report the size available to the app.
		if (sdkVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealMetrics(m);
		} else {
			display.getMetrics(m);
		}

		this.heightPixels = m.heightPixels;
		this.widthPixels = m.widthPixels;
		this.density = m.density;
		this.densityDpi = m.densityDpi;

		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// 45 dp converted to pixels, for example 90 at density 2.0.
		this.tabHeight = (int) (m.density * 45);

		// Replaces any value set earlier through setDeviceType.
		deviceType = DeviceInfo.getDeviceType(context);

		initPackage(context);
	}

	public static boolean isPortrait() {
		// Codes 0 and 2 are portrait; the initial -1 counts as not portrait.
		return orientation == 2 || orientation == 0;
	}

	/**
	 * At density 2.0, 45 px gives round(22.5 + 0.49) = 23 dp.
	 */
	public static int pxToDp(int px) {
		// 为了正确的四舍五入，在dpi的基准上加上0.49
		return Math.round(px / density + .49f);
	}

	private void initPackage(Context context) {
		final PackageHelperFactory factory = PackageHelperFactory.getInstance(context);
		this.packageHelper = factory.getHelper();

		tabletMode = DeviceUtil.isTablet();
	}

	/**
	 * At density 2.0, 15 dp gives 30 px.
	 */
	public static int dpToPx(int dp) {
		return Math.round(density * dp);
	}

	public String getConfigValue(String key) {
		return getPackageHelper().getValue(key);
	}

	public PackageHelper getPackageHelper() {
		return packageHelper;
	}

	public PackageInfo getPackageInfo() {
		return getPackageHelper().getPackageInfo();
	}

	public ApplicationInfo getAppInfo() {
		return getPackageHelper().getApplicationInfo();
	}

	public String getDataDir() {
		return getAppInfo().dataDir;
	}

	public String getVersionName() {
		return getPackageInfo().versionName;
	}

	public int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	public boolean isVersionUnset() {
		// A version name of "0.0.0" is treated as unset.
		return "0.0.0".equals(getVersionName());
	}

	public boolean isDebugMode() {
		return getPackageHelper().isDebugMode();
	}

	public boolean isReleaseMode() {
		return getPackageHelper().isReleaseMode();
	}

	public boolean isHelperReady() {
		return packageHelper.isReady();
	}
}
