package com.evdavex.common.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import org.junit.Test;

public class UrlUtilTest {

	@Test
	public void urlsAndPaths() {
		assertTrue(UrlUtil.isWebUrl("widget://html/a.html"));
		assertTrue(UrlUtil.isWebUrl("https://a.b/c"));
		assertFalse(UrlUtil.isWebUrl("html/a.html"));
		assertFalse(UrlUtil.isWebUrl("/sdcard/a.html"));
		assertTrue(UrlUtil.isLocalPath("/sdcard/a.html"));
		assertEquals("http://a/b.html", UrlUtil.toPath("http://a/b.html?x=1#top"));
		assertEquals("b.html", UrlUtil.getFileName("http://a/b.html#x"));
	}

	@Test
	public void relativePathsResolveAgainstThePage() {
		String page = "file:///android_asset/widget/html/main.html";
		assertEquals("file:///android_asset/widget/html/b.html", UrlUtil.makeAbsolute(page, "b.html"));
		assertEquals("file:///android_asset/widget/css/a.css", UrlUtil.makeAbsolute(page, "../css/a.css"));
		assertEquals("http://x/y", UrlUtil.makeAbsolute(page, "http://x/y"));
		assertEquals("file:///android_asset/widget/html/a b.html", UrlUtil.makeAbsolute(page, "a b.html"));
	}

	@Test
	public void widgetUrlsMapToTheWidgetRoot() {
		UZWidgetInfo info = new UZWidgetInfo("A1", "file:///android_asset/widget/");
		assertEquals("file:///android_asset/widget/html/a.html", UrlUtil.toRealPath("widget://html/a.html", info));
		assertEquals("http://x/a.html", UrlUtil.toRealPath("http://x/a.html", info));
	}
}
