/*
 * Records the process uid and later compares the Binder calling uid against it.
 */
package com.uzmap.pkg.uzapp;

import android.os.Binder;

public final class UidChecker {

	private static int uid = -1;

	public static void recordUid() {
		uid = android.os.Process.myUid();
	}

	public static boolean isCallingUidMatch() {
		return uid == Binder.getCallingUid();
	}

}
