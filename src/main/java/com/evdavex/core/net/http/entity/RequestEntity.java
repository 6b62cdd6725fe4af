package com.evdavex.core.net.http.entity;

/**
 * The body of a request and its content type.
 */
public class RequestEntity {

	private final byte[] content;
	private final String contentType;

	public RequestEntity(byte[] content, String contentType) {
		this.content = content != null ? content : new byte[0];
		this.contentType = contentType;
	}

	public byte[] getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}
}
