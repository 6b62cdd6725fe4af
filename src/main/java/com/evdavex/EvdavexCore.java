package com.evdavex;

import android.content.Context;

/**
 * Holds the application context for the com.evdavex classes that need one without being handed it.
 */
public final class EvdavexCore {

	private static EvdavexCore instance;

	private Context context;

	private EvdavexCore(Context context) {
		// An application still in its constructor has no base context yet: kept as given.
		this.context = context;
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new EvdavexCore(context);
		}
	}

	public static EvdavexCore getInstance() {
		return instance;
	}

	public void attach(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public static Context getContext() {
		return instance != null ? instance.context : null;
	}
}
