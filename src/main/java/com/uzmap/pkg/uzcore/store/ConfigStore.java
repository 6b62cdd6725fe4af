/*
 * A single shared settings sink: put accepts any key and value and discards both, and there is no
 * getter.
 */
package com.uzmap.pkg.uzcore.store;

/**
 * Settings the host app gives the core at run time (such as "publish_host"); no part of the core
 * reads one, so none is kept.
 */
public final class ConfigStore {

	private static final ConfigStore instance = new ConfigStore();

	public static ConfigStore getInstance() {
		return instance;
	}

	public void put(String key, String value) {
	}
}
