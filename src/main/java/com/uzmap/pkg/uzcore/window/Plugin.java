/*
 * Declares what PageManager needs from a stacked window. This covers lifecycle callbacks from
 * attach through show, hide, pause, resume, stop, detach and destroy, and the routing of key,
 * touch, scroll, module and script events into the page. It also covers hooks for URL loads and
 * errors, and stack bookkeeping such as index, id, flags and parent. Because implementations are
 * Views, animation and bringToFront act on the view directly, and getFrame exposes the main frame
 * that helpers such as TitleTapHelper work on.
 */
package com.uzmap.pkg.uzcore.window;

import android.content.Intent;
import android.view.animation.Animation;

import com.evdavex.bridge.event.Event;
import com.uzmap.pkg.uzcore.Callback;
import com.uzmap.pkg.uzcore.KeyCodes;
import com.uzmap.pkg.uzcore.PageManager;
import com.uzmap.pkg.uzcore.TransitionParams;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.layout.PageLayout;
import com.uzmap.pkg.uzcore.page.ViewHandler;
import com.uzmap.pkg.uzcore.uzmodule.QueryParams;
import com.uzmap.pkg.uzcore.uzmodule.params.ActionEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.CallbackEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.ModuleEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.ScrollEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.TouchEvent;

import java.util.List;

/**
 * A window, dialog, panel or page that PageManager stacks and switches. Implementations are
 * Views, so the View members below come from the view itself.
 */
public interface Plugin {

    boolean isCached();

    Callback getCallback();

    TransitionParams getTransition();

    ViewHandler getViewHandler();

    boolean hasContent();

    void refreshContent();

    void handleQuery(QueryParams query);

    void destroy();

    Plugin getParentPlugin();

    void handleIntent(Intent intent);

    String getPageId();

    void dispatchKey(KeyCodes.KeyAction action, boolean longPress);

    void setCallback(Callback callback);

    void setTransition(TransitionParams transition);

    void setPageManager(PageManager host);

    boolean handleModuleEvent(ModuleEvent event);

    void handleTouchEvent(TouchEvent event);

    void handleActionEvent(ActionEvent event);

    void handleScrollEvent(ScrollEvent event);

    void handleObject(Object jsObject);

    boolean canDispatchEvent(ModuleEvent event);

    void onAttach();

    void onShow();

    void onHide();

    void onDetach();

    /**
     * Each entry names a child and may hold its own children, forming a tree of names.
     */
    List<PluginInfo> getChildInfos();

    String getState();

    boolean handleUrlLoad(String url, WebViewHost view);

    boolean handleError(String url, WebViewHost view);

    void clearFlags();

    boolean getFlag(int flag);

    void onPause();

    void dispatchEvent(String event, Object value, boolean instant);

    void dispatchResult(boolean shouldContinue, Event result);

    void dispatchMessage(boolean connected, String msg);

    void dispatchIntent(String event, Intent intent, String key);

    void dispatchModuleEvent(ModuleEvent event);

    void dispatchCallback(CallbackEvent... events);

    boolean handleInterceptUrl(String url, WebViewHost view);

    boolean handleNavigate(String url, WebViewHost view);

    void setVisibilityValue(int value);

    void setSuspended(boolean value);

    boolean canHandleKey(KeyCodes.KeyAction action);

    boolean isReady();

    boolean isLocked();

    boolean isDrawerId(int drawerId);

    void setUrl(String url);

    Plugin getChild(String pageName);

    void onStop();

    PageLayout getLayout();

    void setAnimated(boolean flag);

    void onResume();

    void setIndex(int index);

    int getIndex();

    String getName();

    /** Added to its PageManager (has a parent view). */
    boolean isAttached();

    /** Destroyed; nothing may be shown or switched to any more. */
    boolean isFinished();

    /** Milliseconds to wait before the window is switched in. */
    int getDelay();

    void setOpaque(boolean opaque);

    void setAnimationParams(String animation);

    /** The main frame whose web view shows this window's page. */
    Frame getFrame();

    int getId();

    void setAnimation(Animation animation);

    void startAnimation(Animation animation);

    void bringToFront();
}
