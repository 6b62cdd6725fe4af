/*
 * Builds fallback drawables in code as filled path shapes.
 */
package com.evdavex.core.widget;

import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

/**
 * Drawables the SDK draws itself when the app ships none.
 */
public final class DefaultDrawables {

	/** A grey arrow pointing down, 48 x 48. */
	public static Drawable refreshArrow() {
		// The path lies in a 48 by 48 box: a shaft from x 18 to 30 going down to y 28, then a head
		// from x 6 to 42 that meets at the tip (24, 48).
		Path path = new Path();
		path.moveTo(18, 0);
		path.lineTo(30, 0);
		path.lineTo(30, 28);
		path.lineTo(42, 28);
		path.lineTo(24, 48);
		path.lineTo(6, 28);
		path.lineTo(18, 28);
		path.close();
		ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 48, 48));
		arrow.getPaint().setColor(0xFF808080);
		// The intrinsic size is set so the drawable reports 48 px without needing explicit bounds.
		arrow.setIntrinsicWidth(48);
		arrow.setIntrinsicHeight(48);
		return arrow;
	}
}
