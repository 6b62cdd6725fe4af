/*
 * Owns one HandlerThread, started in the constructor; messages and analytics calls are posted to
 * it in order until destroy quits it. Each report checks reporting() on the caller's thread before
 * posting. The worker then calls AnalyticsManager, which queues its own upload. destroy posts
 * onAppFinish before quitting, so that event still runs.
 */
package com.evdavex.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.evdavex.mam.analytics.AnalyticsManager;
import com.evdavex.service.model.EngineEvent;
import com.evdavex.service.model.EngineMessage;

/**
 * The core's service engine in the main process: a worker thread for engine jobs, and the app's
 * start and lifecycle reported to the analysis host while reporting is on and the feature active.
 */
public class ServiceEngine {

	private final InfoProvider provider;
	private HandlerThread thread;
	private Handler worker;
	private boolean started;

	private ServiceEngine(Context context, InfoProvider provider) {
		this.provider = provider;
		thread = new HandlerThread("service-engine");
		thread.start();
		worker = new Handler(thread.getLooper());
	}

	public static ServiceEngine create(Context context, InfoProvider provider) {
		return new ServiceEngine(context, provider);
	}

	private boolean reporting() {
		return provider.isReportEnabled() && provider.isFeatureActive();
	}

	private void post(Runnable r) {
		// After destroy the worker is null, so later posts are dropped silently.
		if (worker != null) {
			worker.post(r);
		}
	}

	public void sendMessage(EngineMessage message) {
		// A null message, or one without a task, is ignored.
		if (message != null && message.task != null) {
			post(message.task);
		}
	}

	public void sendEvent(final EngineEvent event) {
		if (event == null || !reporting()) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				AnalyticsManager.getInstance().addEvent(event.name);
			}
		});
	}

	/**
	 * Reports the app's start once per process.
	 */
	public void startup() {
		// The flag is set even when reporting is off, so a later call to startup sends nothing.
		if (started) {
			return;
		}
		started = true;
		sendEvent(new EngineEvent("startup"));
	}

	public void start() {
		// Starting counts as a resume, which sets the time that later pauses are measured from.
		resume();
	}

	public void resume() {
		if (!reporting()) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				AnalyticsManager.getInstance().onAppResume();
			}
		});
	}

	public void pause() {
		if (!reporting()) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				AnalyticsManager.getInstance().onAppPause();
			}
		});
	}

	public void destroy() {
		if (thread == null) {
			return;
		}
		if (reporting()) {
			post(new Runnable() {
				@Override
				public void run() {
					AnalyticsManager.getInstance().onAppFinish();
				}
			});
		}
		// quitSafely lets jobs already queued, such as the finish event, run before the looper
		// stops.
		thread.quitSafely();
		thread = null;
		worker = null;
	}
}
