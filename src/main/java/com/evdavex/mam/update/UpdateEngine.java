/*
 * A singleton that runs each MAM operation on a new thread and posts results back through a
 * main-thread Handler. checkUpdate and checkSmartUpdate each make one GET through call and
 * request. startSmartUpdate fetches the package list if it is not given, then downloads each zip,
 * unzips it over a copy of the bundled widget, records its increment number, and finally reports
 * to the server. resetSmartUpdate deletes everything in the update folder. Every request carries
 * appId, the app's versionName and the installed increment number read from the incNo file.
 */
package com.evdavex.mam.update;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.evdavex.EvdavexCore;
import com.evdavex.common.util.ScriptUtil;
import com.evdavex.service.update.UpdateManager;
import com.evdavex.update.handler.UpdateHandler;
import com.evdavex.web.event.EventResult;
import com.uzmap.pkg.openapi.IncPackage;
import com.uzmap.pkg.openapi.mam.ResetListener;
import com.uzmap.pkg.openapi.mam.Results;
import com.uzmap.pkg.openapi.mam.SmartUpdateCallback;
import com.uzmap.pkg.openapi.mam.SmartUpdateListener;
import com.uzmap.pkg.openapi.mam.UpdateCallback;
import com.uzmap.pkg.uzapp.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the MAM server: the version check, the smart-update (increment) list, and downloading
 * increments into UpdateManager's folder, where they make a full widget at "widget/" (the bundled
 * widget with every increment unzipped over it). Network and file work runs on its own thread;
 * every callback comes on the main thread.
 */
public final class UpdateEngine {

	/** Types of SmartUpdateListener.onStatusChange. */
	public static final int STATE_FAIL = 0;
	public static final int STATE_DOWNLOAD = 1;
	public static final int STATE_INSTALLED = 2;
	public static final int STATE_FINISH = 3;

	private static UpdateEngine instance;

	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Told when a smart update ends, after the listener has been told; it may be left null.
	 */
	private UpdateHandler updateHandler;

	public static synchronized UpdateEngine getInstance() {
		if (instance == null) {
			instance = new UpdateEngine();
		}
		return instance;
	}

	public void setUpdateHandler(UpdateHandler handler) {
		updateHandler = handler;
	}

	public void checkUpdate(final UpdateCallback callback, final ServerConfig server) {
		new Thread(() -> {
			// call never throws: a failure comes back as a Results with status -1, so the callback
			// always fires.
			Results r = call("/update/check", null, null, null, server != null ? server.getEncrypt() : null);
			main.post(() -> callback.onResult(r));
		}, "mam-check").start();
	}

	public void checkSmartUpdate(final SmartUpdateCallback callback, final ServerConfig server) {
		new Thread(() -> {
			Results r = requestPackages(server);
			try {
				// A failed answer is turned into an IOException, so it reaches onError with the
				// same status code as a JSON parse error.
				if (!r.success()) {
					throw new IOException(r.data);
				}
				List<IncPackage> list = parsePackages(r.data);
				main.post(() -> callback.onResult(list, "success"));
			} catch (IOException | JSONException e) {
				main.post(() -> callback.onError(r.statusCode, e.getMessage()));
			}
		}, "mam-smart-check").start();
	}

	/**
	 * With no packages given, asks the server for the list first.
	 */
	public void startSmartUpdate(final SmartUpdateListener listener, final List<IncPackage> packages,
			final ServerConfig server) {
		new Thread(() -> runSmartUpdate(listener, packages, server), "mam-smart-update").start();
	}

	public void resetSmartUpdate(final ResetListener listener) {
		new Thread(() -> {
			List<File> files = new ArrayList<File>();
			// listFiles returns null when the folder is missing. That case is treated as empty,
			// giving onStart(0) and then onEnd with "no update".
			File[] children = UpdateManager.getUpdateDir().listFiles();
			for (File child : children != null ? children : new File[0]) {
				collect(child, files);
			}
			// Sizes are summed before anything is deleted, so onStart receives the full byte
			// count.
			long total = 0;
			for (File f : files) {
				total += f.length();
			}
			final long size = total;
			main.post(() -> listener.onStart(size));
			int last = -1;
			for (int i = 0; i < files.size(); i++) {
				final File f = files.get(i);
				// Stops at the first file that cannot be deleted, so the later files stay and
				// onEnd is not sent.
				if (!f.delete()) {
					main.post(() -> listener.onError("cannot delete " + f));
					return;
				}
				// Progress counts files, not bytes. With 3 files it goes 33, 66, 100. With 300
				// files several files share a percent, and each percent is posted once.
				final int percent = (i + 1) * 100 / files.size();
				if (percent != last) {
					last = percent;
					main.post(() -> listener.onProgress(percent));
				}
			}
			// Reports success even when there was nothing to delete; only the message tells the
			// two cases apart.
			main.post(() -> listener.onEnd(true, size > 0 ? "success" : "no update"));
		}, "mam-reset").start();
	}

