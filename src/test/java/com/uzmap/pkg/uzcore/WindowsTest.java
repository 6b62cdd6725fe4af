/*
 * Drives the core's window stack inside a Robolectric start activity. Each test restarts the core
 * and builds the activity, then calls bridge methods such as openWin, closeToWin or openFrame on
 * the current page's web view through CoreTestSupport.call. It then checks the PageManager's
 * children, the URLs the pages loaded and their finished flags. The helpers walk a fixed view
 * tree: the content view's first child is a PageLayout whose last child is the PageManager holding
 * the windows. Every bridge call or back press is followed by settle, so work posted to the main
 * thread has run before anything is asserted.
 */
package com.uzmap.pkg.uzcore;

import static com.uzmap.pkg.uzcore.CoreTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.layout.PageLayout;
import com.uzmap.pkg.uzcore.page.ViewHandler;
import com.uzmap.pkg.uzcore.web.PlainWebView;
import com.uzmap.pkg.uzcore.window.Plugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The window jobs, driven from the start activity through the bridge object a page calls.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowsTest {

    /**
     * Prefix that every relative page URL is expected to resolve against; page() builds the
     * expected full URL from it, so openWin with "win2.html" must load ROOT + "win2.html".
     */
    private static final String ROOT = "file:///android_asset/widget/";

    private ActivityController<UZAppActivity> controller;
    private UZAppActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the activity reads a fresh core during setup and
        // no window from an earlier test survives.
        CoreTestSupport.restartCore();
        controller = Robolectric.buildActivity(UZAppActivity.class).setup();
        activity = controller.get();
        // Lets the root window load its start page before any test inspects it.
        settle();
    }

    private static String page(String name) {
        return ROOT + name;
    }

    /**
     * Relies on the layout order: the PageManager must be the last child of the PageLayout, else
     * the cast fails in every test.
     */
    private PageManager pages() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        PageLayout layout = (PageLayout) content.getChildAt(0);
        return (PageManager) layout.getChildAt(layout.getChildCount() - 1);
    }

    private Plugin current() {
        return pages().getCurrentPage();
    }

    /**
     * Every window here shows its page in a PlainWebView, so the frame's view is cast straight to
     * it.
     */
    private static PlainWebView web(Plugin p) {
        return (PlainWebView) p.getFrame().getView();
    }

    /**
     * Reads the shadow's last loaded URL, so it reports the most recent load, not the first; a
     * window reloaded with a new URL shows the new one.
     */
    private static String loaded(Object webView) {
        return shadowOf((PlainWebView) webView).getLastLoadedUrl();
    }

    /**
     * Settles from the decor view so work posted anywhere in the window's tree is run.
     */
    void settle() throws Exception {
        CoreTestSupport.settle(activity.getWindow().getDecorView());
    }

    @Test
    public void rootWindowShowsStartPageAndBackThereFinishes() throws Exception {
        // The start window is a WindowLayer named "root" showing index.html; back on this only
        // window finishes the activity instead of removing the window.
        Plugin root = current();
        assertTrue(root instanceof WindowLayer);
        assertEquals("root", root.getName());
        assertEquals(page("index.html"), loaded(web(root)));

        activity.onBackPressed();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openWinThenBackRemovesIt() throws Exception {
        Plugin root = current();
        call(web(root), "openWin", "{\"name\":\"win2\",\"url\":\"win2.html\"}");
        settle();
        Plugin win2 = current();
        assertEquals("win2", win2.getName());
        assertEquals(page("win2.html"), loaded(web(win2)));
        // The new window becomes a direct child of the PageManager and thereby the current page.
        assertSame(pages(), ((View) win2).getParent());

        activity.onBackPressed();
        settle();
        assertSame(root, current());
        // Back on a second window detaches it and marks it finished while the activity stays
        // alive.
        assertNull(((View) win2).getParent());
        assertTrue(win2.isFinished());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeToWinReturnsToNamedWindowAndDropsThoseAfter() throws Exception {
        Plugin root = current();
        call(web(root), "openWin", "{\"name\":\"a\",\"url\":\"a.html\"}");
        settle();
        Plugin a = current();
        call(web(a), "openWin", "{\"name\":\"b\",\"url\":\"b.html\"}");
        settle();
        Plugin b = current();
        assertEquals("b", b.getName());
        // the current window or an unknown one: nothing to replace
        call(web(b), "closeToWin", "{\"name\":\"b\"}");
        call(web(b), "closeToWin", "{\"name\":\"nowhere\"}");
        settle();
        assertSame(b, current());

        // Naming a window further down makes every window above it finish: here both a and b go,
        // and root is current again.
        call(web(b), "closeToWin", "{\"name\":\"root\"}");
        settle();
        assertSame(root, current());
        assertTrue(a.isFinished());
        assertTrue(b.isFinished());
        // One child left proves the closed windows were removed, not just hidden.
        assertEquals(1, pages().getChildCount());
    }

    @Test
    public void openWinOfAnOpenNameReusesThatWindow() throws Exception {
        Plugin root = current();
        call(web(root), "openWin", "{\"name\":\"a\",\"url\":\"a.html\"}");
        settle();
        Plugin a = current();
        // openWin with the name of a window already open brings that window forward and loads the
        // new URL into it instead of adding a window.
        call(web(a), "openWin", "{\"name\":\"root\",\"url\":\"other.html\"}");
        settle();
        assertSame(root, current());
        assertEquals(page("other.html"), loaded(web(root)));
    }

    @Test
    public void frameOpensAtItsRect() throws Exception {
        // Rect values are CSS pixels; the expected margins and sizes pass through
        // UZCoreUtil.parseCssPixel, so the checks hold at any screen density.
        WindowLayer root = (WindowLayer) current();
        call(web(root), "openFrame", "{\"name\":\"f\",\"url\":\"f.html\",\"rect\":{\"x\":10,\"y\":20,\"w\":100,\"h\":50}}");
        settle();
        // The frame is looked up among the window's direct children only.
        ViewHandler frame = findFrame(root, "f");
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        assertEquals(UZCoreUtil.parseCssPixel("10"), lp.leftMargin);
        assertEquals(UZCoreUtil.parseCssPixel("20"), lp.topMargin);
        assertEquals(UZCoreUtil.parseCssPixel("100"), lp.width);
        assertEquals(UZCoreUtil.parseCssPixel("50"), lp.height);
        assertEquals(page("f.html"), loaded(frame.getWebView()));
    }

    /**
     * Builds the script a callback should evaluate: CALLBACK, then the id, the return JSON, null
     * and false; callback(11, "{}") gives CALLBACK + "11,{},null,false);".
     */
    private static String callback(int cbId, String ret) {
        return CoreTestSupport.CALLBACK + cbId + "," + ret + ",null,false);";
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match in
     * child order, or null; a leaf that is not a ViewGroup fails the loop condition at once.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Throws instead of returning null so a missing frame fails the test with its name.
     */
    private static ViewHandler findFrame(ViewGroup page, String name) {
        for (int i = 0; i < page.getChildCount(); i++) {
            View v = page.getChildAt(i);
            if (v instanceof ViewHandler && name.equals(((ViewHandler) v).getName())) {
                return (ViewHandler) v;
            }
        }
        throw new AssertionError("no frame " + name);
    }

    @Test
    public void frameGroupSwitchesBetweenItsFrames() throws Exception {
        WebLayout root = (WebLayout) current();
        // With preload 0 only the first frame is created; getItem(1) stays null until the group is
        // switched to it.
        call(web(root), "openFrameGroup", "{\"name\":\"g\",\"preload\":0,\"frames\":"
                + "[{\"name\":\"g1\",\"url\":\"g1.html\"},{\"name\":\"g2\",\"url\":\"g2.html\"}]}");
        settle();
        GroupView group = find(root, GroupView.class);
        PlainWebView first = (PlainWebView) group.getItem(0).getWebView();
        assertEquals(page("g1.html"), loaded(first));
        assertEquals(View.VISIBLE, first.getVisibility());
        assertNull(group.getItem(1));

        // Switching to index 1 creates and loads g2 and shows it, while g1 is kept but made
        // INVISIBLE rather than removed.
        call(web(root), "setFrameGroupIndex", "{\"name\":\"g\",\"index\":1}");
        settle();
        PlainWebView second = (PlainWebView) group.getItem(1).getWebView();
        assertEquals(page("g2.html"), loaded(second));
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.INVISIBLE, first.getVisibility());
    }

    @Test
    public void drawerLayoutOpensWithItsSidePaneAndCloses() throws Exception {
        // The drawer itself becomes the current window; its left pane is a child reached by name.
        call(web(current()), "openDrawerLayout", "{\"name\":\"d\",\"url\":\"main.html\","
                + "\"leftPane\":{\"name\":\"left\",\"url\":\"left.html\"}}");
        settle();
        Drawer drawer = (Drawer) current();
        assertEquals("d", drawer.getName());
        assertEquals(page("main.html"), loaded(web(drawer)));
        WebPageView left = (WebPageView) drawer.getChild("left");
        assertEquals(page("left.html"), loaded(web(left)));
        assertFalse(drawer.isAnyDrawerOpen());

        // Opening the pane takes effect during the call, so it is asserted without settle.
        call(web(drawer), "openDrawerPane", "{\"type\":\"left\"}");
        assertTrue(drawer.isAnyDrawerOpen());
        assertEquals(View.VISIBLE, left.getVisibility());
        // back closes the pane first, the drawer stays; closeWin closes the drawer
        activity.onBackPressed();
        settle();
        assertFalse(drawer.isAnyDrawerOpen());
        assertSame(drawer, current());
        // closeWin with no name closes the window whose page made the call.
        call(web(drawer), "closeWin", "{}");
        settle();
        assertNull(((View) drawer).getParent());
    }

    @Test
    public void tabLayoutShowsTabsAndLoadsTheTabSwitchedTo() throws Exception {
        // The tabBar carries frames for the pages and list for the button texts; preload 0 loads
        // only the first tab.
        call(web(current()), "openTabLayout", "{\"name\":\"tabs\",\"tabBar\":{\"preload\":0,"
                + "\"frames\":[{\"name\":\"t1\",\"url\":\"t1.html\"},{\"name\":\"t2\",\"url\":\"t2.html\"}],"
                + "\"list\":[{\"text\":\"One\"},{\"text\":\"Two\"}]}}");
        settle();
        TabWindowLayer window = (TabWindowLayer) current();
        com.uzmap.pkg.uzcore.widget.TabBar bar = find(window, com.uzmap.pkg.uzcore.widget.TabBar.class);
        assertEquals(2, bar.getChildCount());
        assertEquals("Two", ((android.widget.TextView) bar.getChildAt(1)).getText().toString());
        GroupView group = find(window, GroupView.class);
        assertEquals(page("t1.html"), loaded(group.getItem(0).getWebView()));
        assertNull(group.getItem(1));

        // Clicking the second tab button selects it and only then creates and loads t2.
        bar.getChildAt(1).performClick();
        settle();
        assertTrue(bar.getChildAt(1).isSelected());
        assertEquals(page("t2.html"), loaded(group.getItem(1).getWebView()));
        assertEquals(View.VISIBLE, ((View) group.getItem(1).getWebView()).getVisibility());
    }

    @Test
    public void tabIndexOfATabLayoutWithoutTabBarChangesNothing() throws Exception {
        // This tab layout has a URL and a navigation bar but no tabBar, so setTabBarIndex below
        // has nothing to switch and must leave the same window current.
        call(web(current()), "openTabLayout", "{\"name\":\"nav\",\"url\":\"nav.html\",\"navigationBar\":{\"title\":\"N\"}}");
        settle();
        TabWindowLayer window = (TabWindowLayer) current();
        PlainWebView page = find(window, PlainWebView.class);
        assertEquals(page("nav.html"), loaded(page));
        call(page, "setTabBarIndex", "{\"index\":1}");
        settle();
        assertSame(window, current());
    }

    @Test
    public void panelOpensAndCloses() throws Exception {
        Plugin root = current();
        // A panel becomes the current page; closeWin called from root with the panel's name closes
        // it and root is current again.
        call(web(root), "openPanel", "{\"name\":\"pnl\",\"url\":\"pnl.html\"}");
        settle();
        Plugin panel = current();
        assertTrue(panel instanceof PanelView);
        assertEquals(page("pnl.html"), loaded(web(panel)));
        call(web(root), "closeWin", "{\"name\":\"pnl\"}");
        settle();
        assertSame(root, current());
        assertTrue(panel.isFinished());
    }

    /** The app left (paused, stopped) and come back to: the page is paused, kept, and resumed. */
    @Test
    public void pauseAndResumeReachTheCurrentPage() throws Exception {
        Plugin root = current();
        PlainWebView page = web(root);
        // Registers ids 11 and 12; each evaluated script is checked as the last one, so the pause
        // callback is checked before the resume steps run.
        call(page, "addEventListener", "{\"cbId\":11,\"arg\":{\"name\":\"pause\"}}");
        call(page, "addEventListener", "{\"cbId\":12,\"arg\":{\"name\":\"resume\"}}");
        // Leaving the app suspends the page's web view and fires the pause callback; restart and
        // resume bring back the same, unfinished window.
        controller.pause().stop();
        settle();
        assertTrue(page.isSuspended());
        assertEquals(callback(11, "{}"), shadowOf(page).getLastEvaluatedJavascript());
        controller.restart().resume();
        settle();
        assertSame(root, current());
        assertFalse(root.isFinished());
        assertFalse(page.isSuspended());
        assertEquals(callback(12, "{}"), shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void closingAWindowBehindTheCurrentOneDropsItAlone() throws Exception {
        call(web(current()), "openWin", "{\"name\":\"a\",\"url\":\"a.html\"}");
        settle();
        Plugin a = current();
        call(web(a), "openWin", "{\"name\":\"b\",\"url\":\"b.html\"}");
        settle();
        Plugin b = current();
        // Closing a window below the current one by name finishes only it; b stays current.
        call(web(b), "closeWin", "{\"name\":\"a\"}");
        settle();
        assertTrue(a.isFinished());
        assertSame(b, current());
    }

    @Test
    public void pageEventReachesTheListenerOfAnotherWindow() throws Exception {
        PlainWebView root = web(current());
        // The listener sits on root's page, yet an event sent from window a reaches it, with extra
        // passed as the callback's return value.
        call(root, "addEventListener", "{\"cbId\":5,\"arg\":{\"name\":\"hello\"}}");
        call(root, "openWin", "{\"name\":\"a\",\"url\":\"a.html\"}");
        settle();
        call(web(current()), "sendEvent", "{\"name\":\"hello\",\"extra\":{\"word\":\"hi\"}}");
        assertEquals(callback(5, "{\"word\":\"hi\"}"), shadowOf(root).getLastEvaluatedJavascript());
    }

    @Test
    public void backGoesToThePageWhenItListensForIt() throws Exception {
        call(web(current()), "openWin", "{\"name\":\"a\",\"url\":\"a.html\"}");
        settle();
        Plugin a = current();
        // With a keyback listener the back press goes to the page instead of closing it; keyCode 4
        // is Android's KEYCODE_BACK and longPress is false.
        call(web(a), "addEventListener", "{\"cbId\":9,\"arg\":{\"name\":\"keyback\"}}");
        activity.onBackPressed();
        settle();
        assertSame(a, current());
        assertEquals(callback(9, "{\"keyCode\":4,\"longPress\":false}"),
                shadowOf(web(a)).getLastEvaluatedJavascript());
    }
}
