/*
 * Static holder of the update folder. init must run first: until then getUpdateDir returns null
 * and hasUpdate answers false.
 */
package com.evdavex.service.update;

import android.content.Context;

import java.io.File;

/**
 * The folder an installed smart update lives in: a full widget at update/widget/ under the app's
 * files folder.
 */
public class UpdateManager {

	private static File updateDir;

	public static void init(Context context) {
		updateDir = new File(context.getFilesDir(), "update");
	}

	public static File getUpdateDir() {
		return updateDir;
	}

	public static boolean hasUpdate() {
		return updateDir != null && new File(updateDir, "widget").isDirectory();
	}
}
