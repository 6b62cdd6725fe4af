/*
 * Manages the stack of page plugins (windows, tab windows, dialogs and panels) shown in one
 * layout. pageTree registers the pages by name and order, and currentPage is the one on top. The
 * open, back and replace paths create or look up a page and then call switchPage. switchPage
 * starts enter and exit animations and gives the incoming page a callback that updates
 * currentPage, pauses or detaches the outgoing pages and releases ActionLock. The navigation
 * methods take ActionLock before a transition starts, and early exits release it again. The
 * manager's bit flags and a one-shot pending task carry state from handlePage and from animation
 * end.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.common.Scheduler;
import com.evdavex.common.lock.ActionLock;
import com.evdavex.core.util.StringUtil;
import com.evdavex.common.layout.LayoutFactory;
import com.evdavex.sdk.OptResult;
import com.evdavex.sdk.ViewEntity;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzcore.external.TransitionFactory;
import com.uzmap.pkg.uzcore.layout.PageContainer;
import com.uzmap.pkg.uzcore.layout.PageLayout;
import com.uzmap.pkg.uzcore.layout.event.EventResult;
import com.uzmap.pkg.uzcore.uzmodule.QueryParams;
import com.uzmap.pkg.uzcore.uzmodule.params.ActionEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.CallbackEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.DialogParams;
import com.uzmap.pkg.uzcore.uzmodule.params.ModuleEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.PanelParams;
import com.uzmap.pkg.uzcore.uzmodule.params.WidgetEvent;
import com.uzmap.pkg.uzcore.window.GestureView;
import com.uzmap.pkg.uzcore.window.Plugin;
import com.uzmap.pkg.uzcore.window.PluginInfo;

import java.util.List;

/**
 * 多視圖層管理类。 就是對多個WebView一些統一管理，使之構成一個整體。 包括網頁之間的切換、顯示隱藏，通過動畫實現這些操作。
 */
public final class PageManager extends PageLayout {

    /**
     * When set, page-started and page-finished notifications go to this listener instead of to
     * core.
     */
    private WebCore.CoreCallback listener;

    private PageConfig config;

    /**
     * Registry of the pages. It resolves names, gives the previous page for back navigation and
     * the pages after a given one for replacement, and keeps cached pages globally.
     */
    private PluginRegistry pageTree;

    /**
     * Widget views added by attachWidget, keyed by their name, used for the history and name
     * lookups.
     */
    private PageHistory history;

    /**
     * Page on top of the stack. Back, key and refresh handling dereference it without a null
     * check, so initRootPage must have set it first.
     */
    private Plugin currentPage;

    /**
     * Bit set tested by handlePage: bit 1 delivers a host event and bit 2 marks the first page as
     * ready. handlePage clears it afterwards.
     */
    private int flags;

    /**
     * While true, handleRequest drops every request that is not blocking.
     */
    private boolean paused;

    /**
     * One-shot task run after the next animation end and then cleared.
     */
    private Callback pendingTask;

    private WebCore core;

    public PageManager(Context context, PageConfig config) {
        super(context);
        this.config = config;

        pageTree = new PluginRegistry();
        history = new PageHistory();
        core = WebCore.getOrCreate(getContext());
    }

    public void setListener(WebCore.CoreCallback listener) {
        this.listener = listener;
    }

    public void setPendingTask(Callback task) {
        this.pendingTask = task;
    }

    public void setConfig(PageConfig config) {
        this.config = config;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public String getAppId() {
        return config.appId;
    }

    final PageConfig getConfig() {
        return config;
    }

    public final Plugin getCurrentPage() {
        return currentPage;
    }

    public boolean hasActivePage() {
        return currentPage != null && currentPage.isAttached();
    }

    private Runnable pendingRunner = new Runnable() {
        @Override
        public void run() {
            runPendingTask();
        }
    };

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();

        // post returns false when the message cannot be queued, so the task is then run inline
        // instead of being lost.
        if (!post(pendingRunner)) {
            runPendingTask();
        }
    }

    private void runPendingTask() {
        if (pendingTask != null) {
            pendingTask.execute();
            setPendingTask(null);
        }
    }

    public final void resumeCurrent() {
        if (null != currentPage) {
            currentPage.onResume();
        }
    }

    public final void pauseCurrent() {
        if (null != currentPage) {
            currentPage.onPause();
        }
    }

    public final boolean canGoBack() {
        return currentPage.canHandleKey(KeyCodes.KeyAction.BACK);
    }

