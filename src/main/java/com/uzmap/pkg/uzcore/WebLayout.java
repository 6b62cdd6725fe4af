/*
 * A RelativeLayout that holds one page. It keeps the main frame at child index 0 and the named
 * frames and frame groups above it, tracked in two insertion-ordered maps. Calls from the page's
 * web views arrive through execute: window-level calls go to the PageManager, and frame calls to
 * local methods. Events go through dispatchTo to every web view of the page (main, frames and
 * group items), and count as sent when any one accepts. setup creates the main frame, destroy runs
 * only once because of the finished flag, and onAnimationEnd runs the stored callback once.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.evdavex.bridge.event.Event;
import com.evdavex.core.util.StringUtil;
import com.uzmap.pkg.uzcore.KeyCodes.KeyAction;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.handler.EventHandler;
import com.uzmap.pkg.uzcore.layout.PageLayout;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzcore.page.PageView;
import com.uzmap.pkg.uzcore.page.ViewHandler;
import com.uzmap.pkg.uzcore.plugin.PageOwner;
import com.uzmap.pkg.uzcore.uzmodule.ModuleParams;
import com.uzmap.pkg.uzcore.uzmodule.QueryParams;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.args.FrameGroupParams;
import com.uzmap.pkg.uzcore.uzmodule.args.ModuleArgs;
import com.uzmap.pkg.uzcore.uzmodule.params.ActionEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.CallbackEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.DialogParams;
import com.uzmap.pkg.uzcore.uzmodule.params.ModuleEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.PanelParams;
import com.uzmap.pkg.uzcore.uzmodule.params.ScrollEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.TouchEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.WidgetEvent;
import com.uzmap.pkg.uzcore.widget.BarStatus;
import com.uzmap.pkg.uzcore.window.Frame;
import com.uzmap.pkg.uzcore.window.Plugin;
import com.uzmap.pkg.uzcore.window.PluginInfo;
import com.uzmap.pkg.uzcore.window.WindowOwner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A page: its main frame (the web view of its URL), the frames and frame groups it opened, and
 * the window calls its web views make (module "api"). Events for the page go to the listeners
 * its web views keep.
 */
public class WebLayout extends RelativeLayout implements PageView, WindowOwner, EventHandler {

    /**
     * execute, close and the load callbacks call this, so it must be set (here or by
     * setPageManager) before they run; when null at construction, config is not taken from it.
     */
    protected PageManager pageManager;

    /**
     * The Plugin holding this page; drawer actions and getPageOwner act only when it is of the
     * matching type.
     */
    private Plugin parent;
    private PageConfig config;
    /**
     * The last CallbackEvent from setup or dispatchCallback; getContentIndex and getDelay read it
     * and fall back to defaults while it is null.
     */
    private CallbackEvent event;
    /**
     * Taken from an event only when the event names one, so a name given by setName otherwise
     * stays.
     */
    private String name;
    /**
     * Gesture handler wrapping the main frame's web view; it stays null when the page's event had
     * no URL.
     */
    private ViewHandler content;
    /**
     * Frames by name; insertion order is kept, so getWebViews and getChildInfos list them in the
     * order they were opened.
     */
    private final LinkedHashMap<String, ViewHandler> frames = new LinkedHashMap<String, ViewHandler>();
    private final LinkedHashMap<String, GroupView> groups = new LinkedHashMap<String, GroupView>();
    /**
     * Run once at the end of the next animation, then cleared.
     */
    private Callback callback;
    private TransitionParams transition;
    /**
     * flags is a bit set read by getFlag; drawerId is set by setMode and compared by isDrawerId.
     */
    private int index, flags, drawerId;
    /**
     * Set by destroy; later destroy calls return at once and getState reports "finished".
     */
    private boolean finished;

    public WebLayout(Context context, PageManager pageManager) {
        super(context);
        this.pageManager = pageManager;
        if (pageManager != null) {
            config = pageManager.getConfig();
        }
    }

    public void setPlugin(Plugin parent) {
        this.parent = parent;
    }

    public void setConfig(PageConfig config) {
        this.config = config;
    }

