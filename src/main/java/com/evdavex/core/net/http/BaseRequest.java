package com.evdavex.core.net.http;

import com.evdavex.common.Scheduler;
import com.evdavex.common.util.ScriptUtil;
import com.evdavex.util.task.TaskManager;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * An HTTP request run on a background thread (TaskManager). Its callbacks are called on the main
 * thread: onProgress while the reply is read (when its length is known), then onFinish once with
 * the reply or the error. A request that is also a Runnable is run on the main thread when its
 * timeout elapses.
 */
public class BaseRequest {

	public static final int GET = 0;
	public static final int POST = 1;

	private final int method;
	private final String url;
	private final List<RequestCallback> callbacks = new ArrayList<RequestCallback>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private Object tag;
	private String charset = "UTF-8";
	private int timeoutMs = 30000;
	private boolean shouldCache;
	private String certificate;
	private String certPassword;

	private volatile HttpURLConnection connection;
	private volatile boolean connected;
	private volatile boolean ioHappened;
	private volatile boolean canceled;
	private volatile boolean finished;

	public BaseRequest(int method, String url) {
		this.method = method;
		this.url = url;
	}

	public void addCallback(RequestCallback callback) {
		synchronized (callbacks) {
			if (callback != null && !callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}
	}

	/** Replaces every callback with this one. */
	public void setCallback(RequestCallback callback) {
		synchronized (callbacks) {
			callbacks.clear();
		}
		addCallback(callback);
	}

	public void addHeader(Map<String, String> header) {
		if (header != null) {
			headers.putAll(header);
		}
	}

	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	/** A PKCS#12 file with the client certificate for https, and its password. */
	public void setCertificate(String certificate, String password) {
		this.certificate = certificate;
		this.certPassword = password;
	}

	/** The charset of the reply when the server names none. */
	public void setCharset(String charset) {
		this.charset = charset;
	}

	/** Taken and not used: nothing here has a query to encode, reports or has a safe mode. */
	public BaseRequest setNeedEncode(boolean needEncode) {
		return this;
	}

	public void setNeedReport(boolean needReport) {
	}

	public void setSafeMode(int safeMode) {
	}

	/** Whether the HTTP cache may answer. */
	public BaseRequest setShouldCache(boolean shouldCache) {
		this.shouldCache = shouldCache;
		return this;
	}

	public BaseRequest setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	public Object getTag() {
		return tag;
	}

	/** Connect and read timeout, in milliseconds. */
	public void setTimeout(int timeout) {
		this.timeoutMs = timeout;
	}

	public int getTimeoutMs() {
		return timeoutMs;
	}

	public boolean hasConnectioned() {
		return connected;
	}

	public boolean ioHappened() {
		return ioHappened;
	}

	public boolean isFinished() {
		return finished;
	}

	/** Starts the request on a background thread. */
	public void execute() {
		TaskManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				perform();
			}
		});
		if (this instanceof Runnable && timeoutMs > 0) {
			Scheduler.runDelayed((Runnable) this, timeoutMs);
		}
	}

	/** Stops the transfer; what comes of it is still reported. */
	public void cancel() {
		canceled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	public void finish(String reason) {
		finished = true;
		if (this instanceof Runnable) {
			Scheduler.cancel((Runnable) this);
		}
	}

	protected HttpResult makeTimeoutError() {
		return new HttpResult(url, -1, null, null, "timeout after " + timeoutMs + "ms");
	}

	/** Hands an error to the callbacks (on the calling thread). */
	protected void deliverError(HttpResult error) {
		for (RequestCallback cb : currentCallbacks()) {
			cb.onFinish(error);
		}
	}

	private List<RequestCallback> currentCallbacks() {
		synchronized (callbacks) {
			return new ArrayList<RequestCallback>(callbacks);
		}
	}

	private void post(final HttpResult result, final boolean done) {
		Scheduler.post(new Runnable() {
			@Override
			public void run() {
				for (RequestCallback cb : currentCallbacks()) {
					cb.onFinish(result);
				}
				if (done && !finished) {
					finish("done");
				}
			}
		});
	}

	private void perform() {
		HttpResult result;
		try {
			result = send();
		} catch (Exception e) {
			result = new HttpResult(url, 0, null, null, canceled ? "canceled" : String.valueOf(e));
		}
		post(result, true);
	}

	private HttpResult send() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		connection = conn;
		if (canceled) {
			throw new IllegalStateException("canceled");
		}
		if (conn instanceof HttpsURLConnection && certificate != null) {
			((HttpsURLConnection) conn).setSSLSocketFactory(clientCertContext().getSocketFactory());
		}
		conn.setRequestMethod(method == POST ? "POST" : "GET");
		conn.setConnectTimeout(timeoutMs);
		conn.setReadTimeout(timeoutMs);
		conn.setUseCaches(shouldCache);
		for (Map.Entry<String, String> h : headers.entrySet()) {
			conn.setRequestProperty(h.getKey(), h.getValue());
		}
		conn.connect();
		connected = true;
		int code = conn.getResponseCode();
		ioHappened = true;
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		String body = in != null ? readBody(in, conn.getContentLength(), charsetOf(conn.getContentType())) : "";
		return new HttpResult(url, code, body, conn.getHeaderFields(), null);
	}

	private String readBody(InputStream in, final long length, String charsetName) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				if (length > 0) {
					final double percent = out.size() * 100.0 / length;
					Scheduler.post(new Runnable() {
						@Override
						public void run() {
							for (RequestCallback cb : currentCallbacks()) {
								cb.onProgress(length, percent);
							}
						}
					});
				}
			}
		} finally {
			ScriptUtil.closeQuietly(in);
		}
		return out.toString(charsetName);
	}

	private String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return charset != null ? charset : "UTF-8";
	}

	private SSLContext clientCertContext() throws Exception {
		char[] pass = certPassword != null ? certPassword.toCharArray() : new char[0];
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(certificate);
		try {
			store.load(in, pass);
		} finally {
			ScriptUtil.closeQuietly(in);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}
}
