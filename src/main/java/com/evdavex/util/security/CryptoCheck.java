/*
 * Peeks at the first meaningful byte of the asset config.
 */
package com.evdavex.util.security;

import android.content.Context;

import com.evdavex.common.util.ScriptUtil;

import java.io.InputStream;

/**
 * Whether the widget shipped in the assets is encrypted: a plain widget's config.xml starts with '<'.
 */
public final class CryptoCheck {

	public static boolean isEncrypted(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open("widget/config.xml");
			int first = in.read();
			// Skips whitespace and byte order mark bytes; an empty file yields -1, which is not
			// '<', so it counts as encrypted.
			while (first == ' ' || first == '\n' || first == '\r' || first == '\t' || first == 0xEF
					|| first == 0xBB || first == 0xBF) {
				first = in.read();
			}
			return first != '<';
		} catch (Exception e) {
			return false;
		} finally {
			ScriptUtil.closeQuietly(in);
		}
	}
}
