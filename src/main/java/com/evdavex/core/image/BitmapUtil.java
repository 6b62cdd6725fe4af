package com.evdavex.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtil {

	/** The image in data, or null when there is none or it is no image. */
	public static Bitmap decode(byte[] data) {
		return decode(data, 0, 0);
	}

	/**
	 * Decodes data, halving the size while both sides stay at least width x height (no limit when
	 * either is 0 or less). Null when the data holds no image.
	 */
	public static Bitmap decode(byte[] data, int width, int height) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (width > 0 && height > 0) {
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
