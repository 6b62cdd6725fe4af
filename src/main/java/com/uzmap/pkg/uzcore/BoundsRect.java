/*
 * Holds an integer rectangle (left, top, right, bottom) that can be copied from a view's layout
 * edges, tested for emptiness, compared by value and rendered as text. toString builds its text
 * through appendTo.
 */
package com.uzmap.pkg.uzcore;

import android.view.View;

public final class BoundsRect {

	public int left;
	public int right;
	public int top;
	public int bottom;

	private float scale;

	private static int defaultValue = 1;

	public BoundsRect() {

	}

	public BoundsRect(float scale) {
		this.scale = scale;
	}

	/**
	 * Clears the builder first, so anything already in it is discarded. The order is left, top,
	 * right, bottom: left 0, top 0, right 100 and bottom 50 give "[0,0,100,50]".
	 */
	public String appendTo(StringBuilder sb) {
		sb.setLength(0);

		sb.append('[');
		sb.append(left);
		sb.append(',');
		sb.append(top);
		sb.append(",");
		sb.append(right);
		sb.append(',');
		sb.append(bottom);
		sb.append(']');

		return sb.toString();
	}

	public void setScale(float value) {
		scale = value;
	}

	/**
	 * A null view leaves all four edges unchanged.
	 */
	public void setFromView(View v) {
		if (v == null) {
			return;
		}

		left = v.getLeft();
		top = v.getTop();
		right = v.getRight();
		bottom = v.getBottom();
	}

	/**
	 * Zero-width or inverted edges count as empty: left 10 with right 10 is empty, even if the
	 * height is positive.
	 */
	public final boolean isEmpty() {
		return left >= right || top >= bottom;
	}

	public void reset() {
		left = right = top = bottom = 0;
	}

	/**
	 * Only the four edges are compared, so two rects with different scale values are equal if
	 * their edges match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BoundsRect frameRect = (BoundsRect) o;

		if (left != frameRect.left) return false;
		if (top != frameRect.top) return false;
		if (right != frameRect.right) return false;
		return bottom == frameRect.bottom;

	}

	@Override
	public int hashCode() {
		int result = left;
		result = 31 * result + top;
		result = 31 * result + right;
		result = 31 * result + bottom;
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(32);
		return appendTo(sb);
	}
}
