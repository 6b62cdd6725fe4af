package com.evdavex.core.codec;

/**
 * The text codec of hidden strings. Hidden values stay hidden: nothing is decoded, a text is given
 * back as it is ("" gives "", null gives "").
 */
public final class TextCodec {

	public static String decode(String text) {
		return text == null ? "" : text;
	}

	public static String encode(String text) {
		return text == null ? "" : text;
	}
}
