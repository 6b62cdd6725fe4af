/*
 * Immutable holder of the widget's id, name, version and path, set once by the constructor and
 * read through public final fields.
 */
package com.uzmap.pkg.uzcore.uzmodule;

/**
 * The running widget as module delegates see it.
 */
public class AppInfo {

    public final String appId;
    public final String appName;
    public final String appVersion;
    public final String widgetPath;

    public AppInfo(String appId, String appName, String appVersion, String widgetPath) {
        this.appId = appId;
        this.appName = appName;
        this.appVersion = appVersion;
        this.widgetPath = widgetPath;
    }
}
