/*
 * Copies a window's CallbackEvent and then reads its bar layout: from the separate layout JSON
 * when one is given, otherwise from the event's own JSON. The nav bar options stay raw JSON for
 * NavBar.init. The tab bar is parsed at once into TabBarOptions, with frame URLs made absolute
 * against baseUrl.
 */
package com.uzmap.pkg.uzcore.widget;

import com.uzmap.pkg.uzcore.uzmodule.JSONContext;
import com.uzmap.pkg.uzcore.uzmodule.params.CallbackEvent;

import org.json.JSONObject;

/**
 * The event of a tab layout window: its nav bar ("navigationBar") and tab bar ("tabBar"), read
 * from the page's arguments or from the given layout JSON.
 */
public class NavTabConfig extends CallbackEvent {

    public boolean fullScreen;

    private JSONObject navBarOptions;
    private TabBarOptions tabBarOptions;
    private boolean navBarHidden, tabBarHidden;

    /**
     * src is the window's event; layout, when not null, holds the bars instead of src's arguments,
     * and its relative URLs are resolved against baseUrl.
     */
    public NavTabConfig(CallbackEvent src, JSONContext layout, String baseUrl) {
        super(src);
        // If the copied event holds no JSON, name, target, url and transition are taken straight
        // from src, so the window keeps its identity.
        if (getJSONContext() == null) {
            name = src.name;
            target = src.target;
            url = src.url;
            transition = src.transition;
        }
        JSONContext json = layout != null ? layout : getJSONContext();
        // With neither source, the bar options stay null and every flag stays false.
        if (json == null) {
            return;
        }
        navBarOptions = json.optJSONObject("navigationBar");
        JSONContext tab = json.optJSONContext("tabBar");
        if (tab != null) {
            tabBarOptions = new TabBarOptions(tab, getJsBridge(), baseUrl);
        }
        navBarHidden = json.optBoolean("hideNavigationBar");
        tabBarHidden = json.optBoolean("hideTabBar");
        fullScreen = json.optBoolean("fullScreen");
    }

    public JSONObject getNavBarOptions() {
        return navBarOptions;
    }

    public TabBarOptions getTabBarOptions() {
        return tabBarOptions;
    }

    public boolean isNavBarHidden() {
        return navBarHidden;
    }

    public boolean isTabBarHidden() {
        return tabBarHidden;
    }

    public String getName() {
        return name;
    }
}
