/*
 * Single abstract hook that receives the Results of an update check.
 */
package com.uzmap.pkg.openapi.mam;

public abstract class UpdateCallback {

	public abstract void onResult(Results results);
}
