package com.evdavex.core.codec;

import android.util.Base64;

/**
 * Bytes to text (Base64 without line breaks); no bytes give "".
 */
public final class BytesCodec {

	public static String encode(byte[] data) {
		if (data == null || data.length == 0) {
			return "";
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
