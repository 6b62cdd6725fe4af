package com.uzmap.pkg.openapi;

import android.content.Context;
import android.net.Uri;

import com.evdavex.base.lock.Locker;
import com.uzmap.pkg.uzapp.DataProvider;
import com.uzmap.pkg.uzcore.file.FilePaths;

import java.io.File;

/**
 * 文件系统 API <br><br>
 * 包含了常用的文件夹等操作
 */
public final class FileSystem {
	
	/**
	 * 获取根目录下文件路径<br>
	 * @param filename 文件名
	 * @return 根目录路径
	 */
    public final static String getRootPath(String filename) {
        // Each call resolves the shared FilePaths instance; the directory layout is decided there,
        // not here.
        return FilePaths.getInstance().getRootPath(filename);
    }

    /**
	 * 获取缓存目录下文件路径<br>
	 * @param filename 文件名
	 * @return 缓存目录路径
	 */
	public final static String getCachePath(String filename) {
		return FilePaths.getInstance().getCachePath(filename);
	}
	
	/**
	 * 获取下载目录下文件路径<br>
	 * @param filename 文件名
	 * @return 下载文件路径
	 */
	public final static String getDownloadPath(String filename) {
		return FilePaths.getInstance().getDownloadPath(filename);
	}
	
	/**
	 * 获取多媒体目录下文件路径<br>
	 * @param filename 文件名
	 * @return 多媒体文件路径
	 */
	public final static String getMediaPath(String filename) {
		return FilePaths.getInstance().getMediaPath(filename);
	}
	
	/**
	 * 获取图片目录下文件路径<br>
	 * @param filename 文件名
	 * @return 图片文件路径
	 */
	public final static String getPicturePath(String filename) {
		return FilePaths.getInstance().getPicturePath(filename);
	}

	/**
	 * 获取appLoader目录路径<br>
	 * @return appLoader文件路径
	 */
	public final static String getApploaderPath() {
		// Takes no filename and returns the directory path itself.
		return FilePaths.getInstance().getApploaderPath();
	}
	
	
	/**
	 * 判断是否被加锁
	 * @return 锁状态
	 */
	public static synchronized boolean isLocked() {
		// Synchronized on FileSystem.class, so concurrent isLocked calls run one at a time.
		return Locker.isLocked();
	}

	public static Uri getUriForFile(Context context, File file) {
		return DataProvider.getUriForFile(context, file);
	}
}
