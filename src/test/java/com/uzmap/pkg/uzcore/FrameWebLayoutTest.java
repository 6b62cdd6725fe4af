/*
 * Builds a page view wrapped in a gesture handler and attaches a pull-refresh listener that
 * records each callback into a string. A synthetic drag is then sent through the handler. The
 * tests compare the callback sequence for a long and a short pull, and count how many times the
 * WebView was reloaded.
 */
package com.uzmap.pkg.uzcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.uzmap.pkg.openapi.PullRefreshListener;
import com.uzmap.pkg.uzcore.layout.PageLayout;
import com.uzmap.pkg.uzcore.page.ViewHandler;
import com.uzmap.pkg.uzcore.web.PlainWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameWebLayoutTest {

    /**
     * A fresh builder for each test, since JUnit makes a new instance per test method; callbacks
     * are appended in the order they arrive.
     */
    private final StringBuilder heard = new StringBuilder();

    private final PullRefreshListener listener = new PullRefreshListener() {
        @Override
        public void onStateChange(int state) {
            heard.append("state").append(state).append(' ');
        }

        @Override
        public void onRelease() {
            heard.append("release ");
        }

        @Override
        public void onRefreshing() {
            heard.append("refreshing ");
        }

        @Override
        public void onForceRefresh() {
        }
    };

    private static void touch(ViewHandler frame, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x stays at 10, so only vertical movement reaches the handler.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    /** A finger put down at from, moved 5px toward to, then to, and lifted there. */
    public static void drag(ViewHandler frame, float from, float to) {
        touch(frame, MotionEvent.ACTION_DOWN, from);
        // The first move is 5 px in the direction of the drag. For example, from 0 to 20 sends
        // moves at 5 and then at 20.
        touch(frame, MotionEvent.ACTION_MOVE, from + Math.signum(to - from) * 5);
        touch(frame, MotionEvent.ACTION_MOVE, to);
        touch(frame, MotionEvent.ACTION_UP, to);
    }

    private ViewHandler pulled(float distance) {
        Application app = RuntimeEnvironment.getApplication();
        WebViewHost web = ViewFactory.createPageView(app, new PageLayout(app), 1, "file:///android_asset/widget/index.html", false);
        ViewHandler frame = ViewFactory.createGestureHandler(app, web, null);
        frame.setPullRefresh(listener);
        drag(frame, 0, distance);
        return frame;
    }

    @Test
    public void pullPastTheThresholdReloadsThePage() {
        // 100 density-independent pixels converted to pixels, so the pull reaches state 1 whatever
        // the screen density.
        float far = 100 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        ViewHandler frame = pulled(far);
        // A long pull passes through state 0 and state 1, then release, then refreshing, which
        // reloads the page once.
        assertEquals("state0 state1 release refreshing ", heard.toString());
        assertEquals(1, shadowOf((PlainWebView) frame.getWebView()).getReloadInvocations());
    }

    @Test
    public void shortPullOnlyReleases() {
        // Only 20 raw pixels: the handler stays in state 0 and releases without refreshing, so no
        // reload happens.
        ViewHandler frame = pulled(20);
        assertEquals("state0 release ", heard.toString());
        assertEquals(0, shadowOf((PlainWebView) frame.getWebView()).getReloadInvocations());
    }
}
