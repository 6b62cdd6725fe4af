/*
 * Opens a database at a given path and version through SQLiteOpenHelper, but leaves creation and
 * upgrade empty. A version change therefore runs no migration and only records the new version.
 */
package com.uzmap.pkg.uzmodules.uzdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates a database file at the given path and version. The modules make their tables with SQL
 * of their own, so a new database starts empty.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String path, int version) {
		super(context, path, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
