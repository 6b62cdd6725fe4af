package com.evdavex;

/**
 * Texts of the SDK's own dialogs.
 */
public final class UiStrings {

	public static final String OK = "确定";
	public static final String CANCEL = "取消";
	public static final String ALERT_TITLE = "提示";
	public static final String CONFIRM_TITLE = "确认";
	public static final String FINISH_TITLE = "退出";
	public static final String FINISH_MESSAGE = "确定要退出程序吗？";
	public static final String DATE_PICKER_TITLE = "选择日期";
	public static final String TIME_PICKER_TITLE = "选择时间";
}
