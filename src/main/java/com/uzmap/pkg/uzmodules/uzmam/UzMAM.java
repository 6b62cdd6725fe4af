/*
 * Exposes JavaScript-callable methods, those prefixed jsmethod_, that forward to VersionManager
 * and DataCollector and send results back as JSON on the calling context. jsmethod_config stores
 * the parsed ServerConfig, and the check, start and reset calls that take a rewriter pass it
 * along; before config is called, or after a config call with no sections, they pass null. Two
 * static flags guard concurrent work. One covers the full update check. The other is shared by the
 * smart-update check, start and reset. A call made while its flag is set returns without any
 * reply. Each flag is set before the VersionManager call and cleared in that call's callbacks.
 */
package com.uzmap.pkg.uzmodules.uzmam;

import com.uzmap.pkg.openapi.IncPackage;
import com.uzmap.pkg.openapi.mam.DataCollector;
import com.uzmap.pkg.openapi.mam.ResetListener;
import com.uzmap.pkg.openapi.mam.Results;
import com.uzmap.pkg.openapi.mam.ServerRewriter;
import com.uzmap.pkg.openapi.mam.SmartUpdateCallback;
import com.uzmap.pkg.openapi.mam.SmartUpdateListener;
import com.uzmap.pkg.openapi.mam.UpdateCallback;
import com.uzmap.pkg.openapi.mam.VersionManager;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UzMAM extends UZModule {

	/**
	 * Replaced on every config call, including with null, so a later config without sections
	 * discards earlier settings.
	 */
	private ServerConfig mServerConfig;

	public UzMAM(UZWebView webView) {
		super(webView);
	}

	@Override
	protected void onClean() {
	}

	public final void jsmethod_config(UZModuleContext moduleContext) {
		mServerConfig = ServerConfig.parse(moduleContext);
	}

	public final void jsmethod_checkUpdate(UZModuleContext moduleContext) {
		// A rejected call returns without calling success or error, so the JavaScript side gets no
		// reply at all.
		if (updateRuning()) {
			return;
		}
		checkUpdate(moduleContext, mServerConfig);
	}

	public final void jsmethod_addEvent(UZModuleContext moduleContext) {
		final String name = moduleContext.optString("name");
		DataCollector.addEvent(name);
	}

	public final void jsmethod_checkSmartUpdate(UZModuleContext moduleContext) {
		// The same flag covers check, start and reset, so any one of them running blocks the other
		// two.
		if (smartRuning()) {
			return;
		}
		checkSmartUpdate(moduleContext, mServerConfig);
	}

	public final void jsmethod_startSmartUpdate(final UZModuleContext moduleContext) {
		if (smartRuning()) {
			return;
		}
		// Set before starting so that a repeated call is ignored; only onFinish clears it, so the
		// flag stays set if onFinish never arrives.
		setSmartRuning(true);
		final List<IncPackage> packages = toIncPackage(moduleContext.optJSONArray("packages"));
		// One object is reused for every status change, and each change overwrites the same five
		// keys before it is sent.
		final JSONObject ret = new JSONObject();
		VersionManager.startSmartUpdate(new SmartUpdateListener() {

			@Override
			public void onStart(List<IncPackage> list) {
			}

			@Override
			public void onStatusChange(int state, int total, int current, double progress, String info) {
				try {
					ret.put("state", state);
					ret.put("total", total);
					ret.put("current", current);
					// The progress value is truncated to a whole number, e.g. 42.9 is sent as 42.
					ret.put("progress", (int)progress);
					ret.put("msg", info);
				} catch (JSONException e) {
				}
				moduleContext.success(ret, false);
			}

			@Override
			public void onFinish(boolean finish, String info) {
				// No reply is sent here; the JavaScript side sees only the status-change updates.
				setSmartRuning(false);
			}
		}, packages, mServerConfig);
	}

	public final void jsmethod_resetSmartUpdate(UZModuleContext moduleContext) {
		if (smartRuning()) {
			return;
		}
		setSmartRuning(true);
		final JSONObject ret = new JSONObject();
		VersionManager.resetSmartUpdate(new ResetListener() {

			// Recorded in onStart and read by later callbacks: "reset" is true only when the
			// reported total size is above zero.
			private long mTotalSize;

			@Override
			public void onStart(long totalSize) {
				this.mTotalSize = totalSize;
			}

			@Override
			public void onProgress(double progress) {
				try {
					ret.put("finish", false);
					ret.put("reset", mTotalSize > 0);
					ret.put("progress", progress);
					ret.put("msg", "success");
				} catch (JSONException e) {
				}
				moduleContext.success(ret, false);
			}

			@Override
			public void onEnd(boolean rt, String info) {
				setSmartRuning(false);
				try {
					ret.put("finish", true);
					ret.put("reset", mTotalSize > 0);
					// The final reply always reports progress 100 and is the only reply sent with
					// true as the second argument.
					ret.put("progress", 100);
					ret.put("msg", info);
				} catch (JSONException e) {
				}
				moduleContext.success(ret, true);
			}

			@Override
			public void onError(String info) {
				// Clears the flag but sends neither success nor error, so an error here ends the
				// updates with no final reply.
				setSmartRuning(false);
			}
		});
	}

	private void checkUpdate(final UZModuleContext moduleContext, ServerRewriter rewriter) {
		setUpdateRuning(true);
		VersionManager.checkUpdate(new UpdateCallback() {
			@Override
			public void onResult(Results rt) {
				// The flag is cleared before the reply is built, so a new check can start as soon
				// as the result arrives.
				setUpdateRuning(false);
				if (rt.success()) {
					moduleContext.success(rt.data, true, true);
				} else {
					JSONObject err = new JSONObject();
					try {
						err.put("msg", rt.data);
						err.put("statusCode", rt.statusCode);
						// A 401 status maps to "auth" and any other status to "fail"; for example,
						// 500 gives code "fail".
						err.put("code", rt.statusCode == 401 ? "auth" : "fail");
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					moduleContext.error(null, err, true);
				}
			}
		}, rewriter);
	}

	private void checkSmartUpdate(final UZModuleContext moduleContext, ServerRewriter rewriter) {
		setSmartRuning(true);
		VersionManager.checkSmartUpdate(new SmartUpdateCallback() {
			@Override
			public void onResult(List<IncPackage> packages, String msg) {
				setSmartRuning(false);
				JSONObject result = new JSONObject();
				JSONArray array = new JSONArray();
				try {
					// A null package list still produces a reply, with "packages" as an empty
					// array.
					if (packages != null) {
						for (IncPackage pack : packages) {
							JSONObject item = new JSONObject();
							// The version goes out under "incNo", the key toIncPackage reads, so
							// the entries returned here can be passed back unchanged to
							// jsmethod_startSmartUpdate.
							item.put("incNo", pack.version);
							item.put("silent", pack.silent);
							item.put("extra", pack.extra);
							item.put("url", pack.url);
							item.put("index", pack.index);
							array.put(item);
						}
					}
					result.put("packages", array);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				moduleContext.success(result, true);
			};

			@Override
			public void onError(int statusCode, String msg) {
				setSmartRuning(false);
				try {
					JSONObject err = new JSONObject();
					err.put("msg", msg);
					err.put("statusCode", statusCode);
					moduleContext.error(null, err, true);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			};
		}, rewriter);
	}

	private List<IncPackage> toIncPackage(JSONArray array) {
		// Returns null rather than an empty list for a missing or empty array, and that null is
		// what startSmartUpdate receives.
		if (array == null || array.length() == 0) {
			return null;
		}
		final int len = array.length();
		final List<IncPackage> ret = new ArrayList<IncPackage>(len);
		for (int i = 0; i < len; i++) {
			// Elements that are not objects are skipped. Missing fields take the opt defaults: 0
			// for incNo and index, "" for url and extra, and false for silent.
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				int incNo = json.optInt("incNo");
				String url = json.optString("url");
				boolean silent = json.optBoolean("silent");
				String extra = json.optString("extra");
				int index = json.optInt("index");
				IncPackage item = new IncPackage();
				item.version = incNo;
				item.url = url;
				item.silent = silent;
				item.index = index;
				item.extra = extra;
				ret.add(item);
			}
		}
		return ret;
	}

	/**
	 * Static, so the guard is shared by every UzMAM instance and not only the one that started the
	 * check.
	 */
	private static boolean sUpdateRuning;

	static void setUpdateRuning(boolean runing) {
		UzMAM.sUpdateRuning = runing;
	}

	static boolean updateRuning() {
		return sUpdateRuning;
	}

	private static boolean sSmartRuning;

	static void setSmartRuning(boolean runing) {
		UzMAM.sSmartRuning = runing;
	}

	static boolean smartRuning() {
		return sSmartRuning;
	}
}
