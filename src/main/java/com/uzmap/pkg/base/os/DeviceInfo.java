/*
 * Classifies the device: a television UI mode wins, otherwise DeviceUtil.isTablet decides between
 * TABLET and PHONE.
 */
package com.uzmap.pkg.base.os;

import android.content.Context;
import android.content.res.Configuration;

import com.evdavex.common.system.DeviceUtil;

public final class DeviceInfo {

	public static final int PHONE = 0;
	public static final int TABLET = 1;
	public static final int TELEVISION = 2;

	public static int getDeviceType(Context context) {
		// Masking keeps only the UI mode type bits and drops the night-mode bits.
		int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
		if (mode == Configuration.UI_MODE_TYPE_TELEVISION) {
			return TELEVISION;
		}
		return DeviceUtil.isTablet() ? TABLET : PHONE;
	}
}
