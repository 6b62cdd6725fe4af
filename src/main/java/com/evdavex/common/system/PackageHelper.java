package com.evdavex.common.system;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

/**
 * The app's own package: its info, and the values of its manifest meta-data. A debuggable build is
 * a trial build, and it shows the developer helper; the meta-data flag "uz_helper" turns it on too,
 * and "uz_release" marks a release build.
 */
public class PackageHelper {

	private final PackageInfo packageInfo;
	private final ApplicationInfo applicationInfo;

	PackageHelper(PackageInfo packageInfo, ApplicationInfo applicationInfo) {
		this.packageInfo = packageInfo;
		this.applicationInfo = applicationInfo;
	}

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public String getValue(String key) {
		Bundle meta = applicationInfo != null ? applicationInfo.metaData : null;
		Object value = meta != null ? meta.get(key) : null;
		return value != null ? String.valueOf(value) : null;
	}

	public boolean isDebugMode() {
		return applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public boolean isReleaseMode() {
		return "true".equals(getValue("uz_release"));
	}

	public boolean isReady() {
		return "true".equals(getValue("uz_helper"));
	}
}
