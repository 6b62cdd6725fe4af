/*
 * Callback base class: onFinish is required, and onProgress does nothing unless overridden.
 */
package com.uzmap.pkg.uzkit.request;

public abstract class RequestCallback {

	public void onProgress(long max, double percent) {
	}

	public abstract void onFinish(HttpResult httpResult);

}
