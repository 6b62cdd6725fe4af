/*
 * Looks up drawable resource ids by name in the package of EvdavexCore's context.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.evdavex.EvdavexCore;

/**
 * Ids of the app's resources by name; 0 when there is no such resource (or no context yet).
 */
public final class UZResourcesIDFinder {

	public static int getResDrawableID(String name) {
		Context context = EvdavexCore.getContext();
		if (context == null || name == null) {
			return 0;
		}
		// getIdentifier yields 0 for an unknown name, so callers get 0 in every failure case.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