    /**
     * The current page gets the first chance to consume back. Otherwise an unlocked page is
     * navigated back from. A locked page returns false so the caller handles the key.
     */
    public final boolean onBackPressed() {
        if (canGoBack()) {
            currentPage.dispatchKey(KeyCodes.KeyAction.BACK, false);
            return true;
        }
        if (!currentPage.isLocked()) {
            navigateTo(currentPage, null);
            return true;
        }
        return false;
    }

    public final boolean canCloseCurrent() {
        return !currentPage.isLocked();
    }

    public final void onResume() {
        pageTree.resumePlugins();
    }

    public final void onPause() {
        pageTree.pausePlugins();
    }

    protected void onDestroy() {
        pageTree.releasePlugins();
    }

    final Plugin findPage(String name) {
        if (StringUtil.isEmpty(name)) {
            return null;
        }
        return pageTree.findPlugin(name);
    }

    /**
     * Re-sends the default event to the current page, and runs the show logic only if that page is
     * still attached.
     */
    public void refreshCurrent() {
        currentPage.dispatchCallback(new CallbackEvent[]{config.getDefaultEvent()});
        if (currentPage.isAttached()) {
            handlePage(currentPage);
        }
    }

    /**
     * Builds the first page. It is named "root", the name that navigateTo treats as closing
     * through core. It is a tab layer in mode 3 when the default event asks for tabs, and a plain
     * layer in mode 0 otherwise. It is added directly rather than queued. The launch query data is
     * handed over at once only when no animation is configured.
     */
    public void initRootPage() {
        CallbackEvent pEvent = config.getDefaultEvent();

        final WindowLayer win;
        if (!pEvent.tabMode) {
            win = new WindowLayer(getContext(), this);
        } else {
            win = new TabWindowLayer(getContext(), this);
        }

        win.setName("root");
        win.setMode(pEvent.tabMode ? 3 : 0);
        win.setLayoutParams(LayoutFactory.create());

        PageConfig cfg = getConfig();
        Drawable bg = pEvent.hasBackground() ? pEvent.buildBackground(cfg) : cfg.getDefaultBackground();
        win.setBackground(bg);

        attachPage(win, false);
        win.setupModule(pEvent);

        win.setHorizontalScrollEnabled(cfg.defaultHScroll);
        win.setVerticalScrollEnabled(cfg.defaultVScroll);

        currentPage = win;

        if (pEvent.animation == null || pEvent.animation.isEmpty()) {
            win.handleQuery(new QueryParams(core.getExtraData()));
        }
    }

