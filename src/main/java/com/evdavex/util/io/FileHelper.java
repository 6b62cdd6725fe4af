/*
 * Caches the files folder in init. getWidgetDir builds a new File on each call, and before init
 * its parent is null, so it resolves to the bare relative path widget.
 */
package com.evdavex.util.io;

import android.content.Context;

import java.io.File;

/**
 * The app's storage folders: widgets kept in storage go to widget/ under the files folder.
 */
public final class FileHelper {

	private static File filesDir;

	public static void init(Context context) {
		filesDir = context.getFilesDir();
	}

	public static File getWidgetDir() {
		return new File(filesDir, "widget");
	}
}
