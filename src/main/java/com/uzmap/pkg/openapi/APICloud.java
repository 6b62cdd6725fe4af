/*
 * A process-wide singleton that binds the application context to the web view core.
 * initializeOnAttachBaseContext creates the instance early and attaches the base context to the
 * core. initialize creates the instance if needed and runs onCreate on every call. get throws
 * until one of the two has run.
 */
package com.uzmap.pkg.openapi;

import android.app.Application;
import android.content.Context;

import com.evdavex.sdk.DeepSetting;

public class APICloud {

    private static APICloud instance;
    private Context appContext;
    private com.uzmap.pkg.uzcore.SuperWebview core;

    /**
     * Falls back to the given context when getApplicationContext returns null.
     */
    private APICloud(Context context) {
        appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        core = com.uzmap.pkg.uzcore.SuperWebview.getInstanceFor(appContext);
    }

    public static APICloud initialize(Context context) {
        if (instance == null) {
            instance = new APICloud(context);
        }

        instance.onCreate(context);

        return instance;
    }

    public static final APICloud initializeOnAttachBaseContext(Context context) {
        if (instance == null) {
            instance = new APICloud(context);

            instance.core.attachBaseContext(context);
        }

        return instance;
    }

    public static APICloud get() {
        if (instance == null) {
            throw new RuntimeException("You must call APICloud.initialize at first!");
        }
        return instance;
    }
    
    public static boolean debugEnable() {
        return DeepSetting.debugEnable();
    }

    public static void setDebug(boolean debugEnable) {
        DeepSetting.setDebug(debugEnable);
    }

    public Context getContext() {
        return appContext;
    }
    
    /**
     * Casts the application context to Application, so the context passed in must belong to a
     * running app. The core is initialised with it on each call.
     */
    public final void onCreate(Context context) {
        Application app = (Application) context.getApplicationContext();
        appContext = app;
        core.init(app);
    }

    public void onResume() {
        
    }
    
    public void onPause() {
        
    }
}
