/*
 * Basic operations a hosted web view offers: loading URLs, focus, scroll range, event handler
 * wiring, lookup by tag, and access to the underlying view and its parent.
 */
package com.uzmap.pkg.uzcore;

import android.view.View;
import android.view.ViewParent;

import com.uzmap.pkg.uzcore.handler.EventHandler;

public interface WebViewBase extends UZWebView {
	void loadUrl(String script);

	boolean requestFocus();

	void clearFocus();

	EventHandler getEventHandler();

	boolean isFocused();

	int getScrollRange(int range);

	String getUrl();

	void setCallback(EventHandler executor);

	void refreshPage();

	View findViewByTag(String tag);

	ViewParent getParent();

	View getView();
}
