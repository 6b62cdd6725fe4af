/*
 * Runs the same start-up and event relay checks against SuperFragment and the support-library
 * SuperFragmentV4. Each test adds its fragment to a live Activity and registers a listener for the
 * page's "fromPage" event. It then passes the fragment's sendEventToHtml5 and windowBack as method
 * references to one shared helper, so both fragment kinds follow one script. restartCore in setUp
 * gives each test a fresh core.
 */
package com.uzmap.pkg.openapi;

import static com.uzmap.pkg.openapi.SuperWebviewTest.INDEX;
import static com.uzmap.pkg.uzcore.CoreTestSupport.call;
import static com.uzmap.pkg.uzcore.CoreTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.CoreTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuperFragmentTest {

    /**
     * Both subclasses only supply the start URL, the same index page that SuperWebviewTest uses.
     */
    public static class Page extends SuperFragment {
        @Override
        public String getStartUrl() {
            return INDEX;
        }
    }

    public static class PageV4 extends SuperFragmentV4 {
        @Override
        public String getStartUrl() {
            return INDEX;
        }
    }

    /**
     * Collects the data of every "fromPage" event the listener receives, in arrival order.
     */
    private final List<Object> received = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.restartCore();
    }

    private Html5EventListener listener() {
        return new Html5EventListener("fromPage") {
            @Override
            public void onReceive(WebViewProvider wp, Object data) {
                received.add(data);
            }
        };
    }

    /** Start page shown; host and page events both ways; windowBack closes the opened window. */
    private void relays(SuperWebview view, BiConsumer<String, JSONObject> sendEventToHtml5,
            BooleanSupplier windowBack) throws Exception {
        WebView root = (WebView) view.getBrowserView();
        assertEquals(INDEX, shadowOf(root).getLastLoadedUrl());

        // The page registers callback id 8 for "fromHost", so the host event sent below must be
        // evaluated as api._callback(8, ...).
        call(root, "addEventListener", "{\"cbId\":8,\"arg\":{\"name\":\"fromHost\"}}");
        call(root, "sendEvent", "{\"arg\":{\"name\":\"fromPage\",\"extra\":{\"v\":1}}}");
        // The check comes straight after the call with no settle, so delivery from sendEvent to
        // the listener is expected to be synchronous.
        assertEquals(1, received.size());
        sendEventToHtml5.accept("fromHost", new JSONObject("{\"h\":2}"));
        settle(view);
        assertTrue(shadowOf(root).getLastEvaluatedJavascript().contains("api._callback(8,"));

        // openWin swaps the browser view for the new window's WebView. windowBack must return true
        // and, after settling, restore the root WebView.
        call(root, "openWin", "{\"name\":\"w\",\"url\":\"w.html\"}");
        settle(view);
        assertFalse(root == view.getBrowserView());
        assertTrue(windowBack.getAsBoolean());
        settle(view);
        assertSame(root, view.getBrowserView());
    }

    @Test
    public void fragmentShowsStartUrlAndRelays() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page();
        // commitNow attaches the fragment at once, so its SuperWebview is ready before listeners
        // are added.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.addHtml5EventListener(listener());
        relays(page.getSuperWebview(), page::sendEventToHtml5, page::windowBack);
    }

    @Test
    public void supportFragmentShowsStartUrlAndRelays() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageV4 page = new PageV4();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.addHtml5EventListener(listener());
        relays(page.getSuperWebview(), page::sendEventToHtml5, page::windowBack);
    }
}
