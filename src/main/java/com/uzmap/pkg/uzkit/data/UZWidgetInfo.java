/*
 * Immutable record of a widget's id and root path; the constructor sets both final fields once and
 * never checks them.
 */
package com.uzmap.pkg.uzkit.data;

/**
 * The widget (app package) a page belongs to: its id and the root that widget:// paths resolve to,
 * e.g. "file:///android_asset/widget/".
 */
public class UZWidgetInfo {

    public final String id;

    public final String widgetPath;

    public UZWidgetInfo(String id, String widgetPath) {
        this.id = id;
        this.widgetPath = widgetPath;
    }
}
