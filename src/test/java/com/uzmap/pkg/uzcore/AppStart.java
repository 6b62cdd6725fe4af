/*
 * Builds UZAppActivity through its whole lifecycle and waits until some WebView in its window has
 * loaded a URL. It then walks the decor view tree depth first and prints the current page followed
 * by each window, frame and WebView with its loaded URL.
 */
package com.uzmap.pkg.uzcore;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.window.Frame;
import com.uzmap.pkg.uzcore.window.Plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, not a test (surefire runs it only when named):
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Launches the start activity as the app starts (UZApplication first, then UZAppActivity) and
 * prints the windows and frames open and the URL each WebView loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() drives create, start and resume, so the activity is showing its page before the
        // wait begins.
        UZAppActivity activity = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        // the page is resolved on a worker thread unless the core has it already
        CoreTestSupport.await(() -> hasLoadedWebView(activity.getWindow().getDecorView()));
        System.out.println("== UZAppActivity started; app " + SuperWebview.getInstance().getCurrentPage());
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Depth-first search that stops at the first WebView with a last loaded URL. A WebView answers
     * only for itself: its own children are not searched.
     */
    private static boolean hasLoadedWebView(View v) {
        if (v instanceof WebView) {
            return shadowOf((WebView) v).getLastLoadedUrl() != null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasLoadedWebView(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A view matching several types is labelled by the first matching branch: Plugin, then Frame,
     * then WebView. The indent grows only below a view that printed a line, so plain container
     * levels add no indentation.
     */
    private static void print(View v, String indent) {
        String line = null;
        if (v instanceof Plugin) {
            line = "window " + ((Plugin) v).getName();
        } else if (v instanceof Frame) {
            line = "frame " + ((Frame) v).getName();
        } else if (v instanceof WebView) {
            line = "webview loaded " + shadowOf((WebView) v).getLastLoadedUrl();
        }
        if (line != null) {
            System.out.println(indent + line + "  (" + v.getClass().getSimpleName() + ")");
            indent += "  ";
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent);
            }
        }
    }
}
