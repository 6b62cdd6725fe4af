/*
 * Immutable pair. success is true only for status 200, so -1 and other 2xx codes count as
 * failures.
 */
package com.uzmap.pkg.openapi.mam;

/**
 * The MAM server's answer to an update check: its HTTP status (-1 when none came) and body, or
 * the failure's message.
 */
public class Results {

	public final int statusCode;
	public final String data;

	public Results(int statusCode, String data) {
		this.statusCode = statusCode;
		this.data = data;
	}

	public boolean success() {
		return statusCode == 200;
	}
}
