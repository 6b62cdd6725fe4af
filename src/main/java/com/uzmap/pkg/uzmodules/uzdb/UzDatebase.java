/*
 * Exposes SQLite to script callers. Each operation has an asynchronous jsmethod that answers
 * through the module context's success or error callback, and a _sync twin that returns a
 * ModuleResult. Open handles live in the name-keyed map, which every other method reads, so a
 * database must be opened under a name before it can be queried, executed against, used in a
 * transaction or closed. The ret and err objects are shared by all methods and reused across
 * calls, and onClean closes whatever is still open.
 */
package com.uzmap.pkg.uzmodules.uzdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;
import com.uzmap.pkg.uzmodules.uzdb.daoImpl.DBDaoImpl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UzDatebase extends UZModule {

	private static final String TAG = "db";
	/**
	 * 开库,关库返回值
	 */
	JSONObject ret = new JSONObject();
	/**
	 * Holds error details for the asynchronous callbacks; the _sync methods put their message into
	 * ret instead.
	 */
	JSONObject err = new JSONObject();

	public UzDatebase(UZWebView view) {
		super(view);
	}

	/**
	 * An empty name returns without calling either callback. Otherwise the path is normalised and
	 * opened through DBDaoImpl, and the resulting handle is stored under the name.
	 */
	public void jsmethod_openDatabase(UZModuleContext moduleContext) {
		
		Log.v(TAG, "open");
		
		 
		String name = moduleContext.optString("name");
		String path = moduleContext.optString("path");
		
		if (TextUtils.isEmpty(name)) {
			return;
		}
		
		DBDaoImpl daoImpl = new DBDaoImpl(mContext);
		path = generatePath(path);
		SQLiteDatabase database = daoImpl.openDatabase(name, path);
		// A failed open stores null here, so later map lookups for this name report the database
		// as not open.
		map.put(name, database);
		try {
			if (database == null) {
				ret.put("status", false);
				err.put("msg", "数据库没有打开");
				moduleContext.error(ret, err, true);
				return;
			}
			ret.put("status", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);

	}

	/**
	 * Follows the same flow as jsmethod_openDatabase but puts status, and msg on failure, into the
	 * returned result; an empty name yields an empty ModuleResult.
	 */
	@SuppressWarnings("rawtypes")
	public ModuleResult jsmethod_openDatabaseSync_sync(UZModuleContext moduleContext) {
		
		Log.v(TAG, "open");
		
		 
		String name = moduleContext.optString("name");
		String path = moduleContext.optString("path");
		
		if (TextUtils.isEmpty(name)) {
			return new ModuleResult();
		}
		
		DBDaoImpl daoImpl = new DBDaoImpl(mContext);
		path = generatePath(path);
		SQLiteDatabase database = daoImpl.openDatabase(name, path);
		map.put(name, database);
		try {
			if (database == null) {
				ret.put("status", false);
				ret.put("msg", "数据库没有打开");
				return new ModuleResult(ret);
			}
			ret.put("status",true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ModuleResult(ret);
	}

	public String generatePath(String path) {
		path = UZUtility.makeRealPath(path, getWidgetInfo());
		String realPath = path;
		if (!TextUtils.isEmpty(realPath)) {
			if (realPath.contains("file://")) {
				realPath = substringAfter(realPath, "file://");
			} else if (realPath.contains("android_asset")) {
				// asset paths are used as they are
			}
			return realPath;
		}
		return null;
	}

	public boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Returns the text after the first separator, "" when the separator is null or absent, and the
	 * input itself when it is null or empty.
	 */
	public String substringAfter(String str, String separator) {
		if (isEmpty(str)) {
			return str;
		}
		if (separator == null) {
			return "";
		}
		int pos = str.indexOf(separator);
		if (pos == -1) {
			return "";
		}
		return str.substring(pos + separator.length());
	}

	/**
	 * 关库
	 * 
	 * @param moduleContext
	 */
	public void jsmethod_closeDatabase(UZModuleContext moduleContext) {
		Log.v(TAG, "closeDatabase");
		
		String name = moduleContext.optString("name");
		SQLiteDatabase sqLiteDatabase = map.get(name);
		try {
		if (sqLiteDatabase == null) {
			ret.put("status",false);
			err.put("msg", "数据库没有打开");
			moduleContext.error(ret, err, true);
			return;
		}
		// An open transaction is ended without the success mark, so its uncommitted work is
		// discarded before the handle closes.
		if (sqLiteDatabase.inTransaction()) {
			sqLiteDatabase.endTransaction();
		}
			sqLiteDatabase.close();
			// Dropping the entry after close makes later calls with this name report the database
			// as not open.
			map.remove(name);
			ret.put("status", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);
	}

	/**
	 * Performs the same rollback-then-close sequence synchronously; when nothing is open under the
	 * name, the returned result carries status false and msg.
	 */
	@SuppressWarnings("rawtypes")
	public ModuleResult jsmethod_closeDatabaseSync_sync(UZModuleContext moduleContext) {
		Log.v(TAG, "closeDatabase");
		
		String name = moduleContext.optString("name");
		SQLiteDatabase sqLiteDatabase = map.get(name);
		try {
			if (sqLiteDatabase == null) {
				ret.put("status", false);
				ret.put("msg", "数据库没有打开");
				return new ModuleResult(ret);
			}
			if (sqLiteDatabase.inTransaction()) {
				sqLiteDatabase.endTransaction();
			}
			sqLiteDatabase.close();
			map.remove(name);
			ret.put("status", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ModuleResult(ret);
	}

	/**
	 * Closes every stored handle, ending open transactions without committing them, then empties
	 * the map. Null entries left by failed opens are skipped.
	 */
	@Override
	protected void onClean() {
		if(map != null){
			for (Map.Entry<String, SQLiteDatabase> entry : map.entrySet()) {
				SQLiteDatabase sqLiteDatabase = entry.getValue();
				if (sqLiteDatabase != null) {
					if (sqLiteDatabase.inTransaction()) {
						sqLiteDatabase.endTransaction();
					}
					sqLiteDatabase.close();
				}
			}
			map.clear();
		}
	}

	/**
	 * Maps each name to its open handle; the open methods write it, and the close methods and
	 * onClean empty it.
	 */
	private Map<String, SQLiteDatabase> map = new HashMap<String, SQLiteDatabase>();

	/**
	 * 事物
	 * 
	 * @param moduleContext
	 */
	public void jsmethod_transaction(UZModuleContext moduleContext) {
		// operation is compared exactly against "begin", "commit" and "rollback". Any other value
		// changes nothing yet still reports status true.
		String name = moduleContext.optString("name");
		String operation = moduleContext.optString("operation");
		SQLiteDatabase sqLiteDatabase = map.get(name);
		try {
			if (sqLiteDatabase == null) {
				ret.put("status", false);
				err.put("msg", "数据库没有打开");
				moduleContext.error(ret, err, true);
				return;
			}
			if ("begin".equals(operation)) {
				sqLiteDatabase.beginTransaction();
			} else if ("commit".equals(operation)) {
				// Ending the transaction after the success mark keeps its work.
				sqLiteDatabase.setTransactionSuccessful();
				sqLiteDatabase.endTransaction();
			} else if ("rollback".equals(operation)) {
				// Ending a transaction without the success mark rolls it back.
				sqLiteDatabase.endTransaction();
			}
			ret.put("status", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);
	}

	/**
	 * The synchronous transaction call returns status in the result, plus msg when no database is
	 * open under the name.
	 */
	@SuppressWarnings("rawtypes")
	public ModuleResult jsmethod_transactionSync_sync(UZModuleContext moduleContext) {
		String name = moduleContext.optString("name");
		String operation = moduleContext.optString("operation");
		SQLiteDatabase sqLiteDatabase = map.get(name);
		try {
			if (sqLiteDatabase == null) {
				ret.put("status", false);
				ret.put("msg", "数据库没有打开");
				return new ModuleResult(ret);
			}
			if ("begin".equals(operation)) {
				sqLiteDatabase.beginTransaction();
			} else if ("commit".equals(operation)) {
				sqLiteDatabase.setTransactionSuccessful();
				sqLiteDatabase.endTransaction();
			} else if ("rollback".equals(operation)) {
				sqLiteDatabase.endTransaction();
			}
			ret.put("status", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ModuleResult(ret);
	}

	/**
	 * 执行sql语句 sqlite3的sql语句
	 * 
	 * @param moduleContext
	 */
	public void jsmethod_executeSql(UZModuleContext moduleContext) {
		Log.v(TAG, "executeSql");
		String name = moduleContext.optString("name");
		String sql = moduleContext.optString("sql");
		SQLiteDatabase sqLiteDatabase = map.get(name);
		try {
			if (sqLiteDatabase == null) {
				ret.put("status", false);
				err.put("msg", "数据库没有打开");
				moduleContext.error(ret, err, true);
				return;
			}
			// execSQL runs a single statement that returns no rows. Any exception it throws, such
			// as bad SQL, is reported through the error callback with its message.
			sqLiteDatabase.execSQL(sql);
		} catch (Exception e) {
			try {
				ret.put("status",false);
				err.put("msg", e.getMessage());
			} catch (JSONException jsonError) {
				jsonError.printStackTrace();
			}
			moduleContext.error(ret, err, true);
			return;
		}
		
		try {
			ret.put("status", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);
	}

	/**
	 * The synchronous execute returns status, and on failure msg holds the exception message or
	 * the not-open notice.
	 */
	@SuppressWarnings("rawtypes")
	public ModuleResult jsmethod_executeSqlSync_sync(UZModuleContext moduleContext) {
		Log.v(TAG, "executeSql");
		String name = moduleContext.optString("name");
		String sql = moduleContext.optString("sql");
		SQLiteDatabase sqLiteDatabase = map.get(name);
		try {
			if (sqLiteDatabase == null) {
				ret.put("status", false);
				ret.put("msg", "数据库没有打开");
				return new ModuleResult(ret);
			}
			sqLiteDatabase.execSQL(sql);
		} catch (Exception e) {
			try {
				ret.put("status",false);
				ret.put("msg", e.getMessage());
			} catch (JSONException jsonError) {
				jsonError.printStackTrace();
			}
			return new ModuleResult(ret);
		}
		try {
			ret.put("status", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ModuleResult(ret);
	}

	/**
	 * 查询
	 * 
	 * @param moduleContext
	 */
	public void jsmethod_selectSql(UZModuleContext moduleContext) {
		String name = moduleContext.optString("name");
		String sql = moduleContext.optString("sql");
		SQLiteDatabase sqLiteDatabase = map.get(name);
		// When nothing is open, the error callback fires and the method returns from inside this
		// try.
		if (sqLiteDatabase == null) {
			try {
				ret.put("status", false);
				err.put("msg", "数据库没有打开");
				moduleContext.error(ret, err, true);
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// All rows are gathered in memory before the callback. Each row becomes an object keyed by
		// column name, so if two columns in one row share a name, only the later value is kept.
		JSONArray data = new JSONArray();
		try {
			Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int count = cursor.getColumnCount();// 获取列数
					JSONObject obj = new JSONObject();
					for (int i = 0; i < count; i++) {
						String columnName = cursor.getColumnName(i);
						String columnValue = null;

						// Before API 11, every column is read with getString. After that, INTEGER
						// uses getLong so 64-bit values survive, REAL goes through formatDouble,
						// and a blob is decoded with the platform default charset.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							columnValue = cursor.getString(i);
						} else {
							int type = cursor.getType(i);
							switch (type) {
							case Cursor.FIELD_TYPE_NULL:
								columnValue = cursor.getString(i);
								break;
							case Cursor.FIELD_TYPE_BLOB:
								columnValue = new String(cursor.getBlob(i));
								break;
							case Cursor.FIELD_TYPE_FLOAT:
								columnValue = formatDouble(cursor
										.getDouble(i));
								break;
							case Cursor.FIELD_TYPE_INTEGER:
								columnValue = String.valueOf(cursor.getLong(i));
								break;
							case Cursor.FIELD_TYPE_STRING:
								columnValue = cursor.getString(i);
								break;
							default:
								columnValue = null;
								break;
							}
						}
						
						// SQL NULL and empty text both arrive as "", so callers cannot tell them
						// apart.
						if (TextUtils.isEmpty(columnValue)) {
							columnValue = "";
						}
						try {
							obj.put(columnName, columnValue);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					data.put(obj);
				}
				cursor.close();
			}
			// Success is reported in a fresh object holding data and status, so the shared ret is
			// left untouched.
			JSONObject jo = new JSONObject();
			jo.put("data", data);
			jo.put("status", true);
			moduleContext.success(jo, true);
		} catch (Exception e) {
			try {
				// Any exception raised while querying, such as bad SQL, is reported through err
				// with its message.
				err.put("msg", e.getMessage());
				ret.put("status", false);
				moduleContext.error(ret, err, true);
			} catch (JSONException jsonError) {
				jsonError.printStackTrace();
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Returns data and status in one object. If building the error result itself throws a
	 * JSONException, the method falls through to an empty ModuleResult.
	 */
	@SuppressWarnings("rawtypes")
	public ModuleResult jsmethod_selectSqlSync_sync(UZModuleContext moduleContext) {
		String name = moduleContext.optString("name");
		String sql = moduleContext.optString("sql");
		SQLiteDatabase sqLiteDatabase = map.get(name);
		if (sqLiteDatabase == null) {
			try {
				ret.put("status", false);
				ret.put("msg", "数据库没有打开");
				return new ModuleResult(ret);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONArray data = new JSONArray();
		try {
			Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int count = cursor.getColumnCount();// 获取列数
					JSONObject obj = new JSONObject();
					for (int i = 0; i < count; i++) {
						String columnName = cursor.getColumnName(i);
						String columnValue = null;
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							columnValue = cursor.getString(i);
						} else {
							int type = cursor.getType(i);
							switch (type) {
							case Cursor.FIELD_TYPE_NULL:
								columnValue = cursor.getString(i);
								break;
							case Cursor.FIELD_TYPE_BLOB:
								columnValue = new String(cursor.getBlob(i));
								break;
							case Cursor.FIELD_TYPE_FLOAT:
								columnValue = formatDouble(cursor
										.getDouble(i));
								break;
							case Cursor.FIELD_TYPE_INTEGER:
								columnValue = String.valueOf(cursor.getLong(i));
								break;
							case Cursor.FIELD_TYPE_STRING:
								columnValue = cursor.getString(i);
								break;
							default:
								columnValue = null;
								break;
							}
						}
						if (TextUtils.isEmpty(columnValue)) {
							columnValue = "";
						}
						try {
							obj.put(columnName, columnValue);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					data.put(obj);
				}
				cursor.close();
			}
			JSONObject jo = new JSONObject();
			jo.put("data", data);
			jo.put("status", true);
			return new ModuleResult(jo);
		} catch (Exception e) {
			try {
				ret.put("msg", e.getMessage());
				ret.put("status", false);
				return new ModuleResult(ret);
			} catch (JSONException jsonError) {
				jsonError.printStackTrace();
			}
			e.printStackTrace();
		}
		return new ModuleResult();
	}

	/**
	 * Locale.US keeps '.' as the decimal mark, and the grouping commas are removed, so 1234.5
	 * gives "1234.5" and 2.0 gives "2". At most six fraction digits are kept.
	 */
	private String formatDouble(double value){
		DecimalFormat df = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.US));
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(6);
		return df.format(value).replaceAll(",", "");
	}
	
}
