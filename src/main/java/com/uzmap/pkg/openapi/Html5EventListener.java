package com.uzmap.pkg.openapi;

import com.evdavex.core.util.StringUtil;

/**
 * 事件监听，从JS发送事件到Native层，可以通过继承该类实现事件监听的功能<br><br>
 * 需要添加到APIEventCenter中才会被生效
 * @see APIEventCenter#addHtml5EventListener(Html5EventListener)
 */
public abstract class Html5EventListener {
	
	private final String eventName;

	/**
	 * 实例化Html5EventListener
	 * @param eventName 监听的事件名称
	 */
	public Html5EventListener(String eventName) {
		// Empty names are refused at construction, so matching never compares against an empty
		// name.
		if (StringUtil.isEmpty(eventName)) {
			throw new IllegalArgumentException("eventName can not be empty");
		}
		this.eventName = eventName;
	}

	/**
	 * The int overload always returns false; only name matching can succeed.
	 */
	public final boolean matching(int type) {
		return false;
	}

	/**
	 * 判断是否类型匹配，内部通过eventName和name比较是否相等
	 * @param name 事件名
	 * @return 是否匹配
	 */
	public final boolean matching(String name) {
		// Exact, case-sensitive comparison; a null name never matches.
		return eventName.equals(name);
	}
	
	/**
	 * 收到事件通知时回调
	 * @param provider 用于回传给WebView
	 * @param data 通知的数据
	 */
	public abstract void onReceive(WebViewProvider provider, Object data);
}
