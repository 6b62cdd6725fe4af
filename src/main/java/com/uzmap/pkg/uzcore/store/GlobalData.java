/*
 * A process-wide map backed by ConcurrentHashMap, so threads share it without extra locking.
 */
package com.uzmap.pkg.uzcore.store;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Data the host app shares with every page of the process. A null value removes the key.
 */
public final class GlobalData {

	private static final ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();

	public static Object get(String key) {
		// ConcurrentHashMap rejects null keys and values, so a null key is treated as absent.
		return key != null ? data.get(key) : null;
	}

	public static void put(String key, Object value) {
		if (key == null) {
			return;
		}
		if (value == null) {
			data.remove(key);
		} else {
			data.put(key, value);
		}
	}
}
