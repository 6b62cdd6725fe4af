/*
 * Static text helpers: a null-or-empty check, a pass-through to TextCodec.decode, and colour
 * parsing that turns CSS-like strings into Android ARGB ints. isColor and parseColor share one
 * private parser that answers null for anything it cannot read.
 */
package com.evdavex.core.util;

import android.graphics.Color;

import com.evdavex.core.codec.TextCodec;

/**
 * Text helpers shared by the SDK: emptiness, colour strings and the hidden-string decode.
 */
public final class StringUtil {

	/** Maps a non-empty string to another (an empty result drops it). */
	public interface Filter {
		String apply(String value);
	}

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Same as TextCodec.decode: a hidden string stays hidden, "" gives "".
	 */
	public static String decode(String text) {
		return TextCodec.decode(text);
	}

	public static boolean isColor(String color) {
		return toColor(color) != null;
	}

	/**
	 * #RGB, #RRGGBB, #AARRGGBB, a colour name, rgb(r,g,b), rgba(r,g,b,a) (a from 0 to 1) or
	 * "transparent". Anything else gives 0.
	 */
	public static int parseColor(String color) {
		Integer c = toColor(color);
		return c != null ? c : 0;
	}

	/**
	 * Never throws: every parse error, whether a bad number or a name Color.parseColor does not
	 * know, is caught as a RuntimeException and becomes null.
	 */
	private static Integer toColor(String color) {
		if (isEmpty(color)) {
			return null;
		}
		// Trimmed and lower-cased first, so " #FFF " and "#fff" parse the same.
		String s = color.trim().toLowerCase();
		try {
			if ("transparent".equals(s)) {
				return Color.TRANSPARENT;
			}
			if (s.matches("#[0-9a-f]{3}")) {
				// Each short hex digit is widened by multiplying by 17, so #f80 gives rgb(255,
				// 136, 0).
				return Color.rgb(hex(s.charAt(1)) * 17, hex(s.charAt(2)) * 17, hex(s.charAt(3)) * 17);
			}
			if (s.startsWith("rgb")) {
				int open = s.indexOf('(');
				int close = s.lastIndexOf(')');
				if (open < 0 || close < open) {
					return null;
				}
				String[] parts = s.substring(open + 1, close).split(",");
				boolean alpha = s.startsWith("rgba(");
				if (parts.length != (alpha ? 4 : 3)) {
					return null;
				}
				// Alpha is a fraction scaled to 0..255, so rgba(10,20,30,0.5) gives round(127.5) =
				// 128. Every channel is then clamped, so a value of 300 becomes 255.
				int a = alpha ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
				return Color.argb(clamp(a), clamp(Integer.parseInt(parts[0].trim())),
						clamp(Integer.parseInt(parts[1].trim())), clamp(Integer.parseInt(parts[2].trim())));
			}
			// Covers #RRGGBB, #AARRGGBB and the colour names Color.parseColor knows; it throws for
			// anything else, and the catch turns that into null.
			return Color.parseColor(s);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(255, v));
	}
}
