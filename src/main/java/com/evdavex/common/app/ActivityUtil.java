package com.evdavex.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the Activity behind a Context.
 */
public final class ActivityUtil {

	/**
	 * The Activity itself, or the first Activity found by unwrapping ContextWrappers; null when there
	 * is none (an application or service context, or null).
	 */
	public static Activity getActivity(Context context) {
		Context c = context;
		while (c != null) {
			if (c instanceof Activity) {
				return (Activity) c;
			}
			if (!(c instanceof ContextWrapper)) {
				return null;
			}
			Context base = ((ContextWrapper) c).getBaseContext();
			if (base == c) {
				return null;
			}
			c = base;
		}
		return null;
	}
}
