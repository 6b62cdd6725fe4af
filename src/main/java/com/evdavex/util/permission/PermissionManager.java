/*
 * Splits a permission result into granted and denied names, then passes both lists to whichever
 * receivers implement PermissionCallbacks. onActivityResult keeps no state.
 */
package com.evdavex.util.permission;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.evdavex.common.permission.PermissionCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the outcome of a permission request to the receivers given with it.
 */
public final class PermissionManager {

	/**
	 * Each receiver that is a PermissionCallbacks gets the granted permissions, then the denied
	 * ones (each list only when not empty). True when at least one receiver was told.
	 */
	public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
			Object... receivers) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			// A missing result counts as denied: with permissions [A, B] and grantResults
			// [GRANTED], A is granted and B is denied.
			if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissions[i]);
			} else {
				denied.add(permissions[i]);
			}
		}
		boolean told = false;
		if (receivers != null) {
			for (Object receiver : receivers) {
				if (receiver instanceof PermissionCallbacks) {
					PermissionCallbacks cb = (PermissionCallbacks) receiver;
					if (!granted.isEmpty()) {
						cb.onPermissionsGranted(requestCode, granted);
					}
					if (!denied.isEmpty()) {
						cb.onPermissionsDenied(requestCode, denied);
					}
					// told is set even when both lists are empty, so an empty permissions array
					// still returns true when any receiver is a PermissionCallbacks. Receivers of
					// other types, and null ones, are skipped.
					told = true;
				}
			}
		}
		return told;
	}

	/**
	 * The user is back from the app settings screen; what was granted there is read when the
	 * permissions are asked for next, so nothing is kept here.
	 */
	public static void onActivityResult(int resultCode, Intent data) {
	}
}
