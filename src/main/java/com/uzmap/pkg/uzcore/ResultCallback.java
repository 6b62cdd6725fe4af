/*
 * Receives a result's source id, result code and a key-value string pair.
 */
package com.uzmap.pkg.uzcore;

public interface ResultCallback {

	void onResult(int sourceID, int resultCode, String key, String value);

}
