package com.uzmap.pkg.ext;

import android.content.Context;

/**
 * The application context for the app's extensions, set when the core starts.
 */
public final class Extensions {

	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
	}
}
