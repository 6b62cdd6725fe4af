/*
 * Resolves an image request to a Bitmap through the shared image loader, using a ready bitmap
 * first and otherwise decoding the raw bytes. The string and drawable helpers build on that path,
 * and trimCache shrinks the loader's cache.
 */
package com.uzmap.pkg.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.evdavex.core.image.BitmapUtil;
import com.evdavex.core.image.ImageDrawable;
import com.evdavex.core.image.ImageLoader;
import com.evdavex.core.image.ImageRequest;
import com.evdavex.core.image.ImageResult;

public class BitmapLoader {

	/**
	 * Returns null when the loader gives no result, or a result with neither a bitmap nor data.
	 */
	public static Bitmap loadBitmap(ImageRequest request) {
		ImageResult res = ImageLoader.load(request);
		if (res != null) {
			if (res.hasBitmap()) {
				return res.getBitmap();
			} else if (res.hasData()) {
				return BitmapUtil.decode(res.getData());
			}
		}
		return null;
	}
	
	public static Bitmap loadBitmap(String uri) {
		return loadBitmap(ImageRequest.create(uri));
	}

	public final static Drawable toDrawable(String pic, Context context) {
		Bitmap bitmap = loadBitmap(pic);
		if (bitmap != null) {
			return new ImageDrawable(context.getResources(), bitmap);
		}
		return null;
	}
	
	public final static void trimCache(long size) {
		ImageLoader.getInstance().trimToSize(size);
	}
}
