/*
 * Forwards app lifecycle events, page lifecycle events and named events to the AnalyticsManager
 * singleton, one static call per hook. Each method is synchronized on the DataCollector class, so
 * calls from different threads reach the manager one at a time.
 */
package com.uzmap.pkg.openapi.mam;

import com.evdavex.mam.analytics.AnalyticsManager;

public class DataCollector {

	public synchronized static final void appOnResume() {
		AnalyticsManager.getInstance().onAppResume();
	}

	public synchronized static final void appOnPause() {
		AnalyticsManager.getInstance().onAppPause();
	}

	public synchronized static final void appOnFinish() {
		AnalyticsManager.getInstance().onAppFinish();
	}

	public synchronized static final void pageOnStart(String pageName) {
		AnalyticsManager.getInstance().onPageStart(pageName);
	}

	public synchronized static final void pageOnPause(String pageName) {
		AnalyticsManager.getInstance().onPagePause(pageName);
	}

	public synchronized static final void pageOnFinish(String pageName) {
		AnalyticsManager.getInstance().onPageFinish(pageName);
	}

	public synchronized static final void addEvent(String eventName) {
		AnalyticsManager.getInstance().addEvent(eventName);
	}
}
