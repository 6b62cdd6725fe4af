/*
 * Base class whose hooks all do nothing by default, so a delegate overrides only the ones it
 * needs. Resume, pause and finish each come in two forms, with and without AppInfo. ModuleRegistry
 * makes delegates through a no-argument constructor.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * A module's hook into the app's and the start activity's lifecycle. Modules named with a delegate
 * in the module list subclass it; the core calls each hook on every delegate.
 */
public abstract class ApplicationDelegate {

    public void attachBaseContext(Context context) {
    }

    public void onApplicationCreate(Context context, AppInfo appInfo) {
    }

    /**
     * Only delegates that return true are created in processes other than the main one.
     */
    public boolean supportMulti() {
        return false;
    }

    public void onActivityCreate(Activity activity, AppInfo appInfo) {
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityResume(Activity activity, AppInfo appInfo) {
    }

    public void onActivityPause(Activity activity) {
    }

    public void onActivityPause(Activity activity, AppInfo appInfo) {
    }

    public void onActivityFinish(Activity activity) {
    }

    public void onActivityFinish(Activity activity, AppInfo appInfo) {
    }

    /**
     * Gets the new Configuration after a device change such as rotation.
     */
    public void onConfigurationChanged(Configuration config) {
    }
}
