/*
 * Reset callback hooks with empty defaults, so subclasses override only the ones they need.
 */
package com.uzmap.pkg.openapi.mam;

public abstract class ResetListener {

	public void onStart(long totalSize) {

	}

	public void onProgress(double ratio) {

	}

	public void onEnd(boolean isSuc, String msg) {

	}

	public void onError(String err) {

	}

}
