/*
 * An abstract source of app settings: hosts, app id, flags and versions. ServiceEngine reads
 * isReportEnabled and isFeatureActive before every report.
 */
package com.evdavex.service;

/**
 * App settings the service engine asks for.
 */
public abstract class InfoProvider {

	public abstract String getMamHost();

	public abstract String getAnalysisHost();

	public abstract String getAppId();

	public abstract String resolveAppId();

	public abstract boolean isReportEnabled();

	public abstract boolean isDebug();

	public abstract boolean isLoader();

	public abstract boolean isFeatureActive();

	public abstract String getLoaderVersion();

	public abstract String getDescriptor();
}
