/*
 * Immutable result of one HTTP request; the constructor stores all five fields as given and checks
 * none of them for null.
 */
package com.uzmap.pkg.uzkit.request;

import java.util.List;
import java.util.Map;

/**
 * The outcome of a request: the status code and body of the reply, or an error when there was no
 * reply (statusCode 0, or -1 for a timeout).
 */
public class HttpResult {

	public final String url;

	public final int statusCode;

	public final String data;

	public final Map<String, List<String>> headers;

	public final String error;

	public HttpResult(String url, int statusCode, String data, Map<String, List<String>> headers, String error) {
		this.url = url;
		this.statusCode = statusCode;
		this.data = data;
		this.headers = headers;
		this.error = error;
	}

	@Override
	public String toString() {
		// Shows the error in place of the body whenever error is non-null, e.g. HttpResult{u, -1,
		// error=timeout}.
		return "HttpResult{" + url + ", " + statusCode + (error != null ? ", error=" + error : ", " + data) + "}";
	}
}
