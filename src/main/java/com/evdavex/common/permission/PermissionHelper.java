package com.evdavex.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.evdavex.UiStrings;

import java.util.ArrayList;
import java.util.List;

public final class PermissionHelper {

	/** The request code the app settings screen answers with (see WebCore.onActivityResult). */
	public static final int SETTINGS_REQUEST_CODE = 30102;

	/**
	 * The denied permissions for which the system no longer asks (no rationale is to be shown).
	 */
	public static List<String> getPermanentlyDenied(Activity activity, List<String> perms) {
		List<String> result = new ArrayList<String>();
		for (String perm : perms) {
			if (!activity.shouldShowRequestPermissionRationale(perm)) {
				result.add(perm);
			}
		}
		return result;
	}

	public static String buildRationale(List<String> perms) {
		StringBuilder sb = new StringBuilder("应用需要以下权限才能正常使用，请在设置中开启：");
		for (String perm : perms) {
			sb.append('\n').append(perm.substring(perm.lastIndexOf('.') + 1));
		}
		return sb.toString();
	}

	/**
	 * Explains the denied permissions; OK opens the app's settings screen for requestCode
	 * SETTINGS_REQUEST_CODE.
	 */
	public static void showRationaleDialog(final Activity activity, String rationale, int requestCode,
			List<String> perms) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(UiStrings.ALERT_TITLE).setMessage(rationale)
				.setNegativeButton(UiStrings.CANCEL, null)
				.setPositiveButton(UiStrings.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", activity.getPackageName(), null));
						activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
					}
				}).show();
	}
}
