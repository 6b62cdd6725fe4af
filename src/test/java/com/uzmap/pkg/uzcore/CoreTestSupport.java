/*
 * restartCore clears the singletons through reflection, puts a new core into the application's
 * private field and runs onCreate. The page helpers find the ModuleJsObject registered on a
 * Robolectric WebView and feed it JSON calls. They then read a module's answer back out of the
 * last script the page evaluated, matching it by callback id. await and settle drive the main
 * looper so that work from worker threads and posted animations completes before the assertions
 * run.
 */
package com.uzmap.pkg.uzcore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.uzmap.pkg.openapi.APICloud;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.uzmodule.ModuleRegistry;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.jsobject.ModuleJsObject;
import com.uzmap.pkg.uzcore.web.PlainWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Robolectric keeps static fields between tests, so the process core made for an earlier test's
 * application would serve this one. Dropping the process-wide singletons and starting the core
 * again for this test's UZApplication (as its constructor and onCreate do) gives each test a fresh
 * start. Also what the page tests share: the page's bridge object, a wait for worker threads, and
 * the end of view animations.
 */
public final class CoreTestSupport {

    /** The start of the script that answers a page's call, before the call's id. */
    public static final String CALLBACK = "if(window.api&&api._callback)api._callback(";

    /**
     * Static and never cleared by reset, so callback ids keep rising across tests in one process;
     * each call takes the next one, starting at 1.
     */
    private static int cbId;

    /**
     * Drops the core, the platform bridge, APICloud's instance and the module list.
     */
    public static void reset() throws Exception {
        setStatic(SuperWebview.class, "instance", null);
        setStatic(UZPlatformBridge.class, "instance", null);
        setStatic(APICloud.class, "instance", null);
        setStatic(ModuleRegistry.class, "instance", null);
        // Sets reading back to assets, undoing tests such as unreadableConfigLoadsTheMessagePage
        // that switch it off.
        SuperWebview.fromAssets = true;
    }

    public static UZApplication restartCore() throws Exception {
        reset();
        UZApplication app = (UZApplication) RuntimeEnvironment.getApplication();
        // The core is stored in the application's field before onCreate runs, in the same order
        // the application itself uses, because onCreate works with that core.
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

    /** The bridge object (UZModuleManager.init) that the page's script calls. */
    public static ModuleJsObject bridge(WebView page) throws Exception {
        // Reads the shadow's private map of interfaces added with addJavascriptInterface and
        // returns the first ModuleJsObject among its values.
        Field f = ShadowWebView.class.getDeclaredField("javascriptInterfaces");
        f.setAccessible(true);
        for (Object o : ((Map<?, ?>) f.get(shadowOf(page))).values()) {
            if (o instanceof ModuleJsObject) {
                return (ModuleJsObject) o;
            }
        }
        throw new AssertionError("no bridge object on the page");
    }

    /** The page's call of api.<method>(args). */
    public static String call(WebView page, String method, String args) throws Exception {
        return bridge(page).call("api", method, args);
    }

    /** A page's call with callback id cbId and arguments arg, bound to the page's bridge. */
    public static UZModuleContext context(PlainWebView page, int cbId, Object arg) {
        // arg is spliced in as raw JSON, so a string must arrive already quoted. For example, cbId
        // 5 and arg {"a":1} give {"cbId":5,"arg":{"a":1}}.
        return new UZModuleContext("{\"cbId\":" + cbId + ",\"arg\":" + arg + "}", new JsBridge(page));
    }

    /** A page's call of a module method, with a new callback id: the answer [id, ret, err, delete], or null. */
    public static JSONArray call(PlainWebView page, Consumer<UZModuleContext> method, String arg) throws JSONException {
        int id = ++cbId;
        method.accept(context(page, id, arg));
        // Null if the module did not answer before returning, because answer finds no script
        // carrying this id.
        return answer(page, id);
    }

    /** The same call of a module that answers from its own thread: its answer, once it came. */
    public static JSONArray callAsync(PlainWebView page, Consumer<UZModuleContext> method, String arg) throws Exception {
        // Predicts the id that call is about to take by pre-incrementing, so the wait below looks
        // for the right answer.
        int id = cbId + 1;
        call(page, method, arg);
        await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains(CALLBACK + id + ","));
        return answer(page, id);
    }

    /** A page's _sync call of a module method: the value it returns. */
    public static JSONObject sync(PlainWebView page, Function<UZModuleContext, Object> method, String arg) throws JSONException {
        // The arg string is the whole call context here, with no cbId wrapper, and the value
        // returned is reparsed as a JSON object.
        return new JSONObject(method.apply(new UZModuleContext(arg, new JsBridge(page))).toString());
    }

    private static JSONArray answer(WebView page, int cbId) throws JSONException {
        String s = String.valueOf(shadowOf(page).getLastEvaluatedJavascript());
        int at = s.indexOf(CALLBACK + cbId + ",");
        // Cuts from after the prefix to the last ')' and wraps it in brackets. For example, the
        // prefix followed by 4,{"a":1},null,true) gives [4,{"a":1},null,true], with the id itself
        // at index 0.
        return at < 0 ? null : new JSONArray("[" + s.substring(at + CALLBACK.length(), s.lastIndexOf(')')) + "]");
    }

    /**
     * Runs the main looper until done holds, while worker threads do their part; a minute at most,
     * so that a slow machine is waited for.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 60 seconds of nanoTime. Each round idles the looper before testing, so a
        // condition already met returns without sleeping, and rounds are 10 ms apart.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper, and ends the view animations as a draw pass would. */
    public static void settle(View root) throws Exception {
        // onAnimationEnd is not public on View, so it is reached through reflection and called on
        // every view that still holds an animation.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Five rounds, each advancing the clock one second, let delayed posts and chained
        // animations start before they are ended.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            endAnimations(root, end);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void endAnimations(View v, Method end) throws Exception {
        if (v.getAnimation() != null) {
            end.invoke(v);
        }
        if (v instanceof ViewGroup) {
            // Walking children from the last one keeps the remaining indexes valid if ending an
            // animation removes a child.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                endAnimations(((ViewGroup) v).getChildAt(i), end);
            }
        }
    }
}
