package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.openapi.APICloud;
import com.uzmap.pkg.uzapp.UZApplication;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between tests, so the process core made for an earlier test's
 * application would serve this one. Dropping the process-wide singletons and starting the core
 * again for this test's UZApplication (as its constructor and onCreate do) gives each test a fresh
 * start.
 */
public final class CoreTestSupport {

    /**
     * Drops the core, the platform bridge and APICloud's instance.
     */
    public static void reset() throws Exception {
        setStatic(SuperWebview.class, "instance", null);
        setStatic(UZPlatformBridge.class, "instance", null);
        setStatic(APICloud.class, "instance", null);
        SuperWebview.fromAssets = true;
    }

    public static UZApplication restartCore() throws Exception {
        reset();
        UZApplication app = (UZApplication) RuntimeEnvironment.getApplication();
        Field core = UZApplication.class.getDeclaredField("core");
        core.setAccessible(true);
        core.set(app, SuperWebview.getInstanceFor(app));
        app.onCreate();
        return app;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
