/*
 * Eager singleton; init turns cookie acceptance on once, and the flag makes later calls return
 * early.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Services of the main process that every page's WebView shares: the cookie store.
 */
public final class CoreServices {

	private static final CoreServices instance = new CoreServices();

	private boolean initialized;

	public static CoreServices getInstance() {
		return instance;
	}

	public void init(Context context) {
		if (initialized) {
			return;
		}
		initialized = true;
		// CookieManager is shared by the whole process, so this applies to every WebView in it.
		CookieManager.getInstance().setAcceptCookie(true);
	}
}
