package com.uzmap.pkg.ext;

import android.content.Context;

/**
 * Start-up hook of the app's extensions, called when the core starts; this app ships none.
 */
public final class Extensions {

	/**
	 * Called at core start with a context; its body is empty.
	 */
	public static void init(Context c) {
	}
}
