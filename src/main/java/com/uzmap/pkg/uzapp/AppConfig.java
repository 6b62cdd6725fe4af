/*
 * Read-only view of build-time settings from compile.Properties, plus helpers built on them. The
 * helpers format the cloud stamp and check its expiry, choose the app id for loader builds, encode
 * and decode text through TextCodec, and prefix text with a UUID. Every method is static and the
 * class keeps no state of its own.
 */
package com.uzmap.pkg.uzapp;

import com.evdavex.common.util.DateUtil;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.evdavex.core.codec.TextCodec;

import compile.Properties;

public class AppConfig {

	public static String getMamHost() {
		return Properties.mamHost();
	}

	public static String getAnalysisHost() {
		return Properties.analysisHost();
	}

	public static String getCloudKey() {
		return Properties.cloudKey();
	}

	public static String getSandbox() {
		return Properties.sandbox();
	}

	public static boolean isAuth() {
		return Properties.auth();
	}

	public static boolean isTelevision() {
		return Properties.television();
	}

	public static boolean isSmode() {
		return Properties.smode();
	}

	public static boolean isLoader() {
		return Properties.loader();
	}

	public static String getLoaderVersion() {
		return Properties.loaderVer();
	}

	public static String getAppId() {
		return Properties.appId();
	}

	public static String getDescriptor() {
		return Properties.descriptor();
	}

	public static long getCloudStamp() {
		return Properties.cloudStamp();
	}

	public static String formatCloudStamp() {
		long cloudStamp = getCloudStamp();
		return DateUtil.format(cloudStamp);
	}

	// a loader build counts as expired 30 days after its cloud stamp
	public static boolean isCloudStampExpired() {
		// Non-loader builds never expire, whatever the stamp.
		if (!isLoader()) {
			return false;
		}
		long cloudStamp = getCloudStamp();
		// 2592000000 ms is 30 × 24 × 3600 × 1000. A stamp later than the current time gives a
		// negative difference and so counts as not expired.
		boolean expired = (System.currentTimeMillis() - cloudStamp) > 2592000000L;
		return expired;
	}

	// loader builds use a fixed app id
	public static String resolveAppId() {
		String id;
		if (isLoader()) {
			id = "YOUR_LOADER_APP_ID";
		} else {
			// Both branches return getAppId(), so a non-loader build gets the configured id
			// whether or not the descriptor is "sdk".
			if ("sdk".equals(getDescriptor())) {
				id = getAppId();
			} else {
				id = getAppId();
			}
		}
		return id;
	}

	public static String encodeText(String text) {
		return TextCodec.encode(text);
	}

	public static String decodeText(String encoded) {
		return TextCodec.decode(encoded);
	}

	/**
	 * There is no separator, so text "a" yields the UUID string followed directly by "a".
	 */
	public static String prefixWithUuid(String text) {
		return UZCoreUtil.getUUID() + text;
	}


}
