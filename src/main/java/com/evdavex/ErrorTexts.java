package com.evdavex;

/**
 * Texts of the message page shown when no page can be opened.
 */
public final class ErrorTexts {

	public static final String assetsConfigError = "The app's config file (widget/config.xml in its assets) is missing or cannot be read.";

	public static final String storageConfigError = "The app's config file in storage is missing or cannot be read.";

	public static String widgetConfigError(String appId) {
		return "The config file of widget " + appId + " is missing or cannot be read.";
	}
}
