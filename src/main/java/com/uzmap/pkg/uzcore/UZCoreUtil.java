/*
 * Static helpers shared by the core: a per-activity key for a context, color and CSS size parsing,
 * hiding the soft keyboard, the network operator name and an installation id. The operator name
 * and the id read the app context from EvdavexCore. If that context is not set yet, they fall back
 * to "unknown" and to a random id that is not saved. The id is cached in a static field after the
 * first call, and every later call returns that cached value.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.evdavex.EvdavexCore;
import com.evdavex.core.util.StringUtil;

import java.util.UUID;

public final class UZCoreUtil {

	/**
	 * Cached installation id, null until the first getUUID call and never reset afterwards.
	 */
	private static String uuid;

	/**
	 * The key of a context: its activity's class and identity, so every wrapper of one activity
	 * gets the same key.
	 */
	public static String activityToStr(Context context) {
		// Unwraps ContextWrapper layers until an Activity is found, stopping at a null base
		// context. For example, a ContextThemeWrapper around activity A resolves to A and so gets
		// A's key.
		Context c = context;
		while (!(c instanceof Activity) && c instanceof ContextWrapper
				&& ((ContextWrapper) c).getBaseContext() != null) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		// When no activity is found, the original context is used, so an application context gets
		// a key of its own.
		if (!(c instanceof Activity)) {
			c = context;
		}
		// Uses identityHashCode rather than hashCode, so a class that overrides hashCode cannot
		// change the key.
		return c.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(c));
	}

	public static int parseColor(String color) {
		return StringUtil.parseColor(color);
	}

	/**
	 * A CSS size in pixels: "auto" fills the parent (-1), a number ("12" or "12px") is in
	 * density-independent pixels; anything else is 0.
	 */
	public static int parseCssPixel(String size) {
		// A null size is treated like "auto" and fills the parent; "auto" is compared after
		// trimming, so " auto " also matches.
		if (size == null || "auto".equals(size.trim())) {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}
		String s = size.trim();
		// Only a lowercase "px" suffix is removed; "12PX" fails to parse and gives 0.
		if (s.endsWith("px")) {
			s = s.substring(0, s.length() - 2);
		}
		try {
			// Rounds to whole dp before converting: "12.6px" becomes 13 dp, then
			// ScreenInfo.dpToPx(13).
			return ScreenInfo.dpToPx(Math.round(Float.parseFloat(s)));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A null view does nothing.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static String getMobileOperatorName() {
		Context context = EvdavexCore.getContext();
		TelephonyManager tm = context != null
				? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
		String name = tm != null ? tm.getNetworkOperatorName() : null;
		// A null or empty operator name, as well as a missing context or TelephonyManager, gives
		// "unknown".
		return TextUtils.isEmpty(name) ? "unknown" : name;
	}

	/**
	 * An id of this installation, made once and kept across starts.
	 */
	public static synchronized String getUUID() {
		// The method is synchronized, so concurrent first calls create and store only one id.
		if (uuid != null) {
			return uuid;
		}
		Context context = EvdavexCore.getContext();
		SharedPreferences p = context != null ? context.getSharedPreferences("uz_device", Context.MODE_PRIVATE) : null;
		uuid = p != null ? p.getString("uuid", null) : null;
		// With no stored id, a random one is made and written asynchronously with apply(). Without
		// a context it lives only in the cached field for this process and is never written later,
		// because later calls return before this point.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			if (p != null) {
				p.edit().putString("uuid", uuid).apply();
			}
		}
		return uuid;
	}
}
