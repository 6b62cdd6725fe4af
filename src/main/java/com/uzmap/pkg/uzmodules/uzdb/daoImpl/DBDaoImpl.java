/*
 * Resolves a database file from a name or an explicit path, creates any missing parent folders,
 * and opens or creates the file with SQLite.
 */
package com.uzmap.pkg.uzmodules.uzdb.daoImpl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;

/**
 * Opens the databases of UzDatebase: by name in the app's database folder, or at the given file
 * path. The file and its folder are created when missing.
 */
public class DBDaoImpl {
	private final Context mContext;

	public DBDaoImpl(Context context) {
		mContext = context;
	}

	/**
	 * Returns null when the file can't be opened or created.
	 */
	public SQLiteDatabase openDatabase(String name, String path) {
		// A null or empty path falls back to the name inside the app's database folder.
		File file = TextUtils.isEmpty(path) ? mContext.getDatabasePath(name) : new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			// Any failure to open is swallowed, so callers must handle a null result.
			return SQLiteDatabase.openOrCreateDatabase(file, null);
		} catch (Exception e) {
			return null;
		}
	}
}
