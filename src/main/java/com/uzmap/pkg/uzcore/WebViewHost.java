/*
 * The full contract a layout uses to drive a hosted page. It extends the base operations with page
 * loading, script execution, module calls and events, scroll and visibility queries, caching,
 * pause and resume, and key dispatch. FrameWebLayout casts implementations to View, so an
 * implementation must also be a View.
 */
package com.uzmap.pkg.uzcore;

import android.graphics.Bitmap;
import android.view.View;

import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.uzmodule.QueryParams;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.params.ModuleEvent;
import com.uzmap.pkg.uzcore.uzmodule.event.ModuleOption;
import com.uzmap.pkg.uzcore.widget.PageCallback;

public interface WebViewHost extends WebViewBase {
	void clearCache();

	void addModuleEvent(ModuleEvent event);

	void setModuleOption(ModuleOption option, boolean enable);

	void setOverScrollMode(int mode);

	/**
	 * FrameWebLayout.attachContent hands views here when they are not added directly to the
	 * layout.
	 */
	void attachView(View v, boolean immediateRefresh);

	void setUrl(String url);

	boolean setScrollable(boolean scrollable);

	QueryParams getQueryParams();

	boolean setLoadingEnabled(boolean enable);

	int getScrollY();

	void setFilter(PageCallback filter);

	void refresh();

	void setOffset(int offset);

	void executeScript(String code);

	int getVisibleHeight();

	void setSnapshot(String winName, Bitmap img, boolean cleanable);

	boolean isFinished();

	void stopLoading();

	void loadScript(String script);

	int getHeight();

	void setItemEnabled(String name, boolean enable);

	void setScrollEnabled(boolean enabled);

	int getContentHeight();

	/**
	 * FrameWebLayout.isAtBottom passes 1 (downward) and treats false as at the bottom on API 14
	 * and later.
	 */
	boolean canScrollVertically(int direction);

	boolean isReady();

	void setCacheEnabled(boolean enable);

	int getMaxHeight();

	boolean isDragging();

	void showMessage(String title, int actionCodes, CharSequence jsonData);

	int getVisibleWidth();

	boolean isRunning();

	int getVisibleTop();

	boolean isBusy();

	boolean isInRange(int left, int top);

	boolean hitTest(int x, int y);

	void resume();

	void pause();

	void removeModuleEvent(ModuleEvent event);

	@Override
	String getName();

	void setScriptEnabled(String boundIdx, boolean enabled);

	Object callModule(String module, String method, UZModuleContext c);

	void scrollTo(int dx, int dy);

	String getTitle();

	boolean isSuspended();

	WebViewProvider getProvider();

	String resolveUrl(String url);

	QueryParams getPostParams();

	/**
	 * FrameWebLayout.reload passes its own argument here.
	 */
	void setReload(boolean value);

	PageCallback getCallback();

	void setQueryParams(QueryParams params);

	/**
	 * FrameWebLayout.load passes its headers here. reloadPage passes null headers and a name that
	 * is never null.
	 */
	boolean loadPage(String name, Object headers);

	boolean dispatchKey(final com.uzmap.pkg.uzcore.KeyCodes.KeyAction action);
}
