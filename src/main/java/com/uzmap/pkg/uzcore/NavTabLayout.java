/*
 * A WebLayout that can host a navigation bar pinned to the top and a tab bar pinned to the bottom,
 * both built in setup from a NavTabConfig. Content children that ask to avoid bars get their top
 * and bottom margins grown by the visible bars' heights, and the amounts added are recorded in
 * marginRules. This lets hiding or showing a bar, a full-screen switch, or removing the child
 * adjust or undo exactly what was added. Bar clicks, tab changes and key actions become named
 * events sent to per-channel EventReceivers. When addContentView gets no view, navDisabled makes
 * this layout take over key handling and closing.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evdavex.common.layout.LayoutFactory;
import com.evdavex.core.util.StringUtil;
import com.uzmap.pkg.base.device.StatusBar;
import com.uzmap.pkg.base.view.FramePager;
import com.uzmap.pkg.uzcore.KeyCodes.KeyAction;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.external.ViewHelper;
import com.uzmap.pkg.uzcore.plugin.EventReceiver;
import com.uzmap.pkg.uzcore.plugin.PageOwner;
import com.uzmap.pkg.uzcore.uzmodule.ModuleParams;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.params.CallbackEvent;
import com.uzmap.pkg.uzcore.uzmodule.args.FrameGroupParams;
import com.uzmap.pkg.uzcore.uzmodule.args.FrameParams;
import com.uzmap.pkg.uzcore.uzmodule.args.ModuleArgs;
import com.uzmap.pkg.uzcore.uzmodule.params.ModuleEvent;
import com.uzmap.pkg.uzcore.widget.BarInsets;
import com.uzmap.pkg.uzcore.widget.BarLayout;
import com.uzmap.pkg.uzcore.widget.BarListeners;
import com.uzmap.pkg.uzcore.widget.BarStatus;
import com.uzmap.pkg.uzcore.widget.NavBar;
import com.uzmap.pkg.uzcore.widget.NavTabConfig;
import com.uzmap.pkg.uzcore.widget.TabBar;
import com.uzmap.pkg.uzcore.widget.TabBarOptions;
import com.uzmap.pkg.uzcore.widget.TitleTapHelper;
import com.uzmap.pkg.uzcore.widget.UnitUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class NavTabLayout extends WebLayout {

    /**
     * Both bars stay null when the config gives no options for them, so most methods check for
     * null before using them.
     */
    private TabBar tabBar;
    private NavBar navBar;

    private NavTabConfig config;

    private Drawable tabBarShadow;
    private Drawable navBarShadow;

    /**
     * Null until setFullScreen first runs, so the first call always applies its mode even if it
     * matches the current layout.
     */
    private Boolean lastFullScreen;
    /**
     * Set to true only when addContentView receives a null view; from then on keys, key listeners
     * and close are handled by this layout and its receivers.
     */
    private boolean navDisabled = false;

    /**
     * Keyed by channel name; insertion order means events reach the receivers in the order their
     * channels were first used.
     */
    private final LinkedHashMap<String, EventReceiver> receivers = new LinkedHashMap<String, EventReceiver>();

    /**
     * Records, per bar-avoiding child (keyed by its hashCode), how much top and bottom margin was
     * added for the bars, so later changes can add, remove or revert exactly that amount.
     */
    private HashMap<Integer, BarInsets> marginRules = new HashMap<Integer, BarInsets>();

    public NavTabLayout(Context context, PageManager pageManager) {
        super(context, pageManager);
    }

    /**
     * Re-applies bar offsets to each registered child: first reverts the margins its rule
     * recorded, then adds the current heights of the visible bars again. For example, if the nav
     * bar goes from 48 to 72 px, the child's top margin loses the recorded 48 and gains 72.
     */
    private void applyInsetMargins() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == navBar || child == tabBar) {
                continue;
            }
            BarInsets rule = marginRules.get(child.hashCode());
            if (rule == null) {
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (!(lp instanceof BarLayout.LayoutParams)) {
                continue;
            }
            BarLayout.LayoutParams cly = (BarLayout.LayoutParams) lp;
            if (!cly.isAvoidBars()) {
                continue;
            }
            final int navHeight, bottomHeight;
            // Takes the earlier recorded offsets back off the margins before adding current ones,
            // so the old height is not left on top of the new one.
            rule.revert(cly);
            if (navBar != null && !navBar.isHidden()) {
                navHeight = navBar.barHeight();
                cly.topMargin += navHeight;
                rule.addTop(navHeight);
            }
            if (tabBar != null && !tabBar.isHidden()) {
                bottomHeight = tabBar.barHeight();
                cly.bottomMargin += bottomHeight;
                rule.addBottom(bottomHeight);
            }
        }
    }

    /**
     * Only title taps are handled here; the page owner gets the first chance, and TitleTapHelper
     * runs only when the owner does not consume the tap.
     */
    private void onNavBarEvent(int type, View view) {
        if (type == NavBar.TYPE_TITLE) {
            PageOwner owner = getPageOwner();
            if (owner != null && owner.handleTitleTap()) {
                return;
            }
            TitleTapHelper.onTitleTap(this);
        }
    }

    /**
     * Back-button priority: a script listener for "navbackbtn" wins, then a registered back-key
     * listener (handled as a short back press), and only then does the layout close itself.
     */
    private void onNavItemEvent(int type, Object param) {
        // back button
        if (type == NavBar.TYPE_BACK) {
            if (hasListener("navbackbtn")) {
                dispatchEvent("navbackbtn", null);
                return;
            }

            if (hasKeyListener(KeyAction.BACK)) {
                onKeyAction(KeyAction.BACK, false);
                return;
            }

            // A null callback makes close fall back to the config as the callback event.
            close((CallbackEvent) null);
        } else if (type == NavBar.TYPE_TITLE) {
            // title click
            if (hasListener("navtitle")) {
                dispatchEvent("navtitle", null);
            }
        } else {
            // Any type other than back or title is an item button; its type value is reported as
            // "index" and the click parameter as "type".
            if (hasListener("navitembtn")) {
                JsonParams data = new JsonParams();
                data.putValue("index", type);
                data.putValue("type", param);
                dispatchEvent("navitembtn", data);
            }
        }
    }

    /**
     * barType 0 means the nav bar and 1 the tab bar. Each registered child's margin moves by that
     * bar's height, and the rule is updated to match so a later revert stays consistent. For
     * example, hiding a 50 px nav bar takes a child's top margin from 50 to 0. Callers skip this
     * when the bar is already in the requested state, so a height is never subtracted or added
     * twice.
     */
    private void setBarsHidden(int barType, boolean hidden) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == navBar || child == tabBar) {
                continue;
            }
            BarInsets rule = marginRules.get(child.hashCode());
            if (rule == null) {
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (!(lp instanceof BarLayout.LayoutParams)) {
                continue;
            }
            BarLayout.LayoutParams cly = (BarLayout.LayoutParams) lp;

            final int barHeight;
            final int curMargin;
            if (barType == 0) {
                barHeight = navBar.barHeight();
                curMargin = cly.topMargin;
                if (hidden) {
                    cly.topMargin = curMargin - barHeight;
                    rule.removeTop(barHeight);
                } else {
                    cly.topMargin = curMargin + barHeight;
                    rule.addTop(barHeight);
                }
            } else if (1 == barType) {
                barHeight = tabBar.barHeight();
                curMargin = cly.bottomMargin;
                if (hidden) {
                    cly.bottomMargin = curMargin - barHeight;
                    rule.removeBottom(barHeight);
                } else {
                    cly.bottomMargin = curMargin + barHeight;
                    rule.addBottom(barHeight);
                }
            }
        }
    }

    /**
     * Called from addView before the child is attached, so the offsets are in place for its first
     * layout. Only children with BarLayout params that avoid bars get a rule; a hidden or absent
     * bar adds nothing, and showing it later adds its height through setBarsHidden.
     */
    private void registerMargins(View child, ViewGroup.LayoutParams lp) {
        if (!(lp instanceof BarLayout.LayoutParams)) {
            return;
        }
        BarLayout.LayoutParams cly = (BarLayout.LayoutParams) lp;
        if (!cly.isAvoidBars()) {
            return;
        }
        final int navHeight, bottomHeight;
        BarInsets rule = new BarInsets();
        if (navBar != null && !navBar.isHidden()) {
            navHeight = navBar.barHeight();
            cly.topMargin += navHeight;
            rule.addTop(navHeight);
        }
        if (tabBar != null && !tabBar.isHidden()) {
            bottomHeight = tabBar.barHeight();
            cly.bottomMargin += bottomHeight;
            rule.addBottom(bottomHeight);
        }

        marginRules.put(child.hashCode(), rule);
    }

    /**
     * Opens the tab frames as one frame group named "tab_frames", inside a container that avoids
     * the bars. A null or empty frame list does nothing. The nav bar is given the nav item of the
     * starting tab.
     */
    private void addTabFrames(TabBarOptions config) {
        List<FrameParams> frames = config.frames;
        if (frames == null || frames.size() == 0) {
            return;
        }
        FrameGroupParams event = new FrameGroupParams(null);
        event.frames = frames;
        event.name = "tab_frames";
        event.index = config.index;
        event.scrollEnabled = config.scrollEnabled;
        event.preload = config.preload;
        event.background = config.background;
        // Swiping between pages keeps the tab bar in step and fires "tabframe" through selectTab.
        event.listener = new FramePager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                selectTab(index);
            }
        };

        BarLayout.LayoutParams cly = LayoutFactory.createBarParams();
        cly.setAvoidBars(true);
        event.container = new CssLayout(cly);
        openFrameGroup(null, event);

        if (navBar != null) {
            navBar.setNavItem(tabBar.getNavItem(config.index));
        }
    }

    /**
     * Every channel's receiver gets the event in turn; data may be null.
     */
    private void dispatchEvent(String event, JsonParams data) {
        for (EventReceiver r : receivers.values()) {
            r.dispatch(event, data);
        }
    }

    /**
     * The early return keeps setBarsHidden from shifting margins a second time. Margins are
     * changed before the bar itself so barHeight still reflects the bar being toggled.
     */
    private void setNavBarHidden(boolean hidden, boolean animate) {
        if (hidden == navBar.isHidden()) {
            return;
        }
        setBarsHidden(0, hidden);
        navBar.setHidden(hidden, animate);
    }

    /**
     * Only keys present and non-null are applied; "animated" defaults to true when absent. The tab
     * bar part runs even when there is no nav bar.
     */
    private void applyAttributes(ModuleArgs json) {
        if (navBar != null) {
            if (!json.isNull("title")) {
                navBar.setTitle(json.optString("title"));
            }
            if (!json.isNull("hideNavigationBar")) {
                setNavBarHidden(json.optBoolean("hideNavigationBar"), json.optBoolean("animated", true));
            }
        }
        if (tabBar == null) {
            return;
        }
        if (!json.isNull("hideTabBar")) {
            setTabBarHidden(json.optBoolean("hideTabBar"), json.optBoolean("animated", true));
        }
    }

    private void setTabBarHidden(boolean hidden, boolean animate) {
        if (hidden == tabBar.isHidden()) {
            return;
        }
        setBarsHidden(1, hidden);
        tabBar.setHidden(hidden, animate);
    }

    private void applyTabBarAttributes(ModuleArgs json) {
        if (tabBar == null) {
            return;
        }
        tabBar.applyAttributes((ModuleParams) json);
    }

    private void addChannelListener(ModuleEvent event) {
        getReceiver(event.getChannel()).addListener(event);
    }

    /**
     * Needs a tab bar and a non-null "index"; the whole argument object is handed on to the tab
     * bar.
     */
    private void setTabIndex(ModuleArgs json) {
        if (tabBar == null || json.isNull("index")) {
            return;
        }
        tabBar.setIndex(json);
    }

    /**
     * Runs when a child leaves the layout: its rule is dropped and the recorded offsets are taken
     * back off its margins. Children without a rule are left untouched.
     */
    private void removeMargins(View child) {
        HashMap<Integer, BarInsets> rules = marginRules;
        final int key = child.hashCode();
        if (!rules.containsKey(key)) {
            return;
        }
        BarInsets rule = rules.remove(key);
        rule.revert((ViewGroup.MarginLayoutParams) child.getLayoutParams());
    }

    private void removeChannelListener(ModuleEvent event) {
        getReceiver(event.getChannel()).removeListener(event.name);
    }

    private void applyNavBarAttributes(ModuleArgs json) {
        if (navBar == null) {
            return;
        }
        navBar.applyAttributes(json);
    }

    /**
     * After the first call, this only acts when the mode actually changes. In full-screen the
     * layout's top padding is removed and the nav bar is told the status bar height; otherwise the
     * top padding equals the status bar height.
     */
    private void setFullScreen(boolean fullScreen) {
        if (navBar == null) {
            return;
        }
        if (lastFullScreen != null) {
            if (fullScreen == lastFullScreen) {
                return; // already set the mode
            }
        }
        int systemBarHeight = StatusBar.getHeight(getContext());
        navBar.setFullScreen(fullScreen, systemBarHeight);
        // The nav bar's height parameter is brought in line with its new barHeight before the
        // children's offsets are recomputed.
        navBar.getLayoutParams().height = navBar.barHeight();
        applyInsetMargins();
        if (fullScreen) {
            setPadding(0, 0, 0, 0);
        } else {
            setPadding(0, systemBarHeight, 0, 0);
        }
        lastFullScreen = fullScreen;
    }

    /**
     * If the newly added child is offset by the bars, brings the bars to the
     * front.
     *
     * @param child the newly added child.
     */
    private void bringBarsToFront(View child) {
        if (marginRules.isEmpty()) {
            return; // quick exit
        }
        // Only children that got a rule, meaning they avoid the bars, cause this. The nav bar is
        // raised last so it ends up topmost.
        if (marginRules.containsKey(child.hashCode())) {
            if (tabBar != null) {
                tabBar.bringToFront();
            }
            if (navBar != null) {
                navBar.bringToFront();
            }
        }
    }

    /**
     * The result is what onTabClick returns to the tab bar: true only when a "tabitembtn" listener
     * exists and the event was sent.
     */
    private boolean onTabItemClick(int index) {
        if (hasListener("tabitembtn")) {
            JsonParams data = new JsonParams();
            data.putValue("index", index);
            dispatchEvent("tabitembtn", data);
            return true;
        }
        return false;
    }

    /**
     * Reached from the tab bar's onTabSelected; it switches the "tab_frames" group to the tab's
     * page, reusing the configured preload value, and shows that tab's nav item.
     */
    private void showTabFrame(int index) {
        FrameGroupParams event = new FrameGroupParams(null);
        event.name = "tab_frames";
        event.index = index;
        event.preload = config.getTabBarOptions().preload;
        setFrameGroupIndex(null, event);

        if (navBar != null) {
            navBar.setNavItem(tabBar.getNavItem(index));
        }
    }

    /**
     * The index must lie within the configured frame list, since the frame's name is read from it
     * for the "tabframe" event.
     */
    private void selectTab(int index) {
        tabBar.setCurrentTab(index);
        if (hasListener("tabframe")) {
            JsonParams data = new JsonParams();
            data.putValue("name", config.getTabBarOptions().frames.get(index).name);
            data.putValue("index", index);
            dispatchEvent("tabframe", data);
        }
    }

    private boolean hasListener(String event) {
        for (EventReceiver r : receivers.values()) {
            if (r.hasListener(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the receiver of the given channel, creating it when missing. An
     * empty channel name maps to the default host.
     *
     * @param channel the channel name.
     */
    private EventReceiver getReceiver(String channel) {
        if (StringUtil.isEmpty(channel)) {
            channel = "event_empty_host";
        }
        EventReceiver receiver = receivers.get(channel);
        if (receiver == null) {
            receiver = new EventReceiver(getContext());
            receivers.put(channel, receiver);
        }
        return receiver;
    }

    /**
     * nav tab layout option use this index to specify the content frame to
     * display.
     */
    @Override
    public int getContentIndex() {
        int index = super.getContentIndex();
        if (index == CallbackEvent.INDEX_NONE) {
            // no index given: show the first frame
            return 0;
        }
        return index;
    }

    /**
     * Once navigation is disabled, this layout always claims key handling.
     */
    @Override
    public boolean overridesKeys() {
        if (navDisabled) {
            return true;
        }
        return super.overridesKeys();
    }

    /**
     * Receivers are released and forgotten before the base class tears down the rest.
     */
    @Override
    public void destroy() {
        for (EventReceiver r : receivers.values()) {
            r.release();
        }
        receivers.clear();
        marginRules.clear();
        super.destroy();
    }

    @Override
    public void onKeyAction(KeyAction action, boolean longPress) {
        if (!navDisabled) {
            super.onKeyAction(action, longPress);
        }
        if (action == null) {
            return;
        }
        JsonParams data = new JsonParams();
        data.putValue("keyCode", action.keyCode);
        data.putValue("longPress", longPress);
        dispatchEvent(action.eventName, data);
    }

    @Override
    public void setup(UZModuleContext mc) {
        // The module context must be a NavTabConfig, or this cast fails.
        this.config = (NavTabConfig) mc;
        if (config.getNavBarOptions() != null) {
            navBar = new NavBar(getContext());
            navBar.init(config.getNavBarOptions());
            navBar.setId(View.generateViewId());
            RelativeLayout.LayoutParams nlp = LayoutFactory
                    .relativeParams(LayoutParams.MATCH_PARENT, navBar.barHeight());
            nlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            navBar.setLayoutParams(nlp);
            addView(navBar);

            // Applies full-screen layout only if WebCore is in its immersive state; see
            // onImmersiveChanged.
            onImmersiveChanged(config.fullScreen);
            navBar.setOnItemClickListener(new BarListeners.OnItemClickListener() {
                @Override
                public void onItemClick(int type, Object param) {
                    onNavItemEvent(type, param);
                }
            });
            navBar.setOnViewClickListener(new BarListeners.OnViewClickListener() {
                @Override
                public void onViewClick(int barType, View view) {
                    onNavBarEvent(barType, view);
                }
            });
            // Runs before any content child is registered, so only the bar itself is hidden.
            // Children added later see it hidden and get no top offset.
            if (config.isNavBarHidden()) {
                setNavBarHidden(true, false);
            }
        }
        if (config.getTabBarOptions() != null) {
            tabBar = new TabBar(getContext());
            tabBar.setId(View.generateViewId());
            tabBar.setOnTabListener(new TabBar.OnTabListener() {
                @Override
                public boolean onTabClick(int index) {
                    return onTabItemClick(index);
                }

                @Override
                public void onTabSelected(int index) {
                    showTabFrame(index);
                }
            });
            tabBar.init(config.getTabBarOptions());

            RelativeLayout.LayoutParams nlp = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, tabBar.barHeight());
            nlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                    RelativeLayout.TRUE);
            tabBar.setLayoutParams(nlp);
            addView(tabBar);

            if (config.isTabBarHidden()) {
                setTabBarHidden(true, false);
            }
        }
        // The bars exist before the base setup runs, so any child added from here on passes
        // through registerMargins with their heights.
        super.setup(mc);
        if (config.getTabBarOptions() != null) {
            // Deferred with a short post so the frame group is opened after setup returns.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addTabFrames(config.getTabBarOptions());
                }
            }, 3L);
        }

        // Installed last: a removed child has its offsets reverted, and adding a bar-avoiding
        // child brings the bars back on top.
        setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewRemoved(View parent, View child) {
                removeMargins(child);
            }

            @Override
            public void onChildViewAdded(View parent, View child) {
                bringBarsToFront(child);
            }
        });
    }

    @Override
    public void handleArgs(ModuleArgs json) {
        // Each known type code routes to one handler; any other code is ignored.
        switch (json.type) {
            case 113:
                applyAttributes(json);
                break;
            case 114:
                applyTabBarAttributes(json);
                break;
            case 115:
                setTabIndex(json);
                break;
            case 117:
                applyNavBarAttributes(json);
                break;
        }
    }

    @Override
    public void close(CallbackEvent... callbackEvents) {
        if (navDisabled) {
            if (tabBar != null) {
                pageManager.navigateTo(this, null);
            }
            return;
        }
        CallbackEvent callback = null;
        if (callbackEvents != null && callbackEvents.length > 0) {
            callback = callbackEvents[0];
        }
        if (callback == null || callback == config) {
            callback = config;
        }
        super.close(new CallbackEvent[] { callback });
    }

    @Override
    protected boolean addContentView(View view) {
        if (view == null) {
            navDisabled = true;
            return false;
        }
        BarLayout.LayoutParams cly = LayoutFactory.createBarParams();
        cly.setAvoidBars(true);
        view.setLayoutParams(cly);
        addView(view, 0);
        ViewHelper.setLayerType(view, View.LAYER_TYPE_NONE);
        return true;
    }

    @Override
    public boolean hasKeyListener(KeyAction action) {
        if (navDisabled) {
            for (EventReceiver r : receivers.values()) {
                if (r.handlesKey(action)) {
                    return true;
                }
            }
            return false;
        }
        return super.hasKeyListener(action);
    }

    @Override
    public boolean addEventListener(ModuleEvent event) {
        if (KeyCodes.isNavItem(event.name)) {
            addChannelListener(event);
            return true;
        }
        if (navDisabled && KeyCodes.isKeyEventName(event.name)) {
            addChannelListener(event);
            return true;
        }
        return super.addEventListener(event);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child != navBar && child != tabBar) {
            registerMargins(child, params);
            super.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public boolean removeEventListener(ModuleEvent event) {
        if (hasListener(event.name)) {
            removeChannelListener(event);
            return true;
        }
        return super.removeEventListener(event);
    }

    @Override
    public void onImmersiveChanged(boolean fullScreen) {
        WebCore core = WebCore.getShared(getContext());
        if (!core.isInImmerseState()) {
            return;
        }
        setFullScreen(fullScreen);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (tabBarShadow != null && tabBar != null) {
            int shadowHeight = UnitUtil.dipToPx(5);
            int right = tabBar.getRight();
            int left = tabBar.getLeft();
            int top = tabBar.getTop();
            tabBarShadow.setBounds(left, top - shadowHeight, right, top);
            tabBarShadow.draw(canvas);
        }
        if (navBarShadow != null && navBar != null) {
            int shadowHeight = UnitUtil.dipToPx(5);
            int right = navBar.getRight();
            int left = navBar.getLeft();
            int bottom = navBar.getBottom();
            navBarShadow.setBounds(left, bottom, right, bottom + shadowHeight);
            navBarShadow.draw(canvas);
        }
    }

    @Override
    public String getName() {
        if (config != null) {
            return config.getName();
        }
        return null;
    }

    @Override
    public BarStatus getBarStatus() {
        BarStatus status = new BarStatus();
        status.hidden = navBar.isHidden();
        status.info = navBar.getInfo();
        return status;
    }

    @Override
    public int getVisibleHeight() {
        WebCore core = WebCore.getShared(getContext());
        int vHeight = core.getVisualHeight(true);
        int navHeight = 0, tabHeight = 0;
        if (navBar != null && !navBar.isHidden()) {
            navHeight = navBar.barHeight();
        }
        if (tabBar != null && !tabBar.isHidden()) {
            tabHeight = tabBar.barHeight();
        }
        vHeight -= ScreenInfo.pxToDp(navHeight);
        vHeight -= ScreenInfo.pxToDp(tabHeight);

        return vHeight;
    }
}
