/*
 * Wraps one open SQLiteDatabase and forwards each call to it unchanged. It adds only a read-only
 * flag, which starts false.
 */
package com.uzmap.pkg.uzmodules.uzdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * An open database as DBManager keeps it. The read-only flag is only recorded here; the modules
 * check it before writing.
 */
public class DBWrap {
	private final SQLiteDatabase mDatabase;
	private boolean mReadonly;

	public DBWrap(SQLiteDatabase database) {
		mDatabase = database;
	}

	public void setReadonly(boolean readonly) {
		mReadonly = readonly;
	}

	public boolean readonly() {
		return mReadonly;
	}

	/**
	 * Pair each begin with endTransaction. The work commits only if setTransactionSuccessful ran
	 * in between; otherwise it is rolled back.
	 */
	public void beginTransaction() {
		mDatabase.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDatabase.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDatabase.endTransaction();
	}

	public boolean inTransaction() {
		return mDatabase.inTransaction();
	}

	public void execSQL(String sql) {
		mDatabase.execSQL(sql);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return mDatabase.rawQuery(sql, selectionArgs);
	}

	public void close() {
		mDatabase.close();
	}
}