	private void runSmartUpdate(SmartUpdateListener listener, List<IncPackage> packages, ServerConfig server) {
		int total = 0;
		String error = null;
		try {
			// Only a null list makes a server request. An empty list from the caller downloads
			// nothing and sends no report.
			if (packages == null) {
				Results r = requestPackages(server);
				if (!r.success()) {
					throw new IOException(r.statusCode + " " + r.data);
				}
				packages = parsePackages(r.data);
			}
			final List<IncPackage> list = packages;
			total = list.size();
			main.post(() -> listener.onStart(list));
			for (int i = 0; i < total; i++) {
				IncPackage p = list.get(i);
				// Each package is downloaded and installed before the next one starts, so
				// increments land over each other in list order. Any IOException stops the loop
				// and skips the report.
				File zip = download(p, listener, total, i);
				install(zip, p.version);
				status(listener, STATE_INSTALLED, total, i, 100, "installed " + p.version);
			}
			// The report goes out only after every package is installed, and only if there was at
			// least one.
			if (total > 0) {
				report(server);
			}
		} catch (IOException | JSONException e) {
			error = e.toString();
		}
		final boolean ok = error == null;
		final String msg = ok ? "success" : error;
		// The final status is STATE_FINISH at 100 or STATE_FAIL at 0 with the exception text, and
		// its index equals total. It is posted before onFinish, so the main thread delivers it
		// first.
		status(listener, ok ? STATE_FINISH : STATE_FAIL, total, total, ok ? 100 : 0, msg);
		main.post(() -> {
			listener.onFinish(ok, msg);
			// updateHandler is read on the main thread when the result is delivered, not when the
			// update began.
			if (updateHandler != null) {
				updateHandler.onSmartUpdateFinish(ok, new EventResult(EventResult.DEFAULT_NAME, msg));
			}
		});
	}

	private void status(SmartUpdateListener listener, int type, int total, int index, double progress, String msg) {
		// Every listener call is posted, so the worker thread never calls the listener directly.
		main.post(() -> listener.onStatusChange(type, total, index, progress, msg));
	}

	private static Results requestPackages(ServerConfig server) {
		ServerConfig.SmartUpdateConfig smartUpdate = server != null ? server.getSmartUpdate() : null;
		ServerConfig.EncryptConfig encrypt = server != null ? server.getEncrypt() : null;
		// With a smart-update config, its url, params and headers apply; the encrypt config
		// applies either way.
		return smartUpdate != null ? call("/smart/check", smartUpdate.url, smartUpdate.param, smartUpdate.header, encrypt)
				: call("/smart/check", null, null, null, encrypt);
	}

	/**
	 * Tells the server which increment is installed; its answer changes nothing here.
	 */
	private static void report(ServerConfig server) {
		ServerConfig.IncNoReportConfig incNoReport = server != null ? server.getIncNoReport() : null;
		if (incNoReport != null) {
			call("/smart/report", incNoReport.url, incNoReport.param, incNoReport.header, null);
		} else {
			call("/smart/report", null, null, null, null);
		}
	}

	/**
	 * A config's url replaces the MAM host's path, and its params are added to (or replace) the
	 * app's own.
	 */
	private static Results call(String path, String url, Map<String, String> param, Map<String, String> header,
			ServerConfig.EncryptConfig encrypt) {
		Map<String, String> params = baseParams();
		if (param != null) {
			params.putAll(param);
		}
		// The params are built fresh for each call. Config params are added after appId, version
		// and incNo and win on a clash. When the config gives a url, the path argument is not
		// used.
		return request(url != null ? url : AppConfig.getMamHost() + path, params, header, encrypt);
	}

