/*
 * Callbacks for pull-to-refresh: state changes, release, refreshing and forced refresh.
 */
package com.uzmap.pkg.openapi;

public interface PullRefreshListener {

	/**
	 * 下拉刷新过程状态变化
	 */
	public abstract void onStateChange(int state);

	public abstract void onRelease();

	public abstract void onRefreshing();

	public abstract void onForceRefresh();
}
