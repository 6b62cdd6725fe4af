/*
 * An immutable description of one web resource request, built by WebShare.makeRESRequest. It also
 * carries a settable list of resource tags already loaded in the requesting WebView, which path
 * handlers can test with isLoaded.
 */
package com.evdavex.sdk;

import java.util.List;
import java.util.Map;

public class RESRequest {

	private final String url;

	private final boolean isForMainFrame;

	private final boolean hasGesture;

	private final String method;

	private final Map<String, String> requestHeaders;

	/**
	 * WebShare.shouldInterceptRequest sets this before any handler runs. If it is never set it
	 * stays null, and isLoaded returns false.
	 */
	private List<String> loadedResTag;

	RESRequest(
			String url,
			boolean isForMainFrame,
			boolean hasGesture,
			String method,
			Map<String, String> requestHeaders
	) {
		this.url = url;
		this.isForMainFrame = isForMainFrame;
		this.hasGesture = hasGesture;
		this.method = method;
		this.requestHeaders = requestHeaders;
	}

	public String getMethod() {
		return method;
	}

	public Map<String, String> getRequestHeaders() {
		return requestHeaders;
	}

	public String getUrl() {
		return url;
	}

	public boolean hasGesture() {
		return hasGesture;
	}

	public boolean isForMainFrame() {
		return isForMainFrame;
	}

	public boolean isLoaded(String tag) {
		return loadedResTag != null && loadedResTag.contains(tag);
	}

	public void setLoadedResTag(List<String> list) {
		loadedResTag = list;
	}

}