    /**
     * Takes the page's event (a CallbackEvent): its name, and a main frame loading its URL when
     * it has one.
     */
    public void setup(UZModuleContext mc) {
        // mc must be a CallbackEvent, or the cast throws.
        CallbackEvent e = (CallbackEvent) mc;
        event = e;
        if (e.name != null) {
            name = e.name;
        }
        View view = null;
        if (!StringUtil.isEmpty(e.url)) {
            WebViewHost webView = ViewFactory.createPageView(getContext(), this, 1, e.url, false);
            // The page name is given to the main web view; it may be null when neither the event
            // nor setName supplied one.
            webView.setName(name);
            content = ViewFactory.createGestureHandler(getContext(), webView, null);
            view = content;
        }
        // With no URL, view stays null and nothing is added, so hasContent and isReady stay false.
        addContentView(view);
    }

    protected boolean addContentView(View view) {
        if (view == null) {
            return false;
        }
        // Index 0 keeps the main frame beneath every frame and group added later.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return true;
    }

    public int getContentIndex() {
        // Returns INDEX_NONE before setup has stored an event.
        return event != null ? event.index : CallbackEvent.INDEX_NONE;
    }

    /** The web views of the page: main frame, frames, then the frames of its groups. */
    protected List<WebViewHost> getWebViews() {
        // The list is rebuilt on every call, so callers iterate a snapshot. Null group items are
        // skipped.
        List<WebViewHost> list = new ArrayList<WebViewHost>();
        if (content != null) {
            list.add(content.getWebView());
        }
        for (ViewHandler f : frames.values()) {
            list.add(f.getWebView());
        }
        for (GroupView g : groups.values()) {
            for (int i = 0; i < g.getItemCount(); i++) {
                if (g.getItem(i) != null) {
                    list.add(g.getItem(i).getWebView());
                }
            }
        }
        return list;
    }

    private WebViewHost mainWebView() {
        return content != null ? content.getWebView() : null;
    }

    // ---- the page's window calls ----

    @Override
    public Object execute(WebViewHost view, String method, UZModuleContext c) {
        // Each method name is routed to one handler; unknown names are ignored, and the result is
        // always null.
        if ("openWin".equals(method) || "openTabLayout".equals(method)) {
            pageManager.prepareLoad(this, view, new CallbackEvent(c));
        } else if ("closeWin".equals(method)) {
            pageManager.openPageFromParams(this, new CallbackEvent(c));
        } else if ("closeToWin".equals(method)) {
            pageManager.replacePage(this, new CallbackEvent(c));
        } else if ("openFrame".equals(method)) {
            openFrame(view, new WidgetEvent(c));
        } else if ("closeFrame".equals(method)) {
            // Without a "name" argument the sender's own name is used, so a frame can close
            // itself.
            closeFrame(c.optString("name", view.getName()));
        } else if ("openFrameGroup".equals(method)) {
            openFrameGroup(view, new FrameGroupParams(c));
        } else if ("setFrameGroupIndex".equals(method)) {
            setFrameGroupIndex(view, new FrameGroupParams(c));
        } else if ("closeFrameGroup".equals(method)) {
            closeFrameGroup(c.optString("name"));
        } else if ("openDrawerLayout".equals(method)) {
            pageManager.openDialog(this, view, new DialogParams(c));
        } else if ("openDrawerPane".equals(method) || "closeDrawerPane".equals(method)) {
            // Drawer pane calls act only when the parent plugin is a Drawer and are otherwise
            // dropped.
            Plugin window = getParentPlugin();
            if (window instanceof Drawer) {
                Drawer drawer = (Drawer) window;
                if ("closeDrawerPane".equals(method)) {
                    drawer.closeDrawers();
                } else {
                    // "right" opens side 1; any other or missing type opens side 0.
                    drawer.openSide("right".equals(c.optString("type")) ? 1 : 0);
                }
            }
        } else if ("openPanel".equals(method)) {
            pageManager.openPanel(this, view, new PanelParams(c));
        } else if ("addEventListener".equals(method)) {
            ModuleEvent e = new ModuleEvent(c);
            // Connectivity watching on the shared WebCore is switched on for online and offline
            // listeners; nothing here switches it off.
            if ("online".equals(e.name) || "offline".equals(e.name)) {
                WebCore.getShared(getContext()).listenConnectivity(true);
            }
            // addEventListener returns false in this class, so the listener stays with the sender
            // web view.
            if (!addEventListener(e)) {
                view.addModuleEvent(e);
            }
        } else if ("removeEventListener".equals(method)) {
            ModuleEvent e = new ModuleEvent(c);
            if (!removeEventListener(e)) {
                view.removeModuleEvent(e);
            }
        } else if ("sendEvent".equals(method)) {
            WebCore.getShared(getContext()).deliverHtml5Event(view, new ModuleEvent(c));
        } else if ("accessNative".equals(method)) {
            WebCore.getShared(getContext()).handleNativeAccess(view, c);
        } else if ("setTabLayoutAttr".equals(method)) {
            // handleArgs is empty here, so the tab and nav bar calls change nothing on a plain
            // page.
            handleArgs(new ModuleArgs(c, 113));
        } else if ("setTabBarAttr".equals(method)) {
            handleArgs(new ModuleParams(c));
        } else if ("setTabBarIndex".equals(method)) {
            handleArgs(new ModuleArgs(c, 115));
        } else if ("setNavBarAttr".equals(method)) {
            handleArgs(new ModuleArgs(c, 117));
        }
        return null;
    }

