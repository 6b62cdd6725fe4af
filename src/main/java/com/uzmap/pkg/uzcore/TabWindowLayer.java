/*
 * setupModule builds a NavTabLayout from the callback event and adds it as content. From then on
 * the window reports the tab layout's web views, answers page lookups found in it and passes keys
 * to it. destroy tears the tabs down before the window itself.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.uzmap.pkg.uzcore.json.JSONContextImpl;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzcore.tab.TablayoutInfo;
import com.uzmap.pkg.uzcore.uzmodule.JSONContext;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.params.CallbackEvent;
import com.uzmap.pkg.uzcore.widget.NavTabConfig;
import com.uzmap.pkg.uzcore.window.Plugin;

import java.util.List;

/**
 * A window in tab mode: its page is a NavTabLayout with the nav bar and tab bar the event gives,
 * or, for the root window, the widget's tab layout info.
 */
public class TabWindowLayer extends WindowLayer {

    private NavTabLayout tabs;

    public TabWindowLayer(Context context, PageManager pageManager) {
        super(context, pageManager);
    }

    @Override
    public void setupModule(UZModuleContext mc) {
        // The module context must be a CallbackEvent; any other type throws ClassCastException.
        CallbackEvent e = (CallbackEvent) mc;
        JSONContext layout = null;
        String baseUrl = null;
        PageConfig config = getPageConfig();
        TablayoutInfo info = config != null ? config.getTablayoutInfo() : null;
        // The widget's tab layout is used only when the event brings no JSON of its own and the
        // config has one; otherwise layout and baseUrl stay null.
        if (e.getJSONContext() == null && info != null) {
            layout = new JSONContextImpl(info.json);
            baseUrl = info.baseUrl;
        }
        NavTabConfig tabConfig = new NavTabConfig(e, layout, baseUrl);
        setName(tabConfig.name);
        tabs = new NavTabLayout(getContext(), pageManager);
        tabs.setPlugin(this);
        tabs.setup(tabConfig);
        addContentView(tabs);
    }

    @Override
    protected List<WebViewHost> getWebViews() {
        // The list from super is extended in place, so it must be mutable.
        List<WebViewHost> list = super.getWebViews();
        if (tabs != null) {
            list.addAll(tabs.getWebViews());
        }
        return list;
    }

    @Override
    public Plugin getChild(String pageName) {
        // Returns this window rather than the inner page, so callers act on the whole tab window.
        if (super.getChild(pageName) != null || (tabs != null && tabs.getChild(pageName) != null)) {
            return this;
        }
        return null;
    }

    @Override
    public boolean canHandleKey(KeyCodes.KeyAction action) {
        // Before setupModule, tabs is null and keys fall back to WindowLayer.
        return tabs != null ? tabs.canHandleKey(action) : super.canHandleKey(action);
    }

    @Override
    public void dispatchKey(KeyCodes.KeyAction action, boolean longPress) {
        if (tabs != null) {
            tabs.dispatchKey(action, longPress);
        } else {
            super.dispatchKey(action, longPress);
        }
    }

    @Override
    public void destroy() {
        if (tabs != null) {
            tabs.destroy();
        }
        super.destroy();
    }
}
