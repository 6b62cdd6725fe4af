/*
 * An ArrayList of strings whose no-argument toArray returns a typed String array instead of an
 * Object array.
 */
package com.evdavex.core.util;

import java.util.ArrayList;

/**
 * A list of strings that hands out a String array.
 */
public class StringList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	public StringList(int capacity) {
		super(capacity);
	}

	@Override
	public String[] toArray() {
		return toArray(new String[size()]);
	}
}