    /**
     * A frame of that name is moved to the rect and reloaded when its URL changed; otherwise a
     * new frame loads the URL at the rect.
     */
    public void openFrame(WebViewHost sender, WidgetEvent e) {
        ViewHandler frame = frames.get(e.name);
        // The rect is computed against the layout's size, or the display's size before the first
        // layout pass.
        LayoutParams lp = e.layoutSpec.toRelativeParams(viewWidth(), viewHeight());
        if (frame == null) {
            WebViewHost webView = ViewFactory.createPageView(getContext(), this, 2, e.url, false);
            webView.setName(e.name);
            frame = ViewFactory.createGestureHandler(getContext(), webView, null);
            // The frame is stored under its name before being added, so getWebViews and getChild
            // see it at once.
            frames.put(e.name, frame);
            addView(frame, lp);
        } else {
            frame.setLayoutParams(lp);
            WebViewHost webView = frame.getWebView();
            // Example: the same URL with forceReload false only moves and raises the frame. A null
            // URL never reloads unless forced.
            if (e.forceReload || (e.url != null && !e.url.equals(webView.getUrl()))) {
                webView.loadUrl(e.url);
            }
            // Raises the frame above frames and groups opened after it.
            frame.bringToFront();
        }
    }

    public void closeFrame(String frameName) {
        // Removed from the map first; an unknown name does nothing.
        ViewHandler frame = frames.remove(frameName);
        if (frame != null) {
            removeView(frame);
            ((WebView) frame.getWebView().getView()).destroy();
        }
    }

    /**
     * Opening a group that is open already only switches it to the asked index.
     */
    public void openFrameGroup(WebViewHost sender, FrameGroupParams e) {
        // A second open with the same name ignores the new container and layout spec.
        if (groups.containsKey(e.name)) {
            setFrameGroupIndex(sender, e);
            return;
        }
        GroupView group = new GroupView(getContext(), this);
        groups.put(e.name, group);
        // The container rect is preferred over layoutSpec when both are given.
        LayoutParams lp = e.container != null ? e.container.toRelativeParams(viewWidth(), viewHeight())
                : e.layoutSpec.toRelativeParams(viewWidth(), viewHeight());
        // The group is attached before setup, so it is already in the hierarchy when it builds its
        // items.
        addView(group, lp);
        group.setup(e);
    }

    public void setFrameGroupIndex(WebViewHost sender, FrameGroupParams e) {
        GroupView group = groups.get(e.name);
        // INDEX_NONE keeps the current item; an unknown group name is ignored.
        if (group != null && e.index != CallbackEvent.INDEX_NONE) {
            group.setCurrentItem(e.index);
        }
    }

    public void closeFrameGroup(String groupName) {
        GroupView group = groups.remove(groupName);
        if (group != null) {
            removeView(group);
            group.destroy();
        }
    }

