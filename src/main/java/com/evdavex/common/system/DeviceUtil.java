package com.evdavex.common.system;

import android.content.Context;
import android.content.res.Configuration;

import com.evdavex.EvdavexCore;

public final class DeviceUtil {

	/**
	 * A large or extra-large screen counts as a tablet.
	 */
	public static boolean isTablet() {
		Context context = EvdavexCore.getContext();
		if (context == null) {
			return false;
		}
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
