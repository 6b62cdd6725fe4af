/*
 * Handles permission results for an activity. Granted results do nothing. A denial shows a
 * rationale dialog built from the denied list, but only when at least one permission is
 * permanently denied.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;

import com.evdavex.common.permission.PermissionCallbacks;
import com.evdavex.common.permission.PermissionHelper;

import java.util.List;

public class PermissionRequestCallback implements PermissionCallbacks {
	private Activity activity = null;

	PermissionRequestCallback(Activity act) {
		activity = act;
	}

	@Override
	public final void onPermissionsGranted(int requestCode, List<String> permissions) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Ordinary denials, with no permanent one among them, show nothing.
		boolean hasPermanentlyDenied = PermissionHelper.getPermanentlyDenied(activity, perms).size() > 0;
		if (hasPermanentlyDenied) {
			String rationale = PermissionHelper.buildRationale(perms);
			PermissionHelper.showRationaleDialog(activity, rationale, requestCode, perms);
		}
	}
}
