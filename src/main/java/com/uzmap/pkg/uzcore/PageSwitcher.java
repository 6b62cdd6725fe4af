/*
 * Manages the stack of PageManager views inside the host's PageContainer and tracks topPage, the
 * page that receives nearly every forwarded call. openFrame creates the paused root page and makes
 * it the top; addPage adds further pages, and switchTo animates from the current top to a new
 * page. goBack either pops a page through popPage, whose PageSwitchCallback makes the previous
 * page the top and removes and releases the closed one, or asks the host to finish when the page
 * is paused. Because the dispatch methods call topPage directly, openFrame has to run before them.
 */
package com.uzmap.pkg.uzcore;

import android.content.Intent;
import android.view.View;

import com.evdavex.common.layout.LayoutFactory;
import com.evdavex.web.event.EventResult;
import com.uzmap.pkg.uzcore.external.TransitionFactory;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzcore.support.FrameUtils;
import com.uzmap.pkg.uzcore.uzmodule.params.ActionEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.CallbackEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.JsCallback;
import com.uzmap.pkg.uzcore.uzmodule.params.ModuleEvent;
import com.uzmap.pkg.uzcore.layout.PageContainer;

import org.json.JSONObject;

public class PageSwitcher {

    private PageManager topPage;
    private PageStack pageStack;
    private PageConfig currentFrame;
    private WebCore host;

    public PageSwitcher(WebCore host) {
        this.host = host;
        pageStack = new PageStack();
    }

    /**
     * A view counts as attached only when its direct parent is the host's content view; with no
     * container it is never attached.
     */
    private boolean isAttached(View view) {
        PageContainer container = host.getContentView();
        if (container == null)
            return false;
        return view.getParent() == container;
    }

    /**
     * Does nothing without a container, and supplies default layout params only when the view has
     * none.
     */
    private void attachView(View view) {
        PageContainer container = host.getContentView();
        if (container == null) {
            return;
        }
        if (view.getLayoutParams() == null)
            view.setLayoutParams(LayoutFactory.create());
        container.addView(view);
    }

    private void detachView(View view) {
        PageContainer container = host.getContentView();
        if (container == null) {
            return;
        }
        container.removeView(view);
    }

    /**
     * Duplicates are detected by app id alone.
     */
    private boolean containsPage(PageConfig data) {
        String name = data.appId;
        return pageStack.getPage(name) != null;
    }

    protected PageConfig getCurrentPageData() {
        return currentFrame;
    }

    protected PageManager findPage(String name) {
        return pageStack.getPage(name);
    }

    protected final void dispatchIntent(Intent intent) {
        topPage.handleIntent(intent);
    }

    /**
     * The root page is marked paused, which later makes goBack on it ask the host to finish
     * instead of popping it.
     */
    protected void openFrame(PageConfig frame) {
        FrameUtils.prepare(frame);
        currentFrame = frame;
        PageManager page = new PageManager(host.getContext(), frame);
        page.setPaused(true);
        page.addFlag(2);
        page.setLayoutParams(LayoutFactory.create());
        attachView(page);
        page.initRootPage();
        topPage = page;
        // Pushed after initRootPage, the reverse of addPage's order.
        pageStack.push(page);
    }

    /**
     * Returns without any change when the page isn't in the container. The new top page and the
     * removal of the old view are deferred to the pending task set on the incoming page, so
     * topPage still points at the old page until that task runs.
     */
    protected void switchTo(final PageManager page) {
        if (!isAttached(page)) {
            return;
        }
        final PageManager current = topPage;
        AnimationPair anim = TransitionFactory.createAnimationPair(page.getDefaultTransition());
        page.setPendingTask(new Callback() {
            @Override
            public void execute() {
                topPage = page;
                current.setAnimation(null);
                detachView(current);
            }
        });
        // For a flipped pair the outgoing page is raised in z-order so its exit animation draws
        // over the entering page.
        if (anim.isFlipped()) {
            current.bringToFront();
        }
        page.startAnimation(anim.enterAnim);
        page.setVisibility(View.VISIBLE);
        current.startAnimation(anim.exitAnim);
        current.setVisibility(View.GONE);
    }

    protected void dispatchKey(KeyCodes.KeyAction action, boolean fromApp) {
        topPage.forwardEvent(action, fromApp);
    }

    public void dispatchModuleEvent(ModuleEvent event) {
        pageStack.dispatchModuleEvent(event);
    }

    /**
     * A callback name not found in the stack returns silently; without a callback the top page is
     * used. The host finish request gets the callback's codeClose, or false when there is no
     * callback.
     */
    protected void goBack(JsCallback callback, boolean preciseFinish) {
        String name = callback != null ? callback.name : null;
        PageManager page = name != null ? findPage(name) : topPage;
        if (page == null) {
            return;
        }
        if (!page.isPaused()) {
            popPage(page, callback, preciseFinish);
        } else {
            host.requestFinish(callback != null ? callback.codeClose : false);
        }
    }

