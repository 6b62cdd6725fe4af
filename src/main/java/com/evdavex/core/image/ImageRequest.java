package com.evdavex.core.image;

/**
 * What to load: the source (a file path, a file:// url, a file:///android_asset/ url or a
 * content:// url), the size wanted (0 for the image's own) and whether the shared cache is used.
 */
public class ImageRequest {

	public final String uri;

	public int width;

	public int height;

	public boolean cacheable = true;

	private ImageRequest(String uri) {
		this.uri = uri;
	}

	public static ImageRequest create(String uri) {
		return new ImageRequest(uri);
	}
}
