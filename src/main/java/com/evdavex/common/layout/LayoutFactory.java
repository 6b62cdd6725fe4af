package com.evdavex.common.layout;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.layout.ViewLayouts;
import com.uzmap.pkg.uzcore.widget.BarLayout;

/**
 * Layout params used by the SDK's views. Sizes are pixels or ViewGroup.LayoutParams.MATCH_PARENT
 * (-1) / WRAP_CONTENT (-2).
 */
public final class LayoutFactory {

	/** Frame params that fill the parent. */
	public static FrameLayout.LayoutParams create() {
		return frameParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public static FrameLayout.LayoutParams frameParams(int width, int height) {
		return new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY);
	}

	public static ViewLayouts.RelativeParams relativeParams(int width, int height) {
		return new ViewLayouts.RelativeParams(width, height);
	}

	/** Bar layout params that fill the parent. */
	public static BarLayout.LayoutParams createBarParams() {
		return new BarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