    /**
     * Finished pages are ignored, and a child page is handled through its parent. A target
     * carrying flag 1 is switched to, after its delay if that is positive, then shown, and its
     * flags are cleared. Otherwise the manager's own flags decide between a host event and
     * first-page readiness. The manager's flags are cleared at the end unless an early return
     * skips it.
     */
    final void handlePage(Plugin p) {
        if (p.isFinished()) {
            return;
        }

        Plugin target = p.getParentPlugin() != null ? p.getParentPlugin() : p;

        if (target.getFlag(1)) {
            if (!target.isAttached()) {
                return;
            }
            int delay = target.getDelay();
            if (delay > 0) {
                final Plugin win = target;
                Scheduler.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchPage(win, 0, null);
                    }
                }, delay);
            } else {
                switchPage(target, 0, null);
            }
            target.onShow();
            target.clearFlags();
        } else if (hasFlag(1)) {
            core.deliverHostEvent(this);
        } else if (hasFlag(2)) {
            core.onFirstPageReady();
            p.onResume();
        }

        clearFlags();
    }

    /**
     * Destination 0 moves forward to page, 1 goes back to the page before it, 2 replaces down to
     * param.target, and 3 does the same and then opens param. Each case animates the incoming and
     * outgoing pages together. The state change is done by the callback set on the incoming page.
     */
    private void switchPage(final Plugin page, int destination, final CallbackEvent param) {
        TransitionParams t = page.getTransition();
        final AnimationPair pair = TransitionFactory.createAnimationPair(t);
        switch (destination) {
            case 0:
                final Plugin pm = currentPage;
                // Switching to the page already shown only releases the lock.
                if (page == pm) {
                    ActionLock.unlock();
                    return;
                }
                page.setCallback(new Callback() {
                    @Override
                    public void execute() {
                        page.setAnimation(null);
                        page.onResume();
                        currentPage = page;

                        pm.setAnimation(null);
                        // The outgoing page is paused and detached, and kept for back.
                        pm.onPause();
                        pm.onDetach();
                        ActionLock.unlock();
                    }
                });
                // For a flipped animation pair the outgoing page is raised above the incoming one
                // in drawing order while both animate.
                if (pair.isFlipped()) {
                    pm.bringToFront();
                }

                page.onAttach();
                page.startAnimation(pair.enterAnim);
                page.setVisibilityValue(View.VISIBLE);

                pm.startAnimation(pair.exitAnim);
                // Forward navigation hides the outgoing page with GONE, while the other cases use
                // INVISIBLE.
                pm.setVisibilityValue(View.GONE);
                break;
            case 1:
                // Back navigation returns to the page registered before this one. When there is
                // none the lock is released and nothing moves.
                final Plugin back = pageTree.getPreviousPlugin(page);
                if (back == null) {
                    ActionLock.unlock();
                    return;
                }
                back.setCallback(new Callback() {
                    @Override
                    public void execute() {
                        back.setAnimation(null);
                        back.onResume();
                        currentPage = back;
                        // The closed page is removed from the registry and destroyed unless it is
                        // cached.
                        detachPage(page);
                        ActionLock.unlock();
                    }
                });
                if (pair.isFlipped()) {
                    page.bringToFront();
                }

                back.onAttach();
                back.startAnimation(pair.enterAnim);
                back.setVisibilityValue(View.VISIBLE);

                page.startAnimation(pair.exitAnim);
                page.setVisibilityValue(View.INVISIBLE);
                break;
            case 2:
                final Plugin rp = findPage(param.target);
                if (rp == null) {
                    ActionLock.unlock();
                    return;
                }
                // A named child page is replaced through its parent so the whole group comes back.
                final Plugin rt = rp.getParentPlugin() != null ? rp
                        .getParentPlugin() : rp;
                final Plugin current = currentPage;
                rt.setCallback(new Callback() {
                    @Override
                    public void execute() {
                        rt.setAnimation(null);
                        rt.onResume();
                        currentPage = rt;

                        // Everything registered after the target is detached. For example, with
                        // the stack root, A, B, C and target A, pages B and C are detached and A
                        // becomes current.
                        List<Plugin> pages = pageTree.getPluginsAfter(rt);
                        if (pages != null) {
                            for (Plugin p : pages) {
                                detachPage(p);
                            }
                            pages.clear();
                        }
                        ActionLock.unlock();
                    }
                });
                if (pair.isFlipped()) {
                    current.bringToFront();
                }

                rt.onAttach();
                rt.startAnimation(pair.enterAnim);
                rt.setVisibilityValue(View.VISIBLE);

                current.startAnimation(pair.exitAnim);
                current.setVisibilityValue(View.INVISIBLE);
                break;
            case 3:
                final Plugin pp = findPage(param.target);
                if (pp == null) {
                    ActionLock.unlock();
                    return;
                }
                final Plugin pt = pp.getParentPlugin() != null ? pp
                        .getParentPlugin() : pp;
                final Plugin ppm = currentPage;
                pt.setCallback(new Callback() {
                    @Override
                    public void execute() {
                        pt.setAnimation(null);
                        pt.onResume();
                        currentPage = pt;

                        List<Plugin> pages = pageTree.getPluginsAfter(pt);
                        if (pages != null) {
                            for (Plugin p : pages) {
                                detachPage(p);
                            }
                            pages.clear();
                        }
                        // The lock is released before openWindow because opening a page through
                        // loadPage takes the lock again.
                        ActionLock.unlock();
                        openWindow(pt, null, param);
                    }
                });
                if (pair.isFlipped()) {
                    ppm.bringToFront();
                }

                pt.onAttach();
                pt.startAnimation(pair.enterAnim);
                pt.setVisibilityValue(View.VISIBLE);

                ppm.startAnimation(pair.exitAnim);
                ppm.setVisibilityValue(View.INVISIBLE);
                break;
            // An unknown destination only redraws, with no animation or lock change.
            default:
                invalidate();
                return;
        }

        invalidate();
    }

    public final void handleIntent(Intent data) {
        pageTree.dispatchIntent(data);
    }

    public void addJsObject(Object object) {
        pageTree.dispatchObject(object);
    }

    public void dispatchModuleEvent(ModuleEvent event) {
        pageTree.dispatchModuleEvent(event);
    }

    public final void dispatchResult(boolean success, com.evdavex.web.event.EventResult result) {
        pageTree.dispatchResult(success, result);
    }

    public final void dispatchMessage(boolean connected, String type) {
        pageTree.dispatchMessage(connected, type);
    }

    public final void dispatchWithIntent(String action, Intent intent,
            String data) {
        pageTree.dispatchWithIntent(action, intent, data);
    }

    void handleRequest(EventResult request) {
        // Blocking requests still pass while paused.
        if( !request.blocking && isPaused()){
            return;
        }
        core.dispatchRequest(request, false);
    }

    /**
     * Marks the event as navigated and records the target's id as its source before opening.
     */
    final void prepareLoad(Plugin target, WebViewHost sender, CallbackEvent e) {
        e.setNavigated(true);
        e.sourceId = target.getId();
        openWindow(target, sender, e);
    }

    final void openWindow(Plugin target, WebViewHost h, CallbackEvent e) {
        ViewEntity info = new ViewEntity(e);
        info.url = e.url;
        OptResult creating = WinCreateReceiver.create(this, target, h, e);
        // Core gets the first chance to create the window, and when it does, nothing is loaded
        // here.
        boolean handled = core.handleCreateWindow(info, creating);
        if (handled) {
            return;
        }

        loadPage(target, h, e);
    }

    /**
     * Acts only when the named page exists and is not already current. The transition is the
     * target's own, or the back default, merged with the event's transition.
     */
    final void replacePage(Plugin target, CallbackEvent param) {
        Plugin pm = findPage(param.target);
        if (pm != null && pm != currentPage) {
            ActionLock.lock();
            TransitionParams t = target.getTransition();
            final TransitionParams winT = (t == null ? TransitionParams
                    .forBack() : t).mergeWith(param != null ? param.transition
                    : null);
            target.setTransition(winT);
            switchPage(target, 2, param);
        }
    }

    final void replacePageAndOpen(Plugin target, CallbackEvent param) {
        Plugin pm = findPage(param.target);
        if (pm != null && pm != currentPage) {
            ActionLock.lock();
            TransitionParams t = target.getTransition();
            final TransitionParams winT = (t == null ? TransitionParams
                    .forBack() : t).mergeWith(param != null ? param.transition
                    : null);
            target.setTransition(winT);
            switchPage(target, 3, param);
        }
    }

    /**
     * The requested delta is passed to core, which may take over the close itself.
     */
    final void openPageFromParams(Plugin target, CallbackEvent e) {
        ViewEntity info = new ViewEntity(e);
        if (e != null) {
            info.delta = e.optInt("delta");
        }

        if (core.handleCloseWindow(info)) {
            return;
        }
        navigateTo(target, e);
    }

    /**
     * Target "root" closes through core. Any other named target replaces the sender, and a child
     * is resolved to its parent. A page that is not current is detached without animation. A
     * locked current page closes through core. Otherwise the current page animates back with its
     * own transition or the back default.
     */
    final void navigateTo(Plugin sender, CallbackEvent e) {
        String target = e != null ? e.target : "";
        boolean isRoot = "root".equals(target);

        if (isRoot) {
            core.closePage(null, false);
            return;
        }

        if (!StringUtil.isEmpty(target)) {
            sender = findPage(target);
        }

        if (sender == null) {
            return;
        }

        Plugin parent = sender.getParentPlugin();
        if (parent != null) {
            sender = parent;
        }

        if (currentPage != sender) {
            detachPage(sender);
            return;
        }

        if (sender.isLocked()) {
            core.closePage(null, false);
            return;
        }

        ActionLock.lock();

        TransitionParams t = sender.getTransition();
        if (t == null) {
            t = TransitionParams.forBack();
        }

        final TransitionParams winT = t.mergeWith(e != null ? e.transition : null);
        sender.setTransition(winT);
        switchPage(sender, 1, e);
    }

    final boolean isCurrentPage(Plugin p) {
        return currentPage == p;
    }

    final List<PluginInfo> getPageList() {
        return pageTree.getPluginInfos();
    }

    /**
     * Cached pages are also kept in the global registry. A queued page is only registered by name,
     * not added as a view, and the lock is released since no transition will follow.
     */
    private void attachPage(Plugin page, boolean queued) {
        if (page.isCached()) {
            pageTree.registerGlobalPlugin(page);
        }

        if (queued) {
            pageTree.registerNamedPlugin(page);
            ActionLock.unlock();
            return;
        }

        addView((View) page);
        pageTree.addPlugin(page);
    }

    /**
     * Hides the page if shown and unregisters it. Cached pages stay in the global registry for
     * reuse, and all others are destroyed.
     */
    private void detachPage(Plugin p) {
        if (((View) p).isShown()) {
            p.setVisibilityValue(View.INVISIBLE);
        }
        pageTree.removePlugin(p);
        if (p.isCached()) {
            pageTree.registerGlobalPlugin(p);
        } else {
            p.destroy();
        }
    }

    /**
     * Reuses an existing page named by the event's target. It reloads when forceReload is set or a
     * non-empty url differs from the page name. A detachOnly request is only queued. Otherwise the
     * view is moved under this layout if another parent holds it, and is switched to. For example,
     * page "news" asked for with url "news" and no forceReload is shown again without a reload.
     */
    private boolean reusePage(Plugin parent, WebViewHost h, CallbackEvent p) {
        Plugin page = findPage(p.target);

        if (page != null) {
            page.setPageManager(this);
            page.setTransition(p.transition);
            page.setOpaque(p.opaque);

            if (p.animation != null && !p.animation.isEmpty()) {
                page.setAnimationParams(p.animation);
            }

            String url = p.url;
            String name = page.getName();

            if (p.forceReload || (!StringUtil.isEmpty(url) && !url.equals(name))) {
                if (StringUtil.isEmpty(url)) {
                    url = name;
                }
                page.dispatchCallback(new CallbackEvent[]{p});
            }

            if (p.detachOnly) {
                attachPage(page, true);
                return true;
            }

            pageTree.refreshPlugin(page);

            View v = (View) page;
            ViewGroup under = (ViewGroup) v.getParent();

            if (under != null && under != this) {
                under.removeView(v);
                under = null;
            }

            if (null == under) {
                addView(v);
            }

            switchPage(page, 0, null);
            page.setIndex(parent.getIndex());
            return true;
        }
        return false;
    }

    final void loadDefaultPage(CallbackEvent param) {
        loadPage(currentPage, null, param);
    }

    final void attachWidget(GestureView self, WidgetEvent param) {
        PageContainer content = core.getContentView();
        if (content == null) {
            return;
        }
        self.setLayoutParams(param.layoutSpec.toFrameParams());
        content.addView(self);
        history.put(self.getName(), self);
    }

    /**
     * Takes the lock, then tries to reuse an existing page first. A new window starts invisible at
     * stack level 1 and becomes visible only through switchPage. It is attached queued when it is
     * already finished, and the show logic runs only for an attached, unfinished window.
     */
    final void loadPage(Plugin parent, WebViewHost h, CallbackEvent e) {
        ActionLock.lock();

        if (reusePage(parent, h, e)) {
            return;
        }

        PageConfig cfg = getConfig();

        final WindowLayer window;
        if (!e.tabMode) {
            window = new WindowLayer(getContext(), this);
        } else {
            window = new TabWindowLayer(getContext(), this);
        }

        window.setMode(e.tabMode ? 3 : 0);
        window.setTransition(e.transition);

        window.setOpaque(e.opaque);
        Drawable bg = e.hasBackground() ? e.buildBackground(cfg)
                : cfg.getDefaultBackground();
        window.setBackground(bg);

        window.setStackLevel(1);
        window.setLayoutParams(LayoutFactory.create());

        window.setupModule(e);

        window.setVisibilityValue(View.INVISIBLE);
        window.setHorizontalScrollEnabled(e.resolveHScroll(cfg.defaultHScroll));
        window.setVerticalScrollEnabled(e.resolveVScroll(cfg.defaultVScroll));
        window.setIndex(parent.getIndex());

        attachPage(window, window.isFinished());
        window.dispatchCallback(new CallbackEvent[]{e});

        if (window.isAttached() && !window.isFinished()) {
            handlePage(window);
        }
    }

    /**
     * Opens a drawer page carrying flag 1, so handlePage switches to it. The callback array has
     * three slots: the dialog event, then the optional enter and exit events, and missing ones
     * stay null.
     */
    final void openDialog(Plugin parent, WebViewHost h, DialogParams e) {
        ActionLock.lock();
        Drawer window = new Drawer(getContext(), this, e);
        window.setIndex(2);
        window.setTransition(e.transition);
        window.setOpaque(e.opaque);
        window.setDirection(e.getDirection());
        window.addFlag(1);
        window.setLayoutParams(LayoutFactory.create());

        window.setupModule(e);

        window.setVisibilityValue(View.INVISIBLE);
        window.setHorizontalScrollEnabled(e.swipe);

        window.setVisibilityValue(e.visibility);
        window.setIndex(parent.getIndex());

        attachPage(window, false);
        CallbackEvent[] src = new CallbackEvent[3];
        src[0] = e;
        if (e.enterEvent != null) {
            src[1] = e.enterEvent;
        }
        if (e.exitEvent != null) {
            src[2] = e.exitEvent;
        }
        window.dispatchCallback(src);

        if (window.isAttached()) {
            handlePage(window);
        }
    }

    /**
     * Panels follow the same path as windows, with the full-size setting and the edges applied
     * around attaching.
     */
    final void openPanel(Plugin parent, WebViewHost h, PanelParams p) {
        ActionLock.lock();
        PanelView window = new PanelView(getContext(), this, p);
        window.setStackLevel(1);
        window.setTransition(p.transition);
        window.setOpaque(p.opaque);
        window.setIndex(1);
        window.setLayoutParams(LayoutFactory.create());
        window.setupModule(p);
        window.setVisibilityValue(View.INVISIBLE);

        PageConfig cfg = getConfig();
        window.setHorizontalScrollEnabled(p.resolveHScroll(cfg.defaultHScroll));
        window.setVerticalScrollEnabled(p.resolveVScroll(cfg.defaultVScroll));
        window.setIndex(parent.getIndex());
        window.setFullSize(p.fullSize);
        attachPage(window, false);

        window.setEdges(p.leftEdge, p.rightEdge);

        if (window.isAttached()) {
            handlePage(window);
        }
    }

    /**
     * An unmatched target falls back to the current page, whereas sendPageEvent drops the event
     * instead.
     */
    public void receivePageEvent(ActionEvent event) {
        Plugin target = pageTree.findPlugin(event.target);
        if (target == null) {
            target = currentPage;
        }
        target.handleActionEvent(event);
    }

    final void sendPageEvent(ActionEvent event) {
        Plugin target = pageTree.findPlugin(event.target);
        if (target != null) {
            target.handleActionEvent(event);
        }
    }

    final void sendEvent(WidgetEvent e) {
        Plugin target = pageTree.findPlugin(e.name);
        if (target != null) {
            target.dispatchEvent(e.name, e, false);
        }
    }

    public final void forwardEvent(KeyCodes.KeyAction action, boolean longPress) {
        currentPage.dispatchKey(action, longPress);
    }

    public boolean canHandleKey(KeyCodes.KeyAction action) {
        return currentPage.canHandleKey(action);
    }

    final boolean containsHistory(String item) {
        return history.contains(item);
    }

    final boolean containsName(String name) {
        return history.containsName(name);
    }

    final void notifyProgress(WebViewHost w, int percentage) {
        core.deliverProgress(w, percentage);
    }

    final void notifyTitle(WebViewHost w, String title) {
        core.onReceivedPageTitle(w, title);
    }

    final void notifyFinished(WebViewHost w, String url) {
        if (listener != null) {
            listener.deliverPageFinished(w.getProvider(), url);
        } else {
            core.deliverPageFinished(w, url);
        }
    }

    final void notifyPageStarted(WebViewHost w, String url, Bitmap icon) {
        if (listener != null) {
            listener.deliverPageStarted(w.getProvider(), url, icon);
        } else {
            core.deliverPageStarted(w, url, icon);
        }
    }

    public void addFlag(int flg) {
        flags |= flg;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void clearFlags() {
        flags &= 0;
    }

    /**
     * Never returns null: when the config has no page callback or no query, an empty QueryParams
     * is returned.
     */
    final QueryParams getPageState() {
        QueryParams params;
        if (config.pageCallback != null) {
            params = config.pageCallback.query;
        } else {
            params = new QueryParams(null);
        }
        return params == null ? new QueryParams(null) : params;
    }

    /**
     * Clears the registry and the history, and releases the lock in case a transition was still
     * holding it.
     */
    public final void release() {
        pageTree.clearPlugins();
        history.clear();
        ActionLock.unlock();
    }

    public TransitionParams getDefaultTransition() {
        return config.getDefaultTransition();
    }

    @Override
    public String toString() {
        // Uses the app id when a config is set, and the hash code otherwise.
        return "widget@"+(config != null ? config.appId:Integer.toHexString(hashCode()));
    }
}