    private int viewWidth() {
        // getWidth is 0 before the first layout, so a frame opened right after setup is sized
        // against the whole display.
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private int viewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    /** Attributes for the layout's bars; a plain page has none. */
    public void handleArgs(ModuleArgs json) {
    }

    public BarStatus getBarStatus() {
        return null;
    }

    public void onImmersiveChanged(boolean fullScreen) {
    }

    /** The visible height in dp. */
    public int getVisibleHeight() {
        return WebCore.getShared(getContext()).getVisualHeight(true);
    }

    public PageOwner getPageOwner() {
        // Null when the parent is not a PageOwner.
        return parent instanceof PageOwner ? (PageOwner) parent : null;
    }

    /** Listeners the layout keeps itself; the others stay with the web view that added them. */
    public boolean addEventListener(ModuleEvent event) {
        return false;
    }

    public boolean removeEventListener(ModuleEvent event) {
        return false;
    }

    /** Whether the layout takes every key. */
    public boolean overridesKeys() {
        return false;
    }

    public boolean hasKeyListener(KeyAction action) {
        // A key counts as listened for when any web view of the page, including frames and group
        // items, registered its event name.
        for (WebViewHost w : getWebViews()) {
            if (w.hasModuleEvent(action.eventName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A key the page listens for goes to it; otherwise back goes back in the main frame's history.
     */
    public void onKeyAction(KeyAction action, boolean longPress) {
        if (action == null) {
            return;
        }
        // The listeners get {keyCode, longPress} on every web view, and no back navigation happens
        // then.
        if (hasKeyListener(action)) {
            JsonParams data = new JsonParams();
            data.putInt("keyCode", action.keyCode);
            data.putBoolean("longPress", longPress);
            dispatchEvent(action.eventName, data.toJson(), true);
            return;
        }
        WebView main = mainWebView() != null ? (WebView) mainWebView().getView() : null;
        // Only BACK falls back to history; other keys without a listener are dropped.
        if (action == KeyAction.BACK && main != null && main.canGoBack()) {
            main.goBack();
        }
    }

    /** Closes this page's window with the first event (null closes it as back does). */
    public void close(CallbackEvent... callbackEvents) {
        // Only the first event is used; a null or empty array passes null to navigateTo.
        CallbackEvent e = callbackEvents != null && callbackEvents.length > 0 ? callbackEvents[0] : null;
        pageManager.navigateTo(this, e);
    }

    // ---- Plugin ----

    @Override
    public boolean isCached() {
        return false;
    }

    @Override
    public Callback getCallback() {
        return callback;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public TransitionParams getTransition() {
        return transition;
    }

    @Override
    public void setTransition(TransitionParams transition) {
        this.transition = transition;
    }

    @Override
    public ViewHandler getViewHandler() {
        return content;
    }

    @Override
    public boolean hasContent() {
        return content != null;
    }

    @Override
    public void refreshContent() {
        // Does nothing for a page without a main frame.
        if (content != null) {
            content.reloadPage();
        }
    }

    @Override
    public void handleQuery(QueryParams query) {
        // The query reaches only the main frame, not frames or groups.
        if (mainWebView() != null) {
            mainWebView().setQueryParams(query);
        }
    }

    @Override
    public void destroy() {
        // Guards against destroying the web views twice.
        if (finished) {
            return;
        }
        finished = true;
        // Web views are gathered before the maps are cleared, since clearing first would leave
        // frames and groups undestroyed.
        for (WebViewHost w : getWebViews()) {
            ((WebView) w.getView()).destroy();
        }
        frames.clear();
        groups.clear();
        removeAllViews();
        // After removing its children, the layout also detaches itself from its parent.
        ViewGroup p = (ViewGroup) getParent();
        if (p != null) {
            p.removeView(this);
        }
    }

    @Override
    public Plugin getParentPlugin() {
        return parent;
    }

    @Override
    public void handleIntent(Intent intent) {
        // intent must not be null; its data string is the event value.
        dispatchEvent("appintent", intent.getDataString(), false);
    }

    @Override
    public String getPageId() {
        return name;
    }

    @Override
    public void dispatchKey(KeyAction action, boolean longPress) {
        onKeyAction(action, longPress);
    }

    @Override
    public void setPageManager(PageManager host) {
        pageManager = host;
    }

    @Override
    public boolean handleModuleEvent(ModuleEvent event) {
        // Returns false without sending when no web view listens; otherwise it is true only if
        // some web view accepts.
        return canDispatchEvent(event) && dispatchTo(event.name, event.getValue());
    }

    @Override
    public void handleTouchEvent(TouchEvent event) {
    }

    /**
     * A script runs in the named frame (the main frame when none is named); an event goes to the
     * page's listeners.
     */
    @Override
    public void handleActionEvent(ActionEvent e) {
        // Without a script, the event and its params go to every web view.
        if (e.script == null) {
            dispatchEvent(e.name, e.params, false);
            return;
        }
        WebViewHost target = mainWebView();
        // An unknown frame name falls back to the main frame; frames inside groups cannot be
        // targeted.
        if (e.frameName != null && frames.containsKey(e.frameName)) {
            target = frames.get(e.frameName).getWebView();
        }
        // With no target, the script is dropped and its callback is never called.
        if (target != null) {
            ((WebView) target.getView()).evaluateJavascript(e.script, e.callback);
        }
    }

    @Override
    public void handleScrollEvent(ScrollEvent event) {
    }

    @Override
    public void handleObject(Object jsObject) {
    }

    @Override
    public boolean canDispatchEvent(ModuleEvent event) {
        // Same test as hasKeyListener, but by event name.
        for (WebViewHost w : getWebViews()) {
            if (w.hasModuleEvent(event.name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onShow() {
        dispatchEvent("viewappear", null, false);
    }

    @Override
    public void onHide() {
        dispatchEvent("viewdisappear", null, false);
    }

    @Override
    public void onDetach() {
        // Only pauses; onAttach merely shows the view, and resuming is left to onResume.
        for (WebViewHost w : getWebViews()) {
            w.pause();
        }
    }

    @Override
    public List<PluginInfo> getChildInfos() {
        List<PluginInfo> children = new ArrayList<PluginInfo>();
        for (String n : frames.keySet()) {
            children.add(new PluginInfo(n));
        }
        for (String n : groups.keySet()) {
            children.add(new PluginInfo(n));
        }
        return children;
    }

    @Override
    public String getState() {
        // finished takes precedence; otherwise isShown, which also requires every ancestor to be
        // visible.
        return finished ? "finished" : isShown() ? "shown" : "hidden";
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
        flags = 0;
    }

    @Override
    public boolean getFlag(int flag) {
        // True if any bit of flag is set: with flags 0b101, getFlag(0b100) and getFlag(0b011) are
        // true and getFlag(0b010) is false.
        return (flags & flag) != 0;
    }

    public void addFlag(int flag) {
        flags |= flag;
    }

    @Override
    public void onPause() {
        for (WebViewHost w : getWebViews()) {
            w.pause();
        }
        // The instant argument is ignored by dispatchEvent in this class.
        dispatchEvent("pause", null, true);
    }

    @Override
    public void onResume() {
        for (WebViewHost w : getWebViews()) {
            w.resume();
        }
        dispatchEvent("resume", null, true);
    }

    @Override
    public void onStop() {
        for (WebViewHost w : getWebViews()) {
            w.stopLoading();
        }
    }

    @Override
    public void dispatchEvent(String event, Object value, boolean instant) {
        // The sent result of dispatchTo is dropped here.
        dispatchTo(event, value);
    }

    private boolean dispatchTo(String event, Object value) {
        boolean sent = false;
        // A null event name sends nothing.
        if (event == null) {
            return false;
        }
        for (WebViewHost w : getWebViews()) {
            // The non-short-circuit |= makes every web view receive the event, even after one has
            // accepted it.
            sent |= w.sendEvent(event, value);
        }
        return sent;
    }

    /** An app-level result reaches the page as its event, with whether the app goes on. */
    @Override
    public void dispatchResult(boolean shouldContinue, Event result) {
        // Sends {status, value} under the result's name; result must not be null.
        JsonParams data = new JsonParams();
        data.putBoolean("status", shouldContinue);
        data.putValue("value", result.value);
        dispatchEvent(result.name, data.toJson(), false);
    }

    /** A connectivity change: "online" or "offline" with the connection type. */
    @Override
    public void dispatchMessage(boolean connected, String msg) {
        JsonParams data = new JsonParams();
        data.putValue("connectionType", msg);
        dispatchEvent(connected ? "online" : "offline", data.toJson(), false);
    }

    @Override
    public void dispatchIntent(String event, Intent intent, String key) {
        JsonParams data = new JsonParams();
        // A null intent sends null data.
        data.putValue("data", intent != null ? intent.getDataString() : null);
        data.putValue("key", key);
        dispatchEvent(event, data.toJson(), false);
    }

    @Override
    public void dispatchModuleEvent(ModuleEvent event) {
        dispatchEvent(event.name, event.getValue(), false);
    }

    /**
     * Takes a (new) event for the page: its URL is loaded when it asks for a reload or names
     * another page than the one shown.
     */
    @Override
    public void dispatchCallback(CallbackEvent... events) {
        // Null or empty input is ignored; otherwise the stored event is replaced even when nothing
        // loads.
        if (events == null || events.length == 0 || events[0] == null) {
            return;
        }
        CallbackEvent e = events[0];
        event = e;
        WebViewHost main = mainWebView();
        // Example: the same URL without forceReload loads nothing, and an empty URL never loads.
        if (main != null && !StringUtil.isEmpty(e.url) && (e.forceReload || !e.url.equals(main.getUrl()))) {
            main.loadUrl(e.url);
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

    @Override
    public void setVisibilityValue(int value) {
        setVisibility(value);
    }

    @Override
    public void setSuspended(boolean value) {
        // Only the main frame is paused or resumed; frames and groups keep running.
        if (mainWebView() == null) {
            return;
        }
        if (value) {
            mainWebView().pause();
        } else {
            mainWebView().resume();
        }
    }

    /**
     * Back is taken when the page listens for it or its main frame can go back.
     */
    @Override
    public boolean canHandleKey(KeyAction action) {
        // overridesKeys is false here, so a listener or the history decides.
        if (overridesKeys() || hasKeyListener(action)) {
            return true;
        }
        WebViewHost main = mainWebView();
        // Keys other than BACK are refused when no web view listens for them.
        return action == KeyAction.BACK && main != null && ((WebView) main.getView()).canGoBack();
    }

    @Override
    public boolean isReady() {
        // Ready only when a main frame exists and its handler reports ready.
        return content != null && content.isReady();
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    public void setMode(int mode) {
        drawerId = mode;
    }

    @Override
    public boolean isDrawerId(int drawerId) {
        return this.drawerId == drawerId;
    }

    @Override
    public void setUrl(String url) {
        if (mainWebView() != null) {
            mainWebView().setUrl(url);
        }
    }

    /** This page when the name is its own or one of its frames' or groups'. */
    @Override
    public Plugin getChild(String pageName) {
        if (pageName == null) {
            return null;
        }
        // Returns this layout itself, not the frame or group, for a frame or group name; any other
        // name gives null.
        return pageName.equals(name) || frames.containsKey(pageName) || groups.containsKey(pageName) ? this : null;
    }

    @Override
    public PageLayout getLayout() {
        return pageManager;
    }

    @Override
    public void setAnimated(boolean flag) {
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

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isAttached() {
        return getParent() != null;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public int getDelay() {
        // Delay of the last event, or 0 before setup.
        return event != null ? event.delay : 0;
    }

    @Override
    public void setOpaque(boolean opaque) {
    }

    @Override
    public void setAnimationParams(String animation) {
    }

    @Override
    public Frame getFrame() {
        return content;
    }

    @Override
    public PageConfig getPageConfig() {
        return config;
    }

    /**
     * The switch that waits on this page's animation ends here; its callback runs once.
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // The callback is cleared before it runs, so one that sets a new callback or ends another
        // animation does not rerun the old one.
        Callback c = callback;
        callback = null;
        if (c != null) {
            c.execute();
        }
    }

    // ---- load events of the page's web views ----

    @Override
    public void onPageStarted(WebViewHost view, String url, Bitmap icon) {
        // Load events of the main frame and of frames alike are forwarded with the web view that
        // raised them.
        pageManager.notifyPageStarted(view, url, icon);
    }

    @Override
    public void onPageFinished(WebViewHost view, String url) {
        pageManager.notifyFinished(view, url);
    }

    @Override
    public void onReceivedTitle(WebViewHost view, String title) {
        pageManager.notifyTitle(view, title);
    }

    @Override
    public void onProgressChanged(WebViewHost view, int progress) {
        pageManager.notifyProgress(view, progress);
    }

    @Override
    public String toString() {
        // Uses the hex of hashCode to tell pages of the same name apart in logs.
        return getClass().getSimpleName() + "[" + name + "]@" + Integer.toHexString(hashCode());
    }
}
