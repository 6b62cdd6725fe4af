/*
 * Lets callers supply their own server settings to the update engine by implementing ServerConfig
 * with narrowed return types. Each nested class extends one ServerConfig config class and exposes
 * its inherited fields through final getters and setters. Those fields are the encryption key and
 * IV, and the URL, header map and parameter map for the incremental no-report and smart update
 * requests. The setters store whatever reference they are given.
 */
package com.uzmap.pkg.openapi.mam;

import com.evdavex.mam.update.ServerConfig;

import java.util.Map;

public abstract class ServerRewriter implements ServerConfig {

	public static class SEncrypt extends ServerConfig.EncryptConfig {

		public final String getKey() {
			return key;
		}

		public final void setKey(String key) {
			this.key = key;
		}

		public final String getIV() {
			return iv;
		}

		public final void setIV(String iv) {
			this.iv = iv;
		}

	}

	public static class SIncNoReport extends ServerConfig.IncNoReportConfig {

		public final Map<String, String> getHeader() {
			return header;
		}

		public final void setHeader(Map<String, String> header) {
			this.header = header;
		}

		public final Map<String, String> getParam() {
			return param;
		}

		public final void setParam(Map<String, String> param) {
			this.param = param;
		}

		public final String getUrl() {
			return url;
		}

		public final void setUrl(String url) {
			this.url = url;
		}

	}

	public static class SSmartUpdate extends ServerConfig.SmartUpdateConfig {

		public final Map<String, String> getHeader() {
			return header;
		}

		public final void setHeader(Map<String, String> header) {
			this.header = header;
		}

		public final Map<String, String> getParam() {
			return param;
		}

		public final void setParam(Map<String, String> param) {
			this.param = param;
		}

		public final String getUrl() {
			return url;
		}

		public final void setUrl(String url) {
			this.url = url;
		}

	}

	/**
	 * Covariant overrides make implementations return the nested subclasses, so callers can use
	 * the setters without casting.
	 */
	@Override
	public abstract SEncrypt getEncrypt();

	@Override
	public abstract SIncNoReport getIncNoReport();

	@Override
	public abstract SSmartUpdate getSmartUpdate();

}
