package com.evdavex.common;

import android.app.ActivityManager;
import android.content.Context;

import com.evdavex.EvdavexCore;

/**
 * Device traits that change how the UI behaves.
 */
public final class DeviceCompat {

    private DeviceCompat() {
    }

    /**
     * Low-memory devices fade windows in and out instead of sliding them.
     */
    public static boolean prefersFadeTransition() {
        Context context = EvdavexCore.getContext();
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }
}
