package com.evdavex.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import com.evdavex.EvdavexCore;
import com.evdavex.common.util.ScriptUtil;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Loads images from files, assets and content urls, keeping decoded bitmaps in a shared memory
 * cache (at most an eighth of the heap).
 */
public final class ImageLoader {

	private static final String ASSET_PREFIX = "file:///android_asset/";

	private static ImageLoader instance;

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void trimToSize(long size) {
		cache.trimToSize((int) Math.max(0, Math.min(Integer.MAX_VALUE, size)));
	}

	/**
	 * Null when the source is empty or can't be read, or (when a bitmap is made) holds no image.
	 * A cacheable request gives the cached bitmap, or decodes and caches it. Otherwise a request
	 * with a size gives a bitmap sampled down towards that size, and one without gives the raw
	 * bytes.
	 */
	public static ImageResult load(ImageRequest req) {
		ImageLoader loader = getInstance();
		String key = req.uri + "@" + req.width + "x" + req.height;
		if (req.cacheable) {
			Bitmap cached = loader.cache.get(key);
			if (cached != null) {
				return new ImageResult(cached, null);
			}
		}
		byte[] data = read(req.uri);
		if (data == null || data.length == 0) {
			return null;
		}
		if (!req.cacheable && (req.width <= 0 || req.height <= 0)) {
			return new ImageResult(null, data);
		}
		Bitmap bitmap = BitmapUtil.decode(data, req.width, req.height);
		if (bitmap == null) {
			return null;
		}
		if (req.cacheable) {
			loader.cache.put(key, bitmap);
		}
		return new ImageResult(bitmap, null);
	}

	private static byte[] read(String uri) {
		if (uri == null || uri.isEmpty()) {
			return null;
		}
		Context context = EvdavexCore.getContext();
		InputStream in = null;
		try {
			if (uri.startsWith(ASSET_PREFIX)) {
				in = context.getAssets().open(uri.substring(ASSET_PREFIX.length()));
			} else if (uri.startsWith("content://")) {
				in = context.getContentResolver().openInputStream(Uri.parse(uri));
			} else {
				in = new FileInputStream(uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri);
			}
			return ScriptUtil.readAll(in);
		} catch (Exception e) {
			return null;
		} finally {
			ScriptUtil.closeQuietly(in);
		}
	}
}
