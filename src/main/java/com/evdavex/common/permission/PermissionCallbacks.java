package com.evdavex.common.permission;

import java.util.List;

/**
 * Receives the outcome of a permission request, split into granted and denied permissions.
 */
public interface PermissionCallbacks {

	void onPermissionsGranted(int requestCode, List<String> permissions);

	void onPermissionsDenied(int requestCode, List<String> permissions);
}
