/*
 * Plain holder of a nav bar's hidden flag and its info JSON.
 */
package com.uzmap.pkg.uzcore.widget;

import org.json.JSONObject;

/**
 * Whether a layout's nav bar is hidden, and what it shows.
 */
public class BarStatus {

    public boolean hidden;

    public JSONObject info;
}
