package com.evdavex.core.image;

import android.graphics.Bitmap;

/**
 * A loaded image: a decoded bitmap, the raw bytes, or both.
 */
public class ImageResult {

	private final Bitmap bitmap;
	private final byte[] data;

	ImageResult(Bitmap bitmap, byte[] data) {
		this.bitmap = bitmap;
		this.data = data;
	}

	public boolean hasBitmap() {
		return bitmap != null;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean hasData() {
		return data != null && data.length > 0;
	}

	public byte[] getData() {
		return data;
	}
}
