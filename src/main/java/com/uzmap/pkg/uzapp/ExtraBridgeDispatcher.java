/*
 * Eager singleton with no state. dispatch looks up the bridge for the given context on every call
 * and passes the same context and intent on.
 */
package com.uzmap.pkg.uzapp;

import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZPlatformBridge;

/**
 * Hands the broadcasts that reach the manifest's UPExtraBridge to the process-wide
 * UZPlatformBridge, which passes them on to its BridgeListeners.
 */
public final class ExtraBridgeDispatcher {

	private static final ExtraBridgeDispatcher instance = new ExtraBridgeDispatcher();

	public static ExtraBridgeDispatcher getInstance() {
		return instance;
	}

	public void dispatch(Context context, Intent intent) {
		UZPlatformBridge.getInstance(context).onReceive(context, intent);
	}
}
