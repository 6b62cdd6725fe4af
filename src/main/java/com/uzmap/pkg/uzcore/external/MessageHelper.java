/*
 * Shows a short toast with the given text on the application context, and does nothing when no
 * context is available.
 */
package com.uzmap.pkg.uzcore.external;

import android.content.Context;
import android.widget.Toast;

import com.evdavex.EvdavexCore;

/**
 * Short messages to the user (a toast on the application context).
 */
public final class MessageHelper {

    public static void showMessage(String msg) {
        Context context = EvdavexCore.getContext();
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
