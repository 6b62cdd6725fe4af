/*
 * Builds a row of equal-width text tabs from TabBarOptions and tracks the selected index. A click,
 * whether by the user or through setIndex, first goes to OnTabListener.onTabClick, which can
 * consume it. Otherwise a click on a different tab recolours the tabs and reports onTabSelected.
 * setCurrentTab itself only restyles and never notifies, so init can select the first tab without
 * a callback.
 */
package com.uzmap.pkg.uzcore.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.uzmodule.ModuleParams;
import com.uzmap.pkg.uzcore.uzmodule.args.ModuleArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar: one tab per frame. A click the listener does not take selects the tab; the
 * selected tab shows in the accent colour, the others grey.
 */
public class TabBar extends LinearLayout {

    private static final int SELECTED = Color.parseColor("#1E88E5"), NORMAL = Color.parseColor("#757575");

    private final List<TextView> tabs = new ArrayList<TextView>();
    private TabBarOptions options;
    private OnTabListener listener;
    /**
     * -1 until init runs setCurrentTab.
     */
    private int current = -1;

    public TabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.parseColor("#F8F8F8"));
    }

    public void setOnTabListener(OnTabListener l) {
        listener = l;
    }

    public void init(TabBarOptions options) {
        this.options = options;
        // One tab per title; TabBarOptions builds exactly one title per frame, so tab i matches
        // frame i.
        for (int i = 0; i < options.titles.size(); i++) {
            // Copied to a final local so that each click listener keeps its own position.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(options.titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTab(index);
                }
            });
            tabs.add(tab);
            // Width 0 with weight 1 splits the bar's width evenly; e.g. four tabs each take a
            // quarter.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // A missing or unparsable bgColor keeps the default background set in the constructor.
        if (options.background != null) {
            try {
                setBackgroundColor(Color.parseColor(options.background));
            } catch (RuntimeException ignored) {
            }
        }
        setCurrentTab(options.index);
    }

    private void onTab(int index) {
        if (listener != null && listener.onTabClick(index)) {
            return;
        }
        // Clicking the selected tab again does nothing, so onTabSelected fires only on a real
        // change.
        if (index == current) {
            return;
        }
        setCurrentTab(index);
        if (listener != null) {
            listener.onTabSelected(index);
        }
    }

    public void setCurrentTab(int index) {
        // There is no range check: an index outside the tabs leaves every tab unselected and grey.
        current = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == index);
            tabs.get(i).setTextColor(i == index ? SELECTED : NORMAL);
        }
    }

    public int barHeight() {
        // A fixed 50dp, e.g. 100px at density 2; unlike NavBar, it has no status bar part.
        return UnitUtil.dipToPx(50);
    }

    public boolean isHidden() {
        return getVisibility() != VISIBLE;
    }

    public void setHidden(boolean hidden, boolean animate) {
        setVisibility(hidden ? GONE : VISIBLE);
    }

    /** The nav bar title of a tab. */
    public String getNavItem(int index) {
        // Out-of-range indexes give null, which NavBar.setNavItem ignores.
        return index >= 0 && index < options.titles.size() ? options.titles.get(index) : null;
    }

    public void applyAttributes(ModuleParams json) {
        if (!json.isNull("bgColor")) {
            try {
                setBackgroundColor(Color.parseColor(json.optString("bgColor")));
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Selects the tab at "index" as a click would. */
    public void setIndex(ModuleArgs json) {
        // A missing index reads as 0; an out-of-range one is ignored.
        int index = json.optInt("index");
        if (index >= 0 && index < tabs.size()) {
            // Goes through onTab, so the listener may still consume it, and onTabSelected fires
            // only when the tab actually changes.
            onTab(index);
        }
    }

    public interface OnTabListener {

        /** True when the click was taken. */
        boolean onTabClick(int index);

        void onTabSelected(int index);
    }
}
