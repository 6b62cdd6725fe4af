/*
 * A plain holder. The three public fields are set in the constructor and may be changed later, and
 * the tag list is null until setResTag is called.
 */
package com.evdavex.sdk;

import java.io.InputStream;
import java.util.List;

/**
 * A path handler's answer to an intercepted request: the body, its mime type and encoding (empty
 * ones are guessed from the url, or UTF-8), and the tags of the resources it delivers.
 */
public class RESResponse {

	public String mimeType;

	public String encoding;

	public InputStream data;

	private List<String> resTag;

	public RESResponse(String mimeType, String encoding, InputStream data) {
		this.mimeType = mimeType;
		this.encoding = encoding;
		this.data = data;
	}

	public List<String> getResTag() {
		return resTag;
	}

	public void setResTag(List<String> tags) {
		// The list is stored as given, not copied.
		resTag = tags;
	}
}
