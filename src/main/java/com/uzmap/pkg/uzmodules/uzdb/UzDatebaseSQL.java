/*
 * Exposes local database operations and a directory listing to script code, each in two forms: a
 * callback form that answers through the module context and a _sync form that returns a
 * ModuleResult directly. Database handles are held by name in the DBManager singleton, so
 * openDatabase must succeed for a name before transaction, executeSql or selectSql can find it
 * under that name. A path containing android_asset/ is first copied out of the app's bundled
 * assets into a private folder, once per file name, and the copy is what gets opened. Every result
 * object carries a boolean status, with msg on database failures and msg plus code on listing
 * failures.
 */
package com.uzmap.pkg.uzmodules.uzdb;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.evdavex.common.util.ScriptUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UzDatebaseSQL extends UZModule {

	public UzDatebaseSQL(UZWebView webView) {
		super(webView);
	}

	/**
	 * Lists the immediate children of a directory, splitting them into absolute file paths and
	 * folder paths. With no directory argument it lists the default databases folder beside the
	 * files dir, which is not checked first, so a missing folder gives two empty arrays instead of
	 * an error. Only a caller-supplied directory can fail: code 1 when nothing exists at the path,
	 * code 2 when it is a regular file.
	 */
	public void jsmethod_subfile(UZModuleContext moduleContext) {
		String directory = moduleContext.optString("directory");
		String targetPath = "";
		if(TextUtils.isEmpty(directory)){
			// For example, a files dir of <app data>/files gives <app data>/databases/ here.
			targetPath = context().getFilesDir().getParent() + File.separator
					+ "databases" + File.separator;
		}else{
			targetPath = makeRealPath(directory);
			File file = new File(targetPath);
			if(!file.exists()){
				subfileCall(moduleContext, false, 1, "该路径不存在文件", null, null);
				return;
			}
			if(file.isFile()){
				subfileCall(moduleContext, false, 2, "该路径是文件路径非目录路径", null, null);
				return;
			}
		}
		File currentFile = new File(targetPath);
		File[] fileList=currentFile.listFiles();
		// the directory may be missing or unreadable
		if(fileList == null){
			fileList = new File[0];
		}
		JSONArray files = new JSONArray();
		JSONArray folders = new JSONArray();
		// Entries that are neither regular files nor directories are dropped, and listFiles
		// promises no order, so array order is unspecified.
		for (File file : fileList) {
			if(file.isFile()){
				files.put(file.getAbsolutePath());
			}else if(file.isDirectory()){
				folders.put(file.getAbsolutePath());
			}
		}
		subfileCall(moduleContext, true, 0, "", files, folders);
	}
	
	/**
	 * Same steps as jsmethod_subfile, but the object is returned to the caller; on failure msg and
	 * code sit inside that one object rather than in a separate error object.
	 */
	public ModuleResult jsmethod_subfileSync_sync(UZModuleContext moduleContext) {
		String directory = moduleContext.optString("directory");
		String targetPath = "";
		if(TextUtils.isEmpty(directory)){
			targetPath = context().getFilesDir().getParent() + File.separator
					+ "databases" + File.separator;
		}else{
			targetPath = makeRealPath(directory);
			File file = new File(targetPath);
			if(!file.exists()){
				JSONObject result = subfileCall(false, 1, "该路径不存在文件", null, null);
				return new ModuleResult(result);
			}
			if(file.isFile()){
				JSONObject result = subfileCall(false, 2, "该路径是文件路径非目录路径", null, null);
				return new ModuleResult(result);
			}
		}
		File currentFile = new File(targetPath);
		File[] fileList=currentFile.listFiles();
		// the directory may be missing or unreadable
		if(fileList == null){
			fileList = new File[0];
		}
		JSONArray files = new JSONArray();
		JSONArray folders = new JSONArray();
		for (File file : fileList) {
			if(file.isFile()){
				files.put(file.getAbsolutePath());
			}else if(file.isDirectory()){
				folders.put(file.getAbsolutePath());
			}
		}
		JSONObject result = subfileCall(true, 0, "", files, folders);
		return new ModuleResult(result);
	}
	
	/**
	 * Builds the synchronous listing result: files and folders on success, msg and code on
	 * failure. It returns null only if a JSONException is thrown, and that null is then wrapped in
	 * the ModuleResult.
	 */
	public JSONObject subfileCall(boolean status, int code, String msg, JSONArray files, JSONArray folders) {
		try {
			JSONObject ret = new JSONObject();
			ret.put("status", status);
			if (status) {
				ret.put("files", files);
				ret.put("folders", folders);
			} else {
				ret.put("msg", msg);
				ret.put("code", code);
			}
			return ret;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Unlike the sync builder, failure details go into a separate err object passed as the second
	 * argument of error(), while ret keeps only status. Both calls pass false as the last
	 * argument, whereas the database callbacks below pass true.
	 */
	private void subfileCall(UZModuleContext moduleContext, boolean status, int code,
			 String msg, JSONArray files, JSONArray folders) {
		try {
			JSONObject ret = new JSONObject();
			JSONObject err = new JSONObject();
			ret.put("status", status);
			if (status) {
				ret.put("files", files);
				ret.put("folders", folders);
			} else {
				err.put("msg", msg);
				err.put("code", code);
			}
			if (status) {
				moduleContext.success(ret, false);
			} else {
				moduleContext.error(ret, err, false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

    /**
     * The name is checked on the calling thread; the rest runs on a fresh thread because the asset
     * copy does file I/O, so success or error callbacks fire from that background thread. Each
     * call starts its own thread, and nothing here orders two concurrent opens.
     */
    public void jsmethod_openDatabase(final UZModuleContext moduleContext) {
        String dbName = moduleContext.optString("name");

        if(TextUtils.isEmpty(dbName)) {
            errorCallback(moduleContext, "Database Name Can Not Be Null!");
            return;
        }

        new Thread() {
            @Override
            public void run() {
                String filePath = moduleContext.optString("path");
                filePath = makeRealPath(filePath);
                // Non-null only when the path contains android_asset/; it then holds the part
                // after that prefix.
                String assetPath = isAssetPath(filePath);
                boolean isAsset = false;
                if(assetPath != null) {
                    // Context.getDir creates this private folder if it is missing, so the copy
                    // always has a parent to write into.
                    String dir = context().getDir("database", Context.MODE_PRIVATE).getPath() + File.separator;
                    // If a file with the asset's name already exists in the folder, its path is
                    // returned without copying, so a changed bundled asset does not replace an
                    // earlier copy.
                    filePath = copyDatebase(moduleContext, assetPath, dir);
                    if(filePath == null) {
                        errorCallback(moduleContext, "I/O Error!");
                        return;
                    }
                    isAsset = true;
                }

                String path = "";
                do {
                    if(filePath != null) {
                        path = filePath.replaceFirst("file://", "");
                    }
                } while(false);


                if(DBManager.instance().openDatabase(context(), dbName, path, isAsset)) {
                    successCallback(moduleContext, "");
                } else {
                    // An empty path is reported as a generic exception, any other failure as an
                    // inaccessible path; the underlying reason from openDatabase is not passed on.
                    String error = TextUtils.isEmpty(path) ? "Exception" : "Database Path Can Not Access";
                    errorCallback(moduleContext, error);
                }
            }

        }.start();

    }
    
    /**
     * Same steps as jsmethod_openDatabase but on the calling thread, including any first-time
     * asset copy, so a large copy blocks the caller until it finishes.
     */
    public ModuleResult jsmethod_openDatabaseSync_sync(UZModuleContext moduleContext) {
        String dbName = moduleContext.optString("name");
        
        if(TextUtils.isEmpty(dbName)) {
            return new ModuleResult(errorCallback("Database Name Can Not Be Null!"));
        }
        
        String filePath = moduleContext.optString("path");
        filePath = makeRealPath(filePath);
        String assetPath = isAssetPath(filePath);
        boolean isAsset = false;
        if(assetPath != null) {
            String dir = context().getDir("database", Context.MODE_PRIVATE).getPath() + File.separator;
            filePath = copyDatebase(moduleContext, assetPath, dir);
            if(filePath == null) {
            	return new ModuleResult(errorCallback("I/O Error!"));
            }
            isAsset = true;
        }

        String path = "";
        do {
            if(filePath != null) {
                path = filePath.replaceFirst("file://", "");
            }
        } while(false);


        if(DBManager.instance().openDatabase(context(), dbName, path, isAsset)) {
        	return new ModuleResult(successCallback());
        } else {
            String error = TextUtils.isEmpty(path) ? "Exception" : "Database Path Can Not Access";
            return new ModuleResult(errorCallback(error));
        }
    }
    
    /**
     * A false result from closeDatabase is always reported as the database not being open.
     */
    public ModuleResult jsmethod_closeDatabaseSync_sync(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");

        if (TextUtils.isEmpty(name)) {
            return new ModuleResult(errorCallback("Database Name Can Not Be Null!"));
        }

        boolean closeDatabase = DBManager.instance().closeDatabase(name);
        if (closeDatabase) {
        	return new ModuleResult(successCallback());
        } else {
        	return new ModuleResult(errorCallback("Database Not Open"));
        }
    }

    public void jsmethod_closeDatabase(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");

        if (TextUtils.isEmpty(name)) {
            errorCallback(moduleContext, "Database Name Can Not Be Null!");
            return;
        }

        boolean closeDatabase = DBManager.instance().closeDatabase(name);
        if (closeDatabase) {
            successCallback(moduleContext, "");
        } else {
            errorCallback(moduleContext, "Database Not Open");
        }
    }

    /**
     * Maps the operation string onto DBWrap calls. Transaction state lives in the DBWrap held by
     * DBManager, so begin and commit come in separate calls on the same name. Commit marks the
     * transaction successful before ending it, while rollback ends it without that mark. Only the
     * commit branch is inside a try, so an exception from begin or rollback leaves this method
     * uncaught. Readonly databases are refused before any operation is attempted.
     */
    public void jsmethod_transaction(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");

        if(TextUtils.isEmpty(name)) {
            errorCallback(moduleContext, "Database Name Can Not Be Null!");
            return;
        }

        DBWrap db = DBManager.instance().getDatabase(name);
        if(db == null) {
            errorCallback(moduleContext, "Database Not Open");
            return;
        }

        if(db.readonly()) {
            errorCallback(moduleContext, "Database Readonly");
            return;
        }

        // The default empty string matches no branch and ends in Operation Error.
        String operation = moduleContext.optString("operation", "");
        if("begin".equals(operation)) {
            db.beginTransaction();
        } else if("commit".equals(operation)) {
            try {
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                errorCallback(moduleContext, e.getMessage());
                return;
            }
        } else if("rollback".equals(operation)) {
            db.endTransaction();
        } else {
            errorCallback(moduleContext, "Operation Error!");
            return;
        }

        successCallback(moduleContext, "");

    }
    
    /**
     * Synchronous twin of jsmethod_transaction with the same checks and branches, each result
     * returned as a ModuleResult instead of sent by callback.
     */
    public ModuleResult jsmethod_transactionSync_sync(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");

        if(TextUtils.isEmpty(name)) {
            return new ModuleResult(errorCallback("Database Name Can Not Be Null!"));
        }

        DBWrap db = DBManager.instance().getDatabase(name);
        if(db == null) {
            return new ModuleResult(errorCallback("Database Not Open"));
        }

        if(db.readonly()) {
            return new ModuleResult(errorCallback("Database Readonly"));
        }

        String operation = moduleContext.optString("operation", "");
        if("begin".equals(operation)) {
            db.beginTransaction();
        } else if("commit".equals(operation)) {
            try {
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                return new ModuleResult(errorCallback(e.getMessage()));
            }
        } else if("rollback".equals(operation)) {
            db.endTransaction();
        } else {
            return new ModuleResult(errorCallback("Operation Error!"));
        }

        return new ModuleResult(successCallback());

    }

    /**
     * Runs one statement without collecting rows; it needs the database open and not readonly, and
     * any exception from execSQL is returned as its message.
     */
    public void jsmethod_executeSql(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");

        if(TextUtils.isEmpty(name)) {
            errorCallback(moduleContext, "Database Name Can Not Be Null!");
            return;
        }

        String sql = moduleContext.optString("sql");
        if(TextUtils.isEmpty(sql)) {
            errorCallback(moduleContext, "SQL Can Not Be Null!");
            return;
        }

        DBWrap db = DBManager.instance().getDatabase(name);
        if(db == null) {
            errorCallback(moduleContext, "Database Not Open");
            return;
        }

        if(db.readonly()) {
            errorCallback(moduleContext, "Database Readonly");
            return;
        }

        try {
            db.execSQL(sql);
        } catch (Exception e) {
            errorCallback(moduleContext, e.getMessage());
            return;
        }

        successCallback(moduleContext, "");

    }
    
    public ModuleResult jsmethod_executeSqlSync_sync(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");

        if(TextUtils.isEmpty(name)) {
            return new ModuleResult(errorCallback("Database Name Can Not Be Null!"));
        }

        String sql = moduleContext.optString("sql");
        if(TextUtils.isEmpty(sql)) {
            return new ModuleResult(errorCallback("SQL Can Not Be Null!"));
        }

        DBWrap db = DBManager.instance().getDatabase(name);
        if(db == null) {
            return new ModuleResult(errorCallback("Database Not Open"));
        }

        if(db.readonly()) {
            return new ModuleResult(errorCallback("Database Readonly"));
        }

        try {
            db.execSQL(sql);
        } catch (Exception e) {
        	return new ModuleResult(errorCallback(e.getMessage()));
        }

        return new ModuleResult(successCallback());

    }

    /**
     * Readonly databases are allowed here, since only rows are read. The DBWrap is fetched only to
     * confirm the name is open; the query itself goes by name through DBManager.rawQuery. Success
     * carries data and status but no msg.
     */
    public void jsmethod_selectSql(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");

        if(TextUtils.isEmpty(name)) {
            errorCallback(moduleContext, "Database Name Can Not Be Null!");
            return;
        }

        String sql = moduleContext.optString("sql");
        if(TextUtils.isEmpty(sql)) {
            errorCallback(moduleContext, "SQL Can Not Be Null!");
            return;
        }

        DBWrap db = DBManager.instance().getDatabase(name);
        if(db == null) {
            errorCallback(moduleContext, "Database Not Open");
            return;
        }
        
        // This empty array is always replaced by the rawQuery result or abandoned on exception.
        JSONArray result = new JSONArray();
        try {
            result = DBManager.instance().rawQuery(name, sql);
            JSONObject ret = new JSONObject();
            ret.put("data", result);
            ret.put("status", true);
            moduleContext.success(ret, true);
        } catch (Exception e) {
            e.printStackTrace();
            errorCallback(moduleContext, e.getMessage());
        }

    }
    
    /**
     * Synchronous twin of jsmethod_selectSql, returning the same data-and-status object or the
     * error object.
     */
    public ModuleResult jsmethod_selectSqlSync_sync(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");

        if(TextUtils.isEmpty(name)) {
            return new ModuleResult(errorCallback("Database Name Can Not Be Null!"));
        }

        String sql = moduleContext.optString("sql");
        if(TextUtils.isEmpty(sql)) {
        	return new ModuleResult(errorCallback("SQL Can Not Be Null!"));
        }

        DBWrap db = DBManager.instance().getDatabase(name);
        if(db == null) {
        	return new ModuleResult(errorCallback("Database Not Open"));
        }
        
        JSONArray result = new JSONArray();
        try {
            result = DBManager.instance().rawQuery(name, sql);
            JSONObject ret = new JSONObject();
            ret.put("data", result);
            ret.put("status", true);
            return new ModuleResult(ret);
        } catch (Exception e) {
            e.printStackTrace();
            return new ModuleResult(errorCallback(e.getMessage()));
        }
    }

    /**
     * Sends the status/msg object as the error's second argument with null as the first. When msg
     * is null, as from an exception without a message, JSONObject.put removes the key, so msg is
     * then absent.
     */
    private void errorCallback(UZModuleContext moduleContext, String msg) {
        JSONObject ret = new JSONObject();

        try {
            ret.put("status", false);
            ret.put("msg", msg);
        } catch(Exception ignored) {}

        moduleContext.error(null, ret, true);

    }
    
    /**
     * Same object as the callback form, returned for the sync methods instead of sent.
     */
    private JSONObject errorCallback(String msg) {
        JSONObject ret = new JSONObject();

        try {
            ret.put("status", false);
            ret.put("msg", msg);
        } catch(Exception ignored) {}

        return ret;
    }

    /**
     * Every caller here passes an empty msg, so script sees status true with an empty message.
     */
    private void successCallback(UZModuleContext moduleContext, String msg) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("msg", msg);
        } catch (Exception e) {}

        moduleContext.success(ret, true);

    }
    
    /**
     * Sync success carries only status, with no msg key.
     */
    private JSONObject successCallback() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (Exception e) {}
        return ret;
    }

    /**
     * Example: /android_asset/db/app.db gives db/app.db. lastIndexOf means a path containing the
     * prefix twice keeps only what follows the last one; a null path or one without the prefix
     * gives null.
     */
    private String isAssetPath(String path) {
        String assetPrefix = "android_asset/";
        do {
            if(path != null && path.contains(assetPrefix)) {
                return path.substring(path.lastIndexOf(assetPrefix) + assetPrefix.length());
            }
        } while (false);

        return null;

    }

    /**
     * Copies a bundled asset to targetPath plus the asset's last path segment and returns that
     * path, or null on failure. Because only the last segment is kept, db/a/x.db and db/b/x.db
     * share one copy; e.g. db/app.db lands at the private folder plus app.db.
     */
    private String copyDatebase(UZModuleContext moduleContext, String assetPath, String targetPath) {

        String target;

        int index = assetPath.lastIndexOf('/');
        if(index >= 0) {
            target = assetPath.substring(index + 1);
        } else {
            target = assetPath;
        }

        targetPath += target;

        File outFile = new File(targetPath);
        // An existing file counts as a finished copy and is reused without checking its contents.
        if(outFile.exists()) {
            return outFile.getAbsolutePath();
        }

        AssetManager assetManager = context().getAssets();

        InputStream inputStream = null;
        // A missing or unreadable asset leaves inputStream null, which the caller reports as an
        // I/O error.
        do {
            try {
                inputStream = assetManager.open(assetPath);
            } catch (Exception ignored) {}
        } while(false);

        if(inputStream == null) {
            return null;
        }

        FileOutputStream stream = null;
        try {
            File targetDir = outFile.getParentFile();
            if(!targetDir.exists()) {
                targetDir.mkdirs();
            }

            stream = new FileOutputStream(outFile);
            // Copies in 8 KiB chunks until read returns 0 or -1.
            byte[] buffer = new byte[8 * 1024];
            int count;
            while((count = inputStream.read(buffer)) > 0) {
                stream.write(buffer, 0, count);
            }

            inputStream.close();
            stream.close();

            return targetPath;

        } catch(IOException e) {
            e.printStackTrace();
            ScriptUtil.closeQuietly(inputStream);
            ScriptUtil.closeQuietly(stream);
            // a partial copy is no database: the next open copies again
            outFile.delete();
        }

        return null;
    }

}
