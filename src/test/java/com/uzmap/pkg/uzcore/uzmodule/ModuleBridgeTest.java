/*
 * Registers module names to classes through ModuleRegistry.parse, including one that names a class
 * which cannot be loaded, then calls them through ModuleJsObject.call with a module name, a method
 * name and a JSON argument from a PlainWebView's bridge. An async method returns null and answers
 * later by evaluating an api._callback script on the page; a sync method returns its JSON string
 * directly. The tests cover the hop from a script thread to the main thread, calls without a
 * callback id, and a destroyed bridge or page.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.uzmap.pkg.uzcore.CoreTestSupport;
import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.uzmodule.jsobject.ModuleJsObject;
import com.uzmap.pkg.uzcore.web.PlainWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A page's call of a module through the bridge object its web view registers, with the modules of
 * the first commit (db: UzDatebase, sql: UzDatebaseSQL).
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleBridgeTest {

    private PlainWebView page;

    private ModuleJsObject bridge;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.restartCore();
        // The "bad" entry names a class that cannot be loaded; calls to it must answer null rather
        // than throw.
        ModuleRegistry.getInstance().parse("[{\"name\":\"db\",\"class\":\"com.uzmap.pkg.uzmodules.uzdb.UzDatebase\"},"
                + "{\"name\":\"sql\",\"class\":\"com.uzmap.pkg.uzmodules.uzdb.UzDatebaseSQL\"},"
                + "{\"name\":\"bad\",\"class\":\"no.such.Module\"}]");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new PlainWebView(1, activity, null);
        // Ties a ModuleJsObject to this page so callbacks are evaluated as script on it.
        bridge = CoreTestSupport.bridge(page);
    }

    private String lastScript() {
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void asyncMethodCallsBackToItsPage() {
        assertNull(bridge.call("db", "openDatabase", "{\"cbId\":7,\"arg\":{\"name\":\"notes\"}}"));
        // An async call returns null, and its result reaches the page as api._callback(cbId,
        // result, null, true).
        assertTrue(lastScript(), lastScript().contains("api._callback(7,{\"status\":true},null,true)"));
    }

    /** The page's script thread: async calls wait for the main thread, "sync" ones answer at once. */
    @Test
    public void callsFromScriptThreadRunOnMainThreadUnlessSync() throws Exception {
        final String[] ret = new String[2];
        // Plays the page's script thread; join ensures both calls have returned before anything is
        // checked.
        Thread script = new Thread() {
            @Override
            public void run() {
                ret[0] = bridge.call("db", "openDatabase", "{\"cbId\":6,\"arg\":{\"name\":\"n\"}}");
                ret[1] = bridge.call("db", "openDatabaseSync", "{\"name\":\"n\",\"sync\":true}");
            }
        };
        script.start();
        script.join();
        assertNull(ret[0]);
        assertTrue(new JSONObject(ret[1]).getBoolean("status"));
        // Nothing is evaluated until the main looper idles, which shows the async call was posted
        // there; the sync call had already returned its status.
        assertNull(lastScript());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript(), lastScript().contains("api._callback(6,"));
    }

    @Test
    public void syncMethodReturnsItsValue() throws Exception {
        String ret = bridge.call("db", "openDatabaseSync", "{\"name\":\"notes\"}");
        assertTrue(new JSONObject(ret).getBoolean("status"));
        // Nothing named: the sync form answers with no value.
        assertEquals("", bridge.call("db", "openDatabaseSync", "{}"));
        // Sync calls never evaluate a callback script on the page.
        assertNull(lastScript());
    }

    @Test
    public void unknownModuleOrMethodAnswersNothing() {
        assertNull(bridge.call("nope", "openDatabase", "{\"cbId\":1,\"arg\":{\"name\":\"a\"}}"));
        assertNull(bridge.call("bad", "openDatabase", "{\"cbId\":1,\"arg\":{\"name\":\"a\"}}"));
        assertNull(bridge.call("db", "nope", "{\"cbId\":1,\"arg\":{\"name\":\"a\"}}"));
        assertNull(lastScript());
    }

    @Test
    public void callbackNeedsIdAndLiveBridge() throws Exception {
        JsBridge pageBridge = new JsBridge(page);
        // Without a cbId, or with cbId 0, success evaluates nothing.
        new UZModuleContext("{\"arg\":{}}", pageBridge).success(new JSONObject());
        new UZModuleContext("{\"cbId\":0}", pageBridge).success(new JSONObject());
        assertNull(lastScript());

        UZModuleContext context = new UZModuleContext("{\"cbId\":4}", pageBridge);
        // Once the JsBridge is destroyed, a later error callback is dropped.
        pageBridge.destroy();
        context.error(new JSONObject("{\"msg\":\"late\"}"));
        assertNull(lastScript());
    }

    @Test
    public void destroyedPageDropsLaterCalls() {
        // After the page is destroyed, calls answer null and nothing is evaluated.
        page.destroy();
        assertNull(bridge.call("db", "openDatabase", "{\"cbId\":2,\"arg\":{\"name\":\"a\"}}"));
        assertNull(lastScript());
    }
}
