package com.uzmap.pkg.uzcore.store;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings the host app gives the core at run time (such as "publish_host").
 */
public final class ConfigStore {

	private static final ConfigStore instance = new ConfigStore();

	private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

	public static ConfigStore getInstance() {
		return instance;
	}

	public void put(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public String get(String key) {
		return values.get(key);
	}
}
