/*
 * A lazily created singleton that turns lifecycle calls into form-encoded POSTs. Each on* method
 * builds the event body at once on the calling thread and stamps it with the current time. It then
 * queues the upload on a single background thread, so events leave in call order and the caller
 * never blocks. Durations come from the last resume time and a per-page start map: a page start
 * records its time, a pause reads it, and a finish removes it.
 */
package com.evdavex.mam.analytics;

import com.uzmap.pkg.uzapp.AppConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends app, page and custom events to the analysis host's /analytics/event, one at a time in the
 * order they happen. A pause or finish carries the milliseconds since the matching resume or start.
 */
public final class AnalyticsManager {

	private static AnalyticsManager instance;

	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	/**
	 * Maps a page name to its start time. Because the key is the name, two live pages with the
	 * same name share one entry.
	 */
	private final Map<String, Long> starts = new HashMap<String, Long>();
	private long appResumed;

	public static synchronized AnalyticsManager getInstance() {
		if (instance == null) {
			instance = new AnalyticsManager();
		}
		return instance;
	}

	public void onAppResume() {
		appResumed = System.currentTimeMillis();
		send("appResume", "", -1);
	}

	public void onAppPause() {
		send("appPause", "", since(appResumed));
	}

	public void onAppFinish() {
		send("appFinish", "", since(appResumed));
	}

	public void onPageStart(String pageName) {
		starts.put(pageName, System.currentTimeMillis());
		send("pageStart", pageName, -1);
	}

	public void onPagePause(String pageName) {
		Long start = starts.get(pageName);
		send("pagePause", pageName, start != null ? since(start) : -1);
	}

	public void onPageFinish(String pageName) {
		Long start = starts.remove(pageName);
		send("pageFinish", pageName, start != null ? since(start) : -1);
	}

	public void addEvent(String eventName) {
		send("event", eventName, -1);
	}

	private static long since(long start) {
		// A start of 0 means no resume was seen, so onAppPause before any onAppResume sends -1.
		// Otherwise a resume at 1000 and a pause at 4500 send 3500.
		return start > 0 ? System.currentTimeMillis() - start : -1;
	}

	private void send(String type, String name, long duration) {
		// Only appId and name are URL-encoded; type is a fixed word, and time and duration are
		// numbers.
		final String body = "appId=" + encode(AppConfig.getAppId()) + "&type=" + type + "&name=" + encode(name)
				+ "&time=" + System.currentTimeMillis() + "&duration=" + duration;
		sender.execute(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.getAnalysisHost() + "/analytics/event")
						.openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				String key = AppConfig.getCloudKey();
				if (key != null) {
					conn.setRequestProperty("X-App-Key", key);
				}
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
				// Reading the response code makes the request complete; the answer itself is
				// ignored.
				conn.getResponseCode();
				conn.disconnect();
			} catch (IOException e) {
				// Analytics are best effort: a lost event is dropped.
			}
		});
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s != null ? s : "", "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