	private static List<IncPackage> parsePackages(String body) throws JSONException {
		// Expects {"packages":[...]}. incNo and url are required, and a missing one throws
		// JSONException. index defaults to the item's position in the array, silent to false and
		// extra to an empty string.
		JSONArray array = new JSONObject(body).getJSONArray("packages");
		List<IncPackage> list = new ArrayList<IncPackage>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			IncPackage p = new IncPackage();
			p.version = o.getInt("incNo");
			p.url = o.getString("url");
			p.silent = o.optBoolean("silent");
			p.extra = o.optString("extra");
			p.index = o.optInt("index", i);
			list.add(p);
		}
		return list;
	}

	private File download(IncPackage p, SmartUpdateListener listener, int total, int index) throws IOException {
		// Only the cloud key header is sent; config headers do not apply to downloads.
		HttpURLConnection conn = open(p.url, null);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("download " + p.url + ": " + conn.getResponseCode());
		}
		File dir = UpdateManager.getUpdateDir();
		dir.mkdirs();
		// The zip is named after its increment number, for example 12.zip, so downloading the same
		// increment again overwrites it.
		File zip = new File(dir, p.version + ".zip");
		// This is -1 when the server sends no length; progress then stays at 0 for the whole
		// download.
		long length = conn.getContentLengthLong();
		status(listener, STATE_DOWNLOAD, total, index, 0, p.url);
		try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
			byte[] buf = new byte[8192];
			long done = 0;
			int n, last = 0;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				// A percent is posted only when it grows. 5 MB of 20 MB gives 25, and further
				// chunks that still give 25 are not posted.
				int percent = length > 0 ? (int) (done * 100 / length) : 0;
				if (percent > last) {
					last = percent;
					status(listener, STATE_DOWNLOAD, total, index, percent, p.url);
				}
			}
		}
		return zip;
	}

	private void install(File zip, int incNo) throws IOException {
		File dir = UpdateManager.getUpdateDir();
		File widget = new File(dir, "widget");
		// The first install copies the bundled widget assets out. Later installs reuse that
		// folder, so each zip lands on top of all the earlier ones.
		if (!widget.isDirectory()) {
			copyAssets(EvdavexCore.getContext().getAssets(), "widget", widget);
		}
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			ZipEntry e;
			while ((e = in.getNextEntry()) != null) {
				File to = new File(widget, e.getName());
				if (e.isDirectory()) {
					to.mkdirs();
				} else {
					copy(in, to);
				}
			}
		}
		// The zip is deleted only after a full unzip. incNo is written last, so it names the
		// newest increment whose files are all in place.
		zip.delete();
		try (OutputStream out = new FileOutputStream(new File(dir, "incNo"))) {
			out.write(String.valueOf(incNo).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void copyAssets(AssetManager assets, String path, File to) throws IOException {
		// An asset path with no children is treated as a file and opened; a path with children is
		// walked recursively.
		String[] names = assets.list(path);
		if (names == null || names.length == 0) {
			try (InputStream in = assets.open(path)) {
				copy(in, to);
			}
			return;
		}
		for (String name : names) {
			copyAssets(assets, path + "/" + name, new File(to, name));
		}
	}

	private static void copy(InputStream in, File to) throws IOException {
		// Parent folders are created first, so zip entries and nested assets work even without
		// their directory entries.
		to.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(to)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		}
	}

	/** Children first, so each folder is empty when its turn comes. */
	private static void collect(File f, List<File> out) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				collect(c, out);
			}
		}
		// Each folder is added after its children, so for a/b.txt the order is b.txt then a, and
		// deleting in list order empties each folder before it is deleted.
		out.add(f);
	}

	private static int installedIncNo() {
		File f = new File(UpdateManager.getUpdateDir(), "incNo");
		// 0 means no increment: UpdateManager reports no update, the file is missing, or its text
		// is not a number.
		if (!UpdateManager.hasUpdate() || !f.isFile()) {
			return 0;
		}
		try (InputStream in = new FileInputStream(f)) {
			return Integer.parseInt(new String(ScriptUtil.readAll(in), StandardCharsets.UTF_8).trim());
		} catch (IOException | NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> baseParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("appId", AppConfig.getAppId());
		String version = null;
		try {
			Context ctx = EvdavexCore.getContext();
			// Any lookup failure leaves version null, and it is then sent as "0".
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		params.put("version", version != null ? version : "0");
		params.put("incNo", String.valueOf(installedIncNo()));
		return params;
	}

	private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		// The timeouts are 15 s to connect and 30 s per read. Config headers are set after the
		// cloud key, so they can replace X-App-Key.
		conn.setReadTimeout(30000);
		String key = AppConfig.getCloudKey();
		if (key != null) {
			conn.setRequestProperty("X-App-Key", key);
		}
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		return conn;
	}

	/**
	 * GET with the params as the query. A 200 answer is decrypted when an encrypt config is given;
	 * a failure without an answer has status -1 and the failure's text.
	 */
	private static Results request(String url, Map<String, String> params, Map<String, String> headers,
			ServerConfig.EncryptConfig encrypt) {
		try {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> p : params.entrySet()) {
				// Keys and values are URL-encoded in map order, so appId, version and incNo come
				// first, followed by any config params.
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			// A url that already has a query gets the params appended with & instead of ?.
			HttpURLConnection conn = open(url + (url.contains("?") ? "&" : "?") + query, headers);
			int code = conn.getResponseCode();
			// Codes of 400 and up read the error stream, which may be null, and that gives an
			// empty body.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String body = in != null ? new String(ScriptUtil.readAll(in), StandardCharsets.UTF_8) : "";
			ScriptUtil.closeQuietly(in);
			// Only a 200 answer is decrypted; any other code keeps its raw text.
			if (code == HttpURLConnection.HTTP_OK && encrypt != null) {
				body = decrypt(body, encrypt);
			}
			return new Results(code, body);
		} catch (Exception e) {
			// Any failure, including a failed decrypt, becomes status -1 with the exception text.
			return new Results(-1, e.toString());
		}
	}

	private static String decrypt(String body, ServerConfig.EncryptConfig encrypt) throws Exception {
		// The key and iv are the UTF-8 bytes of their strings, so a 16-character ASCII key gives
		// AES-128, and the iv must be 16 bytes.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				new SecretKeySpec(encrypt.key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(encrypt.iv.getBytes(StandardCharsets.UTF_8)));
		// The body is Base64-decoded, then decrypted, then read back as UTF-8 text.
		return new String(cipher.doFinal(Base64.decode(body, Base64.DEFAULT)), StandardCharsets.UTF_8);
	}
}
