/*
 * The void methods only notify. The boolean methods let the host take over URL loading, errors,
 * access checks and native calls by answering true.
 */
package com.uzmap.pkg.openapi;

import android.graphics.Bitmap;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Page events of a SuperWebview for the host app (SuperWebview.setApiListener). Each method does
 * nothing by default; a false answer leaves the default handling in place.
 */
public abstract class APIListener {

	public void onPageStarted(WebViewProvider provider, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebViewProvider provider, String url) {
	}

	public void onProgressChanged(WebViewProvider provider, int progress) {
	}

	public void onReceivedTitle(WebViewProvider provider, String title) {
	}

	/**
	 * Receives only the message text, with no provider.
	 */
	public void onConsoleMessage(String message) {
	}

	/**
	 * Answering true reports the error as handled by the host.
	 */
	public boolean onReceivedError(WebViewProvider provider, int errorCode, String description, String failingUrl) {
		return false;
	}

	/**
	 * True means the host dealt with the URL itself.
	 */
	public boolean shouldOverrideUrlLoading(WebViewProvider provider, String url) {
		return false;
	}

	/**
	 * A domain or protocol the page may not reach; true forbids the access.
	 */
	public boolean shouldForbiddenAccess(String url, String domain, String protocol) {
		return false;
	}

	/**
	 * A page's call into native code; true when the host handled it (answering through
	 * moduleContext).
	 */
	public boolean onHtml5AccessRequest(WebViewProvider provider, UZModuleContext moduleContext) {
		return false;
	}
}