    public final void dispatchCallback(CallbackEvent cb) {
        topPage.loadDefaultPage(cb);
    }

    public void dispatchObject(Object object) {
        topPage.addJsObject(object);
    }

    protected void dispatchWithIntent(String action, Intent intent, String data) {
        topPage.dispatchWithIntent(action, intent, data);
    }

    public final void sendEvent(String evt, String msg, String extra) {
        ActionEvent event = new ActionEvent();
        event.name = evt;
        event.action = msg;
        event.params = extra;

        topPage.receivePageEvent(event);
    }

    public void dispatchResult(boolean fromApp, EventResult result) {
        topPage.dispatchResult(fromApp, result);
    }

    public void dispatchMessage(boolean connected, String type) {
        topPage.dispatchMessage(connected, type);
    }

    protected boolean canHandleKey(KeyCodes.KeyAction action) {
        return topPage.canHandleKey(action);
    }

    public PageConfig getTopPageData() {
        PageManager page = topPage;
        return page != null ? page.getConfig() : null;
    }

    /**
     * A page whose app id is already present is ignored. The page starts invisible and unpaused,
     * and is switched to only if hasActivePage reports true; otherwise it stays invisible in the
     * stack.
     */
    protected void addPage(PageConfig data) {
        if (containsPage(data)) {
            return;
        }
        FrameUtils.prepare(data);
        PageManager page = new PageManager(host.getContext(), data);
        page.setVisibility(View.INVISIBLE);
        page.setLayoutParams(LayoutFactory.create());
        page.setPaused(false);
        page.addFlag(1);
        attachView(page);
        pageStack.push(page);
        page.initRootPage();
        page.refreshCurrent();
        if (page.hasActivePage()) {
            switchTo(page);
            page.clearFlags();
        }
    }

    protected boolean isTopPagePaused() {
        return topPage.isPaused();
    }

    protected void resume() {
        topPage.refreshCurrent();
    }

    /**
     * Returns true whenever the top page didn't consume the back press, even if goBack then found
     * nothing to do.
     */
    protected boolean onBackPressed() {
        if (!topPage.onBackPressed()) {
            goBack(null, false);
            return true;
        }
        return false;
    }

    protected void onPause() {
        topPage.onPause();
    }

    protected void onResume() {
        topPage.onResume();
    }

    protected void onDestroy() {
        topPage.onDestroy();
    }

    protected void clearPages() {
        pageStack.clear();
    }

    /**
     * The transition comes from the page's default, resolved against the callback's transition
     * name when one is given.
     */
    private void popPage(final PageManager page, JsCallback callback, boolean finish) {
        final String customTrans = callback != null ? callback.transition : null;
        AnimationPair anim = TransitionFactory.createAnimationPair(page.getDefaultTransition().resolve(customTrans));
        PageManager lastPage = pageStack.getPreviousPage(page);
        // Only a previous page that is not shown yet is brought back
        if (lastPage != null && lastPage.getParent() == null) {
            attachView(lastPage);
            PageSwitchCallback pageSwitchCallback = new PageSwitchCallback(lastPage, page);
            pageSwitchCallback.setCallback(callback);
            // The finishing path skips the animation and runs the switch callback at once.
            if (finish) {
                lastPage.setVisibility(View.VISIBLE);
                page.setVisibility(View.GONE);
                pageSwitchCallback.execute();
                return;
            }
            lastPage.setPendingTask(pageSwitchCallback);
            if (anim.isFlipped()) {
                page.bringToFront();
            }
            lastPage.startAnimation(anim.enterAnim);
            lastPage.setVisibility(View.VISIBLE);
            page.startAnimation(anim.exitAnim);
            page.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the previous page the top one once the switch is done and releases the closed page.
     */
    private class PageSwitchCallback implements Callback {

        PageManager newPage, oldPage;

        JsCallback callback;

        public PageSwitchCallback(PageManager newPage, PageManager oldPage) {
            this.newPage = newPage;
            this.oldPage = oldPage;
        }

        /**
         * The stack entry is removed before the new top resumes, and the success callback gets the
         * caller's callback JSON or an empty object. The closed page is released only after that
         * call, and a paused new top, such as the root page, makes the host hide its panel.
         */
        @Override
        public void execute() {
            topPage = newPage;
            topPage.clearAnimation();
            pageStack.removePage(oldPage);
            topPage.resumeCurrent();
            detachView(oldPage);
            JsCallback successCallback = oldPage.getConfig().successCallback;
            if (successCallback != null) {
                successCallback.success(callback != null ? callback.toJson() : new JSONObject(), true);
            }
            oldPage.release();
            if (topPage.isPaused()) {
                host.hidePanel();
            }
        }

        public void setCallback(JsCallback callback) {
            this.callback = callback;
        }
    }
}
