package com.uzmap.pkg.ext;

import android.content.Context;

/**
 * The application context handed to extension code.
 */
public final class Extensions {

	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
	}

	public static Context getContext() {
		return context;
	}
}
