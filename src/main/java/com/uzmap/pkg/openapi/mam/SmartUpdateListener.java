/*
 * Smart update callbacks: a list of incremental packages, status and progress changes, and a
 * finish result with a message.
 */
package com.uzmap.pkg.openapi.mam;

import com.uzmap.pkg.openapi.IncPackage;

import java.util.List;

public abstract class SmartUpdateListener {

	public abstract void onStatusChange(int type, int total, int index,
			double progress, String status);

	public abstract void onStart(List<IncPackage> incPkgs);

	public abstract void onFinish(boolean suc, String eMsg);

}
