/*
 * A singleton that reads the "uz_host" config value through ScreenInfo on every call, with no
 * caching, and gives null when ScreenInfo has no instance.
 */
package com.uzmap.pkg.uzcore.net;

import com.uzmap.pkg.uzcore.ScreenInfo;

/**
 * A MAM and analysis host set in the app's manifest meta-data ("uz_host"), which takes precedence
 * over the built-in one. Null when none is set.
 */
public final class HostManager {

	private static final HostManager instance = new HostManager();

	public static HostManager getInstance() {
		return instance;
	}

	public String getHost() {
		ScreenInfo info = ScreenInfo.getInstance();
		return info != null ? info.getConfigValue("uz_host") : null;
	}
}
