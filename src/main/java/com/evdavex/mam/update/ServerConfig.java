/*
 * Lets the app point UpdateEngine at its own endpoints. Each getter may return null, and
 * UpdateEngine then uses its defaults. The nested classes only carry protected fields, which
 * UpdateEngine reads directly from the same package.
 */
package com.evdavex.mam.update;

import java.util.Map;

/**
 * Server overrides for UpdateEngine. A null section keeps the default: the MAM host with no extra
 * params or headers, and plain (unencrypted) answers.
 */
public interface ServerConfig {

	/**
	 * AES/CBC key and iv that decrypt the server's Base64 answers.
	 */
	class EncryptConfig {
		protected String key;
		protected String iv;
	}

	/**
	 * Replaces the url of the report sent after an increment is installed, and adds params and
	 * headers to it.
	 */
	class IncNoReportConfig {
		protected Map<String, String> header;
		protected Map<String, String> param;
		protected String url;
	}

	/**
	 * Replaces the url of the smart-update check, and adds params and headers to it.
	 */
	class SmartUpdateConfig {
		protected Map<String, String> header;
		protected Map<String, String> param;
		protected String url;
	}

	/**
	 * Applies to the version check and the smart-update check; the report is never decrypted.
	 */
	EncryptConfig getEncrypt();

	IncNoReportConfig getIncNoReport();

	SmartUpdateConfig getSmartUpdate();
}
