/*
 * Keeps one shared registry that maps database names to DBWrap handles, opens SQLite files into it
 * and closes them out of it. rawQuery only looks the name up in the Hashtable, so openDatabase
 * must have succeeded for that name first, and closeDatabase removes the entry again. Each result
 * row comes back as a JSON object whose values are all strings.
 */
package com.uzmap.pkg.uzmodules.uzdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager {
	private Map<String, DBWrap> mDBMap = new Hashtable<String, DBWrap>();
	static final int DB_VERSION = 1;
	private static DBManager instance; 

	private DBManager(){};
	
	public DBWrap getDatabase(String dbName){
		return mDBMap.get(dbName);
	}
	
	public void putDatabase(String dbName, DBWrap database){
		mDBMap.put(dbName, database);
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DBManager instance(){
		if(instance == null){
			instance = new DBManager();
		}
		return instance;
	}
	
	public boolean openDatabase(Context context, String dbName, String path, boolean readonly){
		SQLiteDatabase database = null;
		// With no explicit path, the name is resolved inside the app's private databases folder.
		// An existing non-empty file is opened read-write, while a missing or zero-length file is
		// passed to DBHelper at DB_VERSION.
		if (TextUtils.isEmpty(path)) {
			if(dbName != null && !TextUtils.isEmpty(dbName)){
				path = context.getDatabasePath(dbName).getAbsolutePath();
				File file = new File(path);
				if(file.exists() && file.length() > 0){
					try {
						database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
					} catch (Exception e) {
					}
				}else{
					try {
						database = new DBHelper(context, path, DB_VERSION).getWritableDatabase();
					} catch (Exception e) {
					}
				}
			} 
		}else{
			// Missing parent folders are created first, because openOrCreateDatabase creates the
			// file but not its directories.
			File dbFile = new File(path);
			File dbParent = dbFile.getParentFile();
			if(!dbParent.exists()){
				dbParent.mkdirs();
			}
			try {
				database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			} catch (Exception e) {
			}
		}
		// Open errors are swallowed above, so a null handle is the only sign of failure; readonly
		// is only recorded on the wrapper.
		if(database != null){
			DBWrap localDB = new DBWrap(database);
			localDB.setReadonly(readonly);
			putDatabase(dbName, localDB);
		}
		return (database != null);
	}
	
	public boolean closeDatabase(String dbName){
		if(TextUtils.isEmpty(dbName)){
			return false;
		}
		DBWrap dbWrap = null;
		try {
			dbWrap = mDBMap.remove(dbName);
		} catch (Exception e) {
		}
		// An open transaction is marked successful and ended before close. The method returns true
		// whenever an entry existed, even if closing it threw.
		if(dbWrap != null){
			try {
				if(dbWrap.inTransaction()){
					dbWrap.setTransactionSuccessful();
					dbWrap.endTransaction();
				}
				dbWrap.close();
			} catch (Exception e) {
			}
			return true;
		}else{
			return false;
		}
	}
	
	public JSONArray rawQuery(String dbName, String sql) throws Exception{
		DBWrap dbWrap = getDatabase(dbName);
		JSONArray data = new JSONArray();
		Cursor cursor = dbWrap.rawQuery(sql, null);
		if(cursor != null){
			while(cursor.moveToNext()){
				int count = cursor.getColumnCount();
				JSONObject obj = new JSONObject();
				for (int i = 0; i < count; i++) {
					String columnName = cursor.getColumnName(i);
					String value = null;
					
					// Before API 11, Cursor has no getType, so every column is read as text. On
					// later versions INTEGER is read via getLong so 64-bit values survive, and
					// REAL goes through formatDouble.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
						value = cursor.getString(i);
					}else{
						int type = cursor.getType(i);
						switch (type) {
						case Cursor.FIELD_TYPE_NULL:
							value = cursor.getString(i);
							break;
						case Cursor.FIELD_TYPE_BLOB:
							value = new String(cursor.getBlob(i));
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							value = formatDouble(cursor.getDouble(i));
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							value = String.valueOf(cursor.getLong(i));
							break;
						case Cursor.FIELD_TYPE_STRING:
							value = cursor.getString(i);
							break;
						default:
							value = null;
							break;
						}
					}
					
					// SQL NULL and empty text both become "", so callers cannot tell them apart.
					if(TextUtils.isEmpty(value)){
						value = "";
					}
					try {
						obj.put(columnName, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				data.put(obj);
			}
			cursor.close();
			
		}
		return data;
	}

	private String formatDouble(double value){
		// Locale.US fixes '.' as the decimal mark and ',' as the grouping mark, and the commas are
		// then stripped. For example, 1234.5 formats as "1,234.5" and is returned as "1234.5", 2.0
		// gives "2", and at most six decimals are kept.
		DecimalFormat df = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.US));
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(6);
		return df.format(value).replaceAll(",", "");
	}
	
}
