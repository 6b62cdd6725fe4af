/*
 * Keeps one panel per activity in a weak map, so a panel goes once its activity is collected. The
 * paused flag, set by onPause and cleared by onResume, decides whether log writes anything.
 */
package com.uzmap.pkg.helper.ui;

import android.app.Activity;
import android.util.Log;

import java.util.WeakHashMap;

/**
 * The helper app's log of a debug run: each page console message goes to the system log with its
 * level and tag while the activity runs.
 */
public final class HelperPanel {

    private static final WeakHashMap<Activity, HelperPanel> panels = new WeakHashMap<Activity, HelperPanel>();

    private boolean paused;

    private HelperPanel() {
    }

    /**
     * Synchronized because WeakHashMap is not thread safe; the first call for an activity creates
     * its panel.
     */
    public static synchronized HelperPanel get(Activity activity) {
        HelperPanel p = panels.get(activity);
        if (p == null) {
            p = new HelperPanel();
            panels.put(activity, p);
        }
        return p;
    }

    /** Lines logged while the activity is paused are dropped. */
    public void log(int level, String tag, String message) {
        if (!paused) {
            Log.println(level, tag, message);
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
