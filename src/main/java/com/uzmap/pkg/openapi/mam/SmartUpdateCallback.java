/*
 * Two outcomes: onResult with the package list and a message, or onError with a status and a
 * message.
 */
package com.uzmap.pkg.openapi.mam;

import com.uzmap.pkg.openapi.IncPackage;

import java.util.List;

/**
 * Passed to VersionManager.checkSmartUpdate.
 */
public abstract class SmartUpdateCallback {

	public abstract void onResult(List<IncPackage> packages, String msg);

	public abstract void onError(int statusCode, String msg);
}
