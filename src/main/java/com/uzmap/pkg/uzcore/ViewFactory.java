/*
 * Builds a page's web view host, either native or plain, and starts loading its URL, and it wraps
 * a host in a gesture handler chosen by tag.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.uzmap.pkg.nativeview.NativeWebView;
import com.uzmap.pkg.uzcore.layout.PageContainer;
import com.uzmap.pkg.uzcore.page.ViewHandler;
import com.uzmap.pkg.uzcore.web.PlainWebView;

public class ViewFactory {

	public static WebViewHost createPageView(Context context, PageContainer pageParent, int id, String url, boolean isNative) {
		WebViewHost view = null;
		if (isNative) {
		    view = new NativeWebView(id, context, pageParent);
		    // A native view resets the parent container's index to 0; a plain view leaves it as it
		    // is.
		    pageParent.setIndex(0);
		} else {
		    view = new PlainWebView(id, context, pageParent);
		}
        view.loadUrl(url);
		return view;
	}

	public static ViewHandler createGestureHandler(Context context, WebViewHost webView, String handlerTag) {
		// Only the exact tag api-swipe gets a SwipeHandler; null or any other tag gets a
		// FrameWebLayout, and the handler and view are then linked both ways.
		boolean isSwipe = "api-swipe".equals(handlerTag);
		ViewHandler handler = null;
		if (isSwipe) {
			handler = new SwipeHandler(context);
		} else {
			handler = new FrameWebLayout(context);
		}
		handler.bind(webView, handlerTag);
		webView.setHandler(handler);
		return handler;
	}
}
