/*
 * Callbacks fanned out by the platform bridge for download-complete, network-change and
 * system-dialog-close broadcasts.
 */
package com.uzmap.pkg.uzcore;

import android.content.Intent;

public interface BridgeListener {
	void onDownloadComplete(Intent intent);

	void onNetworkChanged(boolean newConnected, String type);

	void onHomeKeyPress(Intent intent);
}
