/*
 * Builds a nav bar as a RelativeLayout holding a left-aligned back label and a centred title
 * label, styled from JSON by init and later by applyAttributes. Clicks go to the two listeners the
 * owner sets: back reports TYPE_BACK to the item listener only, while the title reports to both.
 * Its height is 44dp plus the status bar height recorded by setFullScreen, which also sets the
 * matching top padding so the labels sit below the status bar.
 */
package com.uzmap.pkg.uzcore.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.uzmodule.args.ModuleArgs;

import org.json.JSONObject;

/**
 * The nav bar of a layout: a back button and a title. In full screen it also covers the status
 * bar, which it keeps clear of with its top padding.
 */
public class NavBar extends RelativeLayout {

    /**
     * Codes passed to both listener types to tell which label was clicked.
     */
    public static final int TYPE_BACK = 0;
    public static final int TYPE_TITLE = 1;

    private final TextView back, title;
    private BarListeners.OnItemClickListener itemListener;
    private BarListeners.OnViewClickListener viewListener;
    /**
     * Zero unless full screen; it is added to barHeight and used as the top padding.
     */
    private int statusBarHeight;

    public NavBar(Context context) {
        super(context);
        back = new TextView(context);
        back.setText("Back");
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setPadding(UnitUtil.dipToPx(12), 0, UnitUtil.dipToPx(12), 0);
        LayoutParams blp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        blp.addRule(ALIGN_PARENT_LEFT);
        addView(back, blp);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tlp.addRule(CENTER_HORIZONTAL);
        addView(title, tlp);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(TYPE_BACK, null);
                }
            }
        });
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onViewClick(TYPE_TITLE, v);
                }
                if (itemListener != null) {
                    itemListener.onItemClick(TYPE_TITLE, null);
                }
            }
        });
    }

    /** Options: "title", "bgColor", "color" (text) and "hideBackButton". */
    public void init(JSONObject options) {
        setTitle(options.optString("title", ""));
        // Missing keys fall back to a light grey background and black text.
        setColors(options.optString("bgColor", "#F8F8F8"), options.optString("color", "#000000"));
        // hideBackButton defaults to false; GONE frees the back label's space instead of only
        // hiding it.
        back.setVisibility(options.optBoolean("hideBackButton") ? GONE : VISIBLE);
    }

    /**
     * Parsing stops at the first bad colour. A bad background changes nothing, while a bad text
     * colour keeps the new background but leaves the old text colours.
     */
    private void setColors(String background, String text) {
        try {
            setBackgroundColor(Color.parseColor(background));
            title.setTextColor(Color.parseColor(text));
            back.setTextColor(Color.parseColor(text));
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * E.g. at density 2 with a 48px status bar in full screen: 88 + 48 = 136px.
     */
    public int barHeight() {
        return UnitUtil.dipToPx(44) + statusBarHeight;
    }

    public boolean isHidden() {
        return getVisibility() != VISIBLE;
    }

    /**
     * Uses GONE, so a hidden bar takes no layout space; isHidden treats GONE and INVISIBLE alike.
     */
    public void setHidden(boolean hidden, boolean animate) {
        setVisibility(hidden ? GONE : VISIBLE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void applyAttributes(ModuleArgs json) {
        // Only keys that are present and not null are applied, so an update can change just the
        // title without resetting the colours.
        if (!json.isNull("title")) {
            setTitle(json.optString("title"));
        }
        // If either colour is given, both are reapplied, and the one not given falls back to its
        // default instead of keeping its current value; e.g. sending only color also resets the
        // background to #F8F8F8.
        if (!json.isNull("bgColor") || !json.isNull("color")) {
            setColors(json.optString("bgColor", "#F8F8F8"), json.optString("color", "#000000"));
        }
    }

    /**
     * When not full screen, the offset is forced to zero whatever height is passed, which removes
     * the padding.
     */
    public void setFullScreen(boolean fullScreen, int statusBarHeight) {
        this.statusBarHeight = fullScreen ? statusBarHeight : 0;
        setPadding(0, this.statusBarHeight, 0, 0);
    }

    /** Shows the title of the tab now selected. */
    public void setNavItem(String item) {
        // A null item, such as TabBar.getNavItem returns for an out-of-range index, leaves the
        // title unchanged.
        if (item != null) {
            setTitle(item);
        }
    }

    /**
     * Reports only the current title text; if the put fails, the result is an empty object instead
     * of an exception.
     */
    public JSONObject getInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("title", String.valueOf(title.getText()));
        } catch (Exception ignored) {
        }
        return info;
    }

    public void setOnItemClickListener(BarListeners.OnItemClickListener l) {
        itemListener = l;
    }

    public void setOnViewClickListener(BarListeners.OnViewClickListener l) {
        viewListener = l;
    }
}
