/*
 * Exercises WebShare's static registry of path handlers and the per-view set of loaded resource
 * tags under Robolectric. A handler that returns a response intercepts the request, and the tags
 * on that response are recorded for the view. The handler reads those tags to let later requests
 * pass.
 */
package com.evdavex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evdavex.common.util.ScriptUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebShareTest {

	private WebShare.PathHandler handler;

	@After
	public void tearDown() {
		// Handlers are registered statically, so removing this one keeps it from affecting other
		// tests.
		WebShare.removePathHandler(handler);
	}

	private RESRequest request(WebView view, String url) {
		return WebShare.makeRESRequest(view, url, true, false, "GET", new HashMap<String, String>());
	}

	@Test
	public void pathHandlerAnswersInterceptedRequest() throws Exception {
		WebView view = new WebView(RuntimeEnvironment.getApplication());
		// With no handler registered, nothing is intercepted.
		assertNull(WebShare.shouldInterceptRequest(view, request(view, "http://a/x.js")));
		handler = new WebShare.PathHandler() {
			@Override
			public RESResponse handle(RESRequest req) {
				// contains matches anywhere in the URL, so app.css?v=1 also qualifies.
				if (!req.getUrl().contains("/app.css") || req.isLoaded("app")) {
					return null;
				}
				RESResponse res = new RESResponse(null, null, new StringStream("body{}", "css"));
				res.setResTag(Arrays.asList("app"));
				return res;
			}
		};
		WebShare.addPathHandler(handler);
		// The handler's null lets paths other than app.css fall through uncaught.
		assertNull(WebShare.shouldInterceptRequest(view, request(view, "http://a/other.css")));

		WebResourceResponse resp = WebShare.shouldInterceptRequest(view, request(view, "http://a/app.css?v=1"));
		// The css type given to the StringStream comes back as text/css, with UTF-8 and status
		// 200.
		assertEquals("text/css", resp.getMimeType());
		assertEquals("UTF-8", resp.getEncoding());
		assertEquals(200, resp.getStatusCode());
		assertEquals("body{}", new String(ScriptUtil.readAll(resp.getData())));
		assertTrue(WebShare.getResLoadeds(view).contains("app"));
		// the tag is now loaded in this view, so the handler lets the next request pass
		assertNull(WebShare.shouldInterceptRequest(view, request(view, "http://a/app.css")));
		WebShare.cleanResLoadeds(view);
		assertTrue(WebShare.getResLoadeds(view).isEmpty());
	}
}
