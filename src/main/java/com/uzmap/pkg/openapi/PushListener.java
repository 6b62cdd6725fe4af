package com.uzmap.pkg.openapi;

/**
 * Receives each push message as plain text.
 */
public interface PushListener {

	/**
	 * 推送消息
	 * @param msg 消息内容
	 */
	public abstract void onMessage(String msg);
}
