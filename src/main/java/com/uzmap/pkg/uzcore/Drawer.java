/*
 * Holds one main web page and optional left and right side panes, each a WebPageView that
 * setupModule builds with a page config resolved against the host's. The drawer acts as a Plugin
 * for its PageManager. Attach, show, hide, detach, stop, results, messages and intents go to the
 * main page alone, while pause, resume, refresh, events and module events go to every pane that
 * exists. The back key closes an open pane before the main page sees it. setupModule must run
 * before the delegating methods, several of which dereference mainView without a null check. When
 * a drawer animation ends, the pending Callback runs and is cleared.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.bridge.event.Event;
import com.evdavex.core.layout.slide.drawer.SideLayoutParams;
import com.evdavex.core.layout.slide.drawer.ViewStateListener;
import com.evdavex.core.view.ViewRegistry;
import com.uzmap.pkg.base.widget.ContainerView;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzcore.layout.PageLayout;
import com.uzmap.pkg.uzcore.page.PageView;
import com.uzmap.pkg.uzcore.window.Frame;
import com.uzmap.pkg.uzcore.window.Plugin;
import com.uzmap.pkg.uzcore.window.PluginInfo;
import com.uzmap.pkg.uzcore.page.ViewHandler;
import com.uzmap.pkg.uzcore.uzmodule.QueryParams;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.params.ActionEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.CallbackEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.ModuleEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.PageParams;
import com.uzmap.pkg.uzcore.uzmodule.params.ScrollEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.TouchEvent;

import java.util.ArrayList;
import java.util.List;

public class Drawer extends ContainerView implements Plugin {

    /**
     * Set by the constructor and by setPageManager; destroy clears it.
     */
    private PageManager host;

    private PageView leftView;

    private PageView mainView;

    private PageView rightView;

    /**
     * setupModule sets it to 2; isDrawerId compares against it.
     */
    private int drawerId;

    private String name, url;

    /**
     * Run and then cleared by runCallback after a drawer animation ends.
     */
    private Callback callback;
    private TransitionParams transition;

    /**
     * flags is a bit set built with addFlag, tested with getFlag and emptied by clearFlags.
     */
    private int index, flags;

    /**
     * removed is set by destroy and reported through isFinished.
     */
    private boolean removed = false, locked = false, ready = false;

    /**
     * The constructor builds no pages; setupModule creates them.
     */
    public Drawer(Context context, PageManager host, UZModuleContext moduleContext) {
        super(context, null);
        this.host = host;
    }

    public void setupModule(UZModuleContext moduleContext) {
        // The cast requires the module context to be PageParams; any other type throws
        // ClassCastException.
        PageParams params = (PageParams) moduleContext;
        setName(params.name);

        setDrawerId(2);

        final PageManager host = this.host;
        final PageConfig parentConfig = host.getConfig();

        WebPageView mainView = new WebPageView(getContext(), host);
        mainView.setPlugin(this);
        mainView.setLayoutParams(new SideLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The main page uses the params' config resolved against the host's when the params carry
        // an override, otherwise the host's default config.
        PageConfig mainConfig = null != params && params.hasOverride() ?
                params.resolveConfig(parentConfig) : parentConfig.getDefaultConfig();
        mainView.setConfig(mainConfig);
        addView(mainView);

        mainView.setupModule(params);
        this.mainView = mainView;

        // A side pane exists only when the params carry its event; LEFT or RIGHT gravity on its
        // SideLayoutParams is all that tells the left pane from the right one here.
        CallbackEvent leftEvent = params.leftEvent;
        if (null != leftEvent) {
            WebPageView view = new WebPageView(getContext(), host);
            view.setPlugin(this);
            SideLayoutParams lp = new SideLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.LEFT;
            view.setLayoutParams(lp);
            PageConfig viewConfig = leftEvent != null && leftEvent.hasOverride() ?
                    leftEvent.resolveConfig(parentConfig) : parentConfig.getDefaultConfig();
            view.setConfig(viewConfig);
            addView(view);
            view.setupModule(leftEvent);
            // Each side pane takes its animation flag and its initial visibility from its own
            // event.
            view.setAnimated(leftEvent.paneAnimated);
            view.setVisibilityValue(leftEvent.paneVisibility);
            leftView = view;
        }
        CallbackEvent rightEvent = params.rightEvent;
        if (null != rightEvent) {
            WebPageView view = new WebPageView(getContext(), host);
            view.setPlugin(this);
            SideLayoutParams lp = new SideLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.RIGHT;
            view.setLayoutParams(lp);
            PageConfig viewConfig = rightEvent != null && rightEvent.hasOverride() ?
                    rightEvent.resolveConfig(parentConfig) : parentConfig.getDefaultConfig();
            view.setConfig(viewConfig);
            addView(view);
            view.setupModule(rightEvent);
            view.setAnimated(rightEvent.paneAnimated);
            view.setVisibilityValue(rightEvent.paneVisibility);
            rightView = view;
        }

        // The listener gets the pane view that opened or closed and casts it to PageView to
        // forward show and hide; every view added above is a WebPageView.
        setDrawerListener(new ViewStateListener() {
            @Override
            public void onOpened(View view) {
                ((PageView) view).onShow();
            }

            @Override
            public void onClosed(View view) {
                ((PageView) view).onHide();
            }
        });
        setBgColor(params.bgColor);
        setBounce(params.bounces);
        setPageTitle(params.title);
    }

    @Override
    public boolean isCached() {
        return false;
    }


    @Override
    public String toString() {
        return "Drawer[" + name + "]@" + Integer.toHexString(hashCode());
    }

    @Override
    public Callback getCallback() {
        return callback;
    }

    @Override
    public TransitionParams getTransition() {
        return transition;
    }

    /**
     * Searches the main page first, then left, then right, and returns the pane that owns the
     * named page rather than the child itself; null if none owns it.
     */
    public PageView findChild(String page) {
        if (null != mainView.getChild(page)) {
            return mainView;
        }
        if (null != leftView && null != leftView.getChild(page)) {
            return leftView;
        }
        if (null != rightView && null != rightView.getChild(page)) {
            return rightView;
        }
        return null;
    }

    @Override
    public ViewHandler getViewHandler() {
        return null != mainView ? mainView.getViewHandler() : null;
    }

    @Override
    public boolean hasContent() {
        return null != mainView && mainView.hasContent();
    }

    @Override
    public void refreshContent() {
        mainView.refreshContent();
        if (null != leftView) {
            leftView.refreshContent();
        }
        if (null != rightView) {
            rightView.refreshContent();
        }
    }

    @Override
    public void handleQuery(QueryParams query) {

    }

    /**
     * Marks the drawer finished, detaches the child views, destroys each existing page, then
     * removes itself from its parent and drops host and name; mainView must already exist.
     */
    @Override
    public void destroy() {
        removed = true;
        removeAllViews();

        mainView.destroy();

        if (null != leftView) {
            leftView.destroy();
        }
        if (null != rightView) {
            rightView.destroy();
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (null != parent) {
            parent.removeView(this);
        }
        host = null;
        name = null;
    }

    @Override
    public Plugin getParentPlugin() {
        return null;
    }

    @Override
    public void handleIntent(Intent intent) {
        mainView.handleIntent(intent);
    }

    @Override
    public String getPageId() {
        return null != mainView ? mainView.getPageId() : null;
    }

    /**
     * An open pane takes the back key: the panes close and the main page never sees it. Other
     * keys, and back with both panes shut, go to the main page.
     */
    @Override
    public void dispatchKey(KeyCodes.KeyAction action, boolean longPress) {
        if (KeyCodes.KeyAction.BACK == action && isAnyDrawerOpen()) {
            closeDrawers();
            return;
        }
        mainView.dispatchKey(action, longPress);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setTransition(TransitionParams transition) {
        this.transition = transition;
    }

    @Override
    public void setPageManager(PageManager host) {
        this.host = host;
    }

    @Override
    public boolean handleModuleEvent(ModuleEvent event) {
        return false;
    }

    @Override
    public void handleTouchEvent(TouchEvent event) {

    }

    @Override
    public void handleActionEvent(ActionEvent event) {

    }

    @Override
    public void handleScrollEvent(ScrollEvent event) {

    }

    @Override
    public void handleObject(Object jsObject) {

    }

    @Override
    public boolean canDispatchEvent(ModuleEvent event) {
        return false;
    }

    @Override
    public void onAttach() {
        mainView.onAttach();
    }

    @Override
    public void onShow() {
        mainView.onShow();
    }

    @Override
    public void onHide() {
        mainView.onHide();
    }

    @Override
    public void onDetach() {
        mainView.onDetach();
    }

    /**
     * Lists only the side panes by name, not the main page, so a drawer with no sides returns an
     * empty list.
     */
    @Override
    public List<PluginInfo> getChildInfos() {
        List<PluginInfo> children = new ArrayList<>();
        if (null != leftView) {
            children.add(new PluginInfo(leftView.getName()));
        }
        if (null != rightView) {
            children.add(new PluginInfo(rightView.getName()));
        }
        return children;
    }

    @Override
    public String getState() {
        return mainView.getState();
    }


    @Override
    public boolean handleUrlLoad(String url, WebViewHost view) {
        return false;
    }

    @Override
    public boolean handleError(String url, WebViewHost view) {
        return false;
    }

    @Override
    public void clearFlags() {
        // AND with zero resets every bit.
        flags &= 0;
    }

    @Override
    public boolean getFlag(int flag) {
        // True when any bit of flag is set, e.g. flags=0b101 and flag=0b100 give true.
        return (flag & flags) != 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Opens the left (0) or right (1) drawer; false if it is missing or already open.
     */
    public boolean openSide(int which) {
        PageView page = null;
        // 0 selects the left pane and 1 the right; an already open side returns false before the
        // pane is checked for null.
        switch (which) {
            case 0:
                if (isLeftDrawerOpen())
                    return false;
                page = leftView;
                break;
            case 1:
                if (isRightDrawerOpen())
                    return false;
                page = rightView;
                break;
            default:
                return false;
        }
        if (null == page) {
            return false;
        }
        openDrawer((View) page);
        return true;
    }

    @Override
    public void onPause() {
        mainView.onPause();
        if (null != leftView) {
            leftView.onPause();
        }
        if (null != rightView) {
            rightView.onPause();
        }
    }

    /**
     * Delivered to main, then left, then right, skipping absent panes.
     */
    @Override
    public void dispatchEvent(String event, Object value, boolean instant) {
        mainView.dispatchEvent(event, value, instant);
        if (null != leftView) {
            leftView.dispatchEvent(event, value, instant);
        }
        if (null != rightView) {
            rightView.dispatchEvent(event, value, instant);
        }
    }

    @Override
    public void dispatchResult(boolean shouldContinue, Event result) {
        mainView.dispatchResult(shouldContinue, result);
    }

    @Override
    public void dispatchMessage(boolean connected, String msg) {
        mainView.dispatchMessage(connected, msg);
    }

    @Override
    public void dispatchIntent(String event, Intent intent, String key) {
        mainView.dispatchIntent(event, intent, key);
    }

    @Override
    public void dispatchModuleEvent(ModuleEvent event) {
        mainView.dispatchModuleEvent(event);
        if (null != leftView) {
            leftView.dispatchModuleEvent(event);
        }
        if (null != rightView) {
            rightView.dispatchModuleEvent(event);
        }
    }

    /**
     * Events map by position: [0] main, [1] left, [2] right. The right pane is served only when
     * exactly three events are passed, so with only a right pane the caller sends three and
     * events[1] is skipped.
     */
    @Override
    public void dispatchCallback(CallbackEvent... events) {
        if (null == events || 0 == events.length) {
            return;
        }
        mainView.dispatchCallback(events[0]);
        if (null != leftView && 2 <= events.length) {
            leftView.dispatchCallback(events[1]);
        }
        if (null != rightView && 3 == events.length) {
            rightView.dispatchCallback(events[2]);
        }
    }

    @Override
    public boolean handleInterceptUrl(String url, WebViewHost view) {
        return false;
    }

    @Override
    public boolean handleNavigate(String url, WebViewHost view) {
        return false;
    }

    /**
     * Calls the View's own setVisibility directly.
     */
    @Override
    public void setVisibilityValue(int value) {
        super.setVisibility(value);
    }

    @Override
    public void setSuspended(boolean value) {
        mainView.setSuspended(value);
    }

    /**
     * Claims back whenever a pane is open, matching dispatchKey, otherwise defers to the main
     * page; every other key is refused.
     */
    @Override
    public boolean canHandleKey(KeyCodes.KeyAction action) {
        if (KeyCodes.KeyAction.BACK == action) {
            return isAnyDrawerOpen() || mainView.canHandleKey(action);
        }
        return false;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    public void setDrawerId(int drawerId) {
        this.drawerId = drawerId;
    }

    @Override
    public boolean isDrawerId(int drawerId) {
        return this.drawerId == drawerId;
    }

    /**
     * Stores the URL and forwards it to the main page once that page exists.
     */
    @Override
    public void setUrl(String url) {
        this.url = url;
        if (null != mainView) {
            mainView.setUrl(url);
        }
    }

    @Override
    public Plugin getChild(String pageName) {
        return findChild(pageName);
    }

    @Override
    protected boolean isLeftDrawerOpen() {
        return null != leftView && isDrawerOpen((View) leftView);
    }

    @Override
    protected boolean isRightDrawerOpen() {
        return null != rightView && isDrawerOpen((View) rightView);
    }

    @Override
    public void onStop() {
        mainView.onStop();
    }

    /**
     * Clears the animating state, then queues the pending callback with post; if post returns
     * false because it could not queue the runnable, the callback runs at once, so it runs either
     * way.
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        setAnimating(false);
        if (!post(callbackRunner)) {
            runCallback();
        }
    }

    @Override
    public PageLayout getLayout() {
        return null;
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        setAnimating(true);
    }

    /**
     * Set true by onAnimationStart and false by onAnimationEnd.
     */
    private boolean animating;

    private Runnable callbackRunner = new Runnable() {

        @Override
        public void run() {
            runCallback();
        }

    };

    private void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Only a change to this drawer itself, not to a child, into any non-visible state releases it
     * from the ViewRegistry.
     */
    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        if (this == view && View.VISIBLE != visibility) {
            ViewRegistry.getInstance(getContext()).release(view);
        }
    }

    /**
     * Reads the field once into a local, runs it, then clears it so that a later animation end
     * does not run it again.
     */
    private void runCallback() {
        Callback callback = this.callback;
        if (null != callback) {
            callback.execute();
            setCallback(null);
        }
    }

    @Override
    public void setAnimated(boolean flag) {
        mainView.setAnimated(flag);
    }

    @Override
    public void onResume() {
        mainView.onResume();
        if (null != leftView) {
            leftView.onResume();
        }
        if (null != rightView) {
            rightView.onResume();
        }
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Dialog settings a drawer has no use for: it enters by its transition and has no swipe. */
    public void setDirection(int direction) {
    }

    public void setHorizontalScrollEnabled(boolean enabled) {
    }

    public void addFlag(int flag) {
        this.flags |= flag;
    }

    /**
     * Attached means having any parent view.
     */
    @Override
    public boolean isAttached() {
        return null != getParent();
    }

    @Override
    public boolean isFinished() {
        return removed;
    }

    @Override
    public int getDelay() {
        return 0;
    }

    @Override
    public void setOpaque(boolean opaque) {
    }

    @Override
    public void setAnimationParams(String animation) {
    }

    @Override
    public Frame getFrame() {
        return null != mainView ? mainView.getFrame() : null;
    }

}
