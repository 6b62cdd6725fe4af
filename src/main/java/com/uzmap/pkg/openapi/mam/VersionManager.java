/*
 * Static entry points that pass smart update start, check and reset requests, plus plain update
 * checks, to the UpdateEngine singleton. Each call carries the caller's listener or callback and,
 * where accepted, a ServerRewriter.
 */
package com.uzmap.pkg.openapi.mam;

import com.evdavex.mam.update.UpdateEngine;
import com.uzmap.pkg.openapi.IncPackage;

import java.util.List;

public final class VersionManager {

	public static final void startSmartUpdate(SmartUpdateListener listener) {
		// Passes null for both the package list and the server rewriter, leaving their handling to
		// UpdateEngine.
		startSmartUpdate(listener, null, null);
	}

	public static final void startSmartUpdate(SmartUpdateListener listener,
			List<IncPackage> incPkgs, ServerRewriter serverRewriter) {
		UpdateEngine.getInstance().startSmartUpdate(listener, incPkgs, serverRewriter);
	}

	public static final void checkSmartUpdate(SmartUpdateCallback callback,
			ServerRewriter serverRewriter) {
		UpdateEngine.getInstance().checkSmartUpdate(callback, serverRewriter);
	}

	public static final void checkUpdate(UpdateCallback callback,
			ServerRewriter serverRewriter) {
		UpdateEngine.getInstance().checkUpdate(callback, serverRewriter);
	}

	public static final void resetSmartUpdate(ResetListener listener) {
		UpdateEngine.getInstance().resetSmartUpdate(listener);
	}

}
