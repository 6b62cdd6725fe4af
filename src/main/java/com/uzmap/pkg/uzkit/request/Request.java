/*
 * Wraps the base HTTP request with overrides that only delegate to the superclass, some returning
 * this for chaining. It also acts as a Runnable timeout check. When run, a request that has
 * connected, has not finished and has seen no I/O gets a timeout error, is cancelled and finished
 * as "abort". Its callback is then replaced with a shared static one that only logs.
 */
package com.uzmap.pkg.uzkit.request;

import android.util.Log;

import com.evdavex.core.net.http.BaseRequest;

import java.util.Map;

public class Request extends BaseRequest implements Runnable {
	public Request(int method, String url) {
		super(method, url);
	}

	@Override
	public void addCallback(RequestCallback callback) {
		super.addCallback(callback);
	}

	@Override
	public void addHeader(Map<String, String> header) {
		super.addHeader(header);
	}

	@Override
	public void addHeader(String key, String value) {
		super.addHeader(key, value);
	}

	// Aborts a request that is still waiting for data when the timeout elapses.
	@Override
	public void run() {
		// The request must have connected, be unfinished and have seen no I/O; if any one fails,
		// run does nothing.
		if (hasConnectioned() && !isFinished() && !ioHappened()) {
			Log.w("acw", "request accurate timeout: " + getTag() + " in "
					+ getTimeoutMs() + "ms");
			// The error is delivered before cancel and finish, while the original callback is
			// still set.
			deliverError(makeTimeoutError());
			cancel();
			finish("abort");
			setCallback(timeoutCallback);
		}
	}

	@Override
	@Deprecated
	public void setCallback(RequestCallback callback) {
		super.setCallback(callback);
	}

	@Override
	public void setCertificate(String certificate, String password) {
		super.setCertificate(certificate, password);
	}

	@Override
	public void setCharset(String charset) {
		super.setCharset(charset);
	}

	@Override
	public Request setNeedEncode(boolean needEncode) {
		super.setNeedEncode(needEncode);
		return this;
	}

	@Override
	public void setNeedReport(boolean needReport) {
		super.setNeedReport(needReport);
	}

	@Override
	public void setSafeMode(int safeMode) {
		super.setSafeMode(safeMode);
	}

	@Override
	public Request setShouldCache(boolean shouldCache) {
		super.setShouldCache(shouldCache);
		return this;
	}

	@Override
	public Request setTag(Object tag) {
		super.setTag(tag);
		return this;
	}

	@Override
	public void setTimeout(int timeout) {
		super.setTimeout(timeout);
	}

	/**
	 * Shared by every timed-out request; it only logs the result it receives.
	 */
	static RequestCallback timeoutCallback = new RequestCallback() {
		@Override
		public void onFinish(HttpResult httpResult) {
			Log.e("ldx", "Request Accurate timeout onFinish: " + httpResult);
		}
	};

}
