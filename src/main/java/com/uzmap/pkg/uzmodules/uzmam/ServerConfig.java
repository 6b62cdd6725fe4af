/*
 * Builds a ServerRewriter from up to three optional JSON sections of a module call: "encrypt",
 * "checkSmartUpdate" and "incNoReport". Each section present is copied into its own settings
 * holder, which the overridden getters return. parse returns null when none of the three sections
 * is given. toMap turns nested "param" and "header" objects into string maps. info summarises
 * which holders were set.
 */
package com.uzmap.pkg.uzmodules.uzmam;

import com.uzmap.pkg.openapi.mam.ServerRewriter;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class ServerConfig extends ServerRewriter {

	private ServerRewriter.SEncrypt mEncrypt;
	private SSmartUpdate mSmartUpdate;
	private ServerRewriter.SIncNoReport mIncNoReport;

	final void setEncrypt(ServerRewriter.SEncrypt enc) {
		this.mEncrypt = enc;
	}

	@Override
	public ServerRewriter.SEncrypt getEncrypt() {
		return this.mEncrypt;
	}

	@Override
	public SSmartUpdate getSmartUpdate() {
		return this.mSmartUpdate;
	}

	final void setSmartUpdate(SSmartUpdate smartUpdate) {
		this.mSmartUpdate = smartUpdate;
	}

	@Override
	public ServerRewriter.SIncNoReport getIncNoReport() {
		return this.mIncNoReport;
	}

	final void setIncNoReport(ServerRewriter.SIncNoReport incNoReport) {
		this.mIncNoReport = incNoReport;
	}

	/**
	 * Reports each holder as true or false in a fixed order, without spaces after the last two
	 * labels; for example, only smart update set gives "SmartUpdate true, IncNoReportfalse,
	 * Encryptfalse".
	 */
	String info() {
		final StringBuilder sb = new StringBuilder();
		sb.append("SmartUpdate ");
		sb.append(this.mSmartUpdate != null);
		sb.append(", IncNoReport");
		sb.append(this.mIncNoReport != null);
		sb.append(", Encrypt");
		sb.append(this.mEncrypt != null);
		return sb.toString();
	}

	static ServerConfig parse(UZModuleContext ctx) {
		final JSONObject encryptJson = ctx.optJSONObject("encrypt");
		final JSONObject smartUpdateJson = ctx.optJSONObject("checkSmartUpdate");
		final JSONObject incNoReportJson = ctx.optJSONObject("incNoReport");
		// A call with none of the sections yields null rather than an empty config, and UzMAM
		// stores and passes that null on as its rewriter.
		if (encryptJson == null && smartUpdateJson == null && incNoReportJson == null) {
			return null;
		}
		final ServerConfig cfg = new ServerConfig();
		if (encryptJson != null) {
			final String key = encryptJson.optString("key", null);
			final String iv = encryptJson.optString("iv", null);
			// Encryption is set only when both key and iv are present; an "encrypt" object missing
			// either leaves getEncrypt returning null while the config itself is still returned.
			if (key != null && iv != null) {
				SEncrypt e = new SEncrypt();
				e.setKey(key);
				e.setIV(iv);
				cfg.setEncrypt(e);
			}
		}
		if (smartUpdateJson != null) {
			// Unlike encryption, this holder is attached even when url, param and header are all
			// absent, so an empty "checkSmartUpdate": {} still makes getSmartUpdate non-null.
			final SSmartUpdate su = new SSmartUpdate();
			final String url = smartUpdateJson.optString("url", null);
			if (url != null) {
				su.setUrl(url);
			}
			final JSONObject param = smartUpdateJson.optJSONObject("param");
			if (param != null) {
				su.setParam(toMap(param));
			}
			final JSONObject header = smartUpdateJson.optJSONObject("header");
			if (header != null) {
				su.setHeader(toMap(header));
			}
			cfg.setSmartUpdate(su);
		}
		// Handled the same way as the smart update section: every field is optional and the holder
		// is attached whenever the object exists.
		if (incNoReportJson != null) {
			SIncNoReport irp = new SIncNoReport();
			final String url = incNoReportJson.optString("url", null);
			if (url != null) {
				irp.setUrl(url);
			}
			final JSONObject param = incNoReportJson.optJSONObject("param");
			if (param != null) {
				irp.setParam(toMap(param));
			}
			final JSONObject header = incNoReportJson.optJSONObject("header");
			if (header != null) {
				irp.setHeader(toMap(header));
			}
			cfg.setIncNoReport(irp);
		}
		return cfg;
	}

	/**
	 * Walks every key and reads it with optString and a null fallback, so keys whose value yields
	 * null are dropped; numbers and booleans are stored as text, e.g. {"v":2} becomes "v" -> "2".
	 */
	private static Map<String, String> toMap(JSONObject json) {
		final HashMap<String, String> map = new HashMap<String, String>();
		final Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			final String key = keys.next();
			String value = json.optString(key, null);
			if (key != null && value != null) {
				map.put(key, value);
			}
		}
		return map;
	}
}
