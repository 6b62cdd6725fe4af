package com.evdavex.common.system;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

public final class SystemUtil {

	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static WindowManager getWindowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
}
