/*
 * Puts a web view host inside a refreshable layout and forwards URL, name, load, animation and
 * readiness calls to it. The layout's top and bottom checks are answered from the web view's
 * scroll position. setWebView must run before stopLoading, isAtTop, isAtBottom or attachContent's
 * non-rebound path, because those use webView without a null check. Layer type is read from and
 * set on the web view itself above API 17.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.evdavex.common.layout.LayoutFactory;
import com.uzmap.pkg.intent.HeaderMap;
import com.uzmap.pkg.base.os.BuildInfo;
import com.uzmap.pkg.uzcore.widget.RefreshLayout;

public class FrameWebLayout extends RefreshLayout {
	/**
	 * Taken once from the static system density when the class loads; isAtBottom uses it to scale
	 * content height.
	 */
	private static float contentScale = ScreenInfo.density;
	private WebViewHost webView;

	public FrameWebLayout(Context context) {
		super(context);
	}

	@Override
	public String getPageUrl() {
		if (webView != null) {
			return webView.getUrl();
		}

		return null;
	}

	@Override
	public void attachContent(View v, boolean reboundHwView, boolean immediateRefresh) {
		// With reboundHwView true the view becomes a direct child of this layout; otherwise the
		// web view hosts it.
		if (reboundHwView) {
			addView(v);
		} else {
			webView.attachView(v, immediateRefresh);
		}
	}

	@Override
	public void setWebView(WebViewHost wv, String url) {
		webView = wv;

		// The web view gets the factory's layout params and is added as a child before the page
		// URL is recorded.
		FrameLayout.LayoutParams lp = LayoutFactory.create();
		((View) webView).setLayoutParams(lp);

		addView((View) webView);

		setPageUrl(url);
	}

	@Override
	public void load(String name, HeaderMap extra) {
		if (webView != null) {
			webView.loadPage(name, extra);

			// The loading state is set only when a web view exists to start the load.
			setLoading(true);
		}
	}

	@Override
	public void runAnimation(String animId, String mode) {
		if (webView != null) {
			webView.runAnimation(animId, mode, null);
		}
	}

	@Override
	public void reload(boolean reload) {
		if (webView != null) {
			webView.setReload(reload);
		}
	}

	@Override
	public String getName() {
		if (webView != null) {
			return webView.getName();
		}

		return null;
	}

	@Override
	public void reloadPage() {
		if (webView != null) {

			String name = webView.getName();
			// A null name becomes an empty string, so loadPage is never passed null.
			if (name == null) {
				name = "";
			}

			webView.loadPage(name, null);
		}
	}

	@Override
	public WebViewHost getWebView() {
		return webView;
	}

	@Override
	public boolean isReady() {
		if (webView != null) {
			return webView.isReady();
		}

		return false;
	}

	@Override
	protected void stopLoading() {
		webView.stopLoading();
	}

	@Override
	protected boolean isAtTop() {
		return webView.getScrollY() == 0;
	}

	@Override
	public int getLayerType() {
		// Above API 17 (JELLY_BEAN_MR1) the layer type belongs to the web view. Below that, or
		// with no web view, the layout's own layer type is used.
		if (BuildInfo.sdkInt > Build.VERSION_CODES.JELLY_BEAN_MR1 && webView != null) {
			return ((View) webView).getLayerType();
		}
		return super.getLayerType();
	}

	@Override
	protected boolean isAtBottom() {
		if (BuildInfo.sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int currentScrollY = webView.getScrollY();
			int height = webView.getHeight();
			// Content height is multiplied by density: 1000 at density 2.0 gives 2000, so scrollY
			// 1200 plus height 800 counts as the bottom. Any other sum, including an overshoot,
			// does not.
			int contentHeight = (int) (webView.getContentHeight() * contentScale);

			return currentScrollY + height == contentHeight;
		} else {
			// On API 14 and later, the page counts as at the bottom when it cannot scroll further
			// down.
			return !webView.canScrollVertically(1);
		}
	}

	@Override
	public void setLayerType(int layerType, Paint paint) {
		if (BuildInfo.sdkInt > Build.VERSION_CODES.JELLY_BEAN_MR1 && webView != null) {
			((View) webView).setLayerType(layerType, paint);
		} else {
			super.setLayerType(layerType, paint);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("frameh[");
		sb.append(webView == null ? "null" : webView.getUrl());
		sb.append("]");

		sb.append("@").append(Integer.toHexString(hashCode()));

		return sb.toString();
	}
}
