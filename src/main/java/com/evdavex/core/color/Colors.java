package com.evdavex.core.color;

import android.graphics.Color;

/**
 * The SDK's fixed colours.
 */
public final class Colors {

	/** Opaque blank (a window's default background). */
	public static final int defaultColor = Color.WHITE;

	/** Clear blank. */
	public static final int clearColor = Color.TRANSPARENT;

	/** Behind pages while a transition runs. */
	public static final int BACKGROUND = Color.WHITE;
}
