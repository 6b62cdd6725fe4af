/*
 * Turns a JSON layout block with x, y, w, h and four margins into pixel fields through
 * UZCoreUtil.parseCssPixel, then produces RelativeLayout or FrameLayout parameters from those
 * fields. A layout built with no config fills its parent. A layout wrapping existing
 * RelativeLayout params hands them back unchanged from toRelativeParams. merge copies only the
 * keys that the other layout's config actually names, so a partial update keeps every other value.
 * Margins given only on the right or bottom side anchor the view to that edge of the parent.
 */
package com.uzmap.pkg.uzcore;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evdavex.common.layout.LayoutFactory;
import com.evdavex.core.util.StringUtil;
import com.uzmap.pkg.uzcore.layout.ViewLayouts;
import com.uzmap.pkg.uzcore.uzmodule.JSONContext;

public class CssLayout {

    /**
     * Pixel values from parseCssPixel; w and h default to the string auto, and that helper decides
     * what auto becomes.
     */
    public int x, y, width, height, marginLeft, marginTop, marginBottom, marginRight;

    /**
     * Handed to the relative params built by toRelativeParams; toFrameParams does not read it.
     */
    public boolean keepSize = false;

    /**
     * When set, toRelativeParams returns it as is and ignores every other field.
     */
    private RelativeLayout.LayoutParams lp;

    private JSONContext config;

    public CssLayout() {
        parseAttrs();
    }

    public CssLayout(RelativeLayout.LayoutParams lp) {
        this.lp = lp;
    }

    public CssLayout(JSONContext config) {
        this.config = config;
        parseAttrs();
    }

    public void setKeepSize(boolean keepSize) {
        this.keepSize = keepSize;
    }

    public boolean hasConfig() {
        return null != config;
    }

    public boolean isOutOfBounds(int viewW, int viewH) {
        // True when either dimension is zero or the top or left margin lies past the view;
        // MATCH_PARENT in both gives (-1)*(-1)=1, so a fill layout counts as in bounds.
        return 0 == width * height || marginTop > viewH || marginLeft > viewW;
    }

    /**
     * Only keys present and non-null in the config count, so a layout with no config reports no
     * attributes; merge and the edge anchoring both depend on this.
     */
    public boolean hasAttr(final String attr) {
        return null != config && !StringUtil.isEmpty(attr) && !config.isNull(attr);
    }

    private int parseSize(String size) {
        return UZCoreUtil.parseCssPixel(size);
    }

    private CssLayout parseAttrs() {
        if (!hasConfig()) {
            // A layout with no config fills its parent.
            width = RelativeLayout.LayoutParams.MATCH_PARENT;
            height = RelativeLayout.LayoutParams.MATCH_PARENT;
            return this;
        }
        x = parseSize(config.optString("x", "0"));
        y = parseSize(config.optString("y", "0"));
        width = parseSize(config.optString("w", "auto"));
        height = parseSize(config.optString("h", "auto"));
        marginTop = parseSize(config.optString("marginTop", "0"));
        marginLeft = parseSize(config.optString("marginLeft", "0"));
        marginRight = parseSize(config.optString("marginRight", "0"));
        marginBottom = parseSize(config.optString("marginBottom", "0"));
        return this;
    }

    public CssLayout merge(CssLayout otherLayout) {
        if (null == otherLayout) {
            return this;
        }
        // Each field is copied only when the other config names it, e.g. merging {"x":10} changes
        // x and keeps this layout's size and margins.
        if (otherLayout.hasAttr("x")) {
            this.x = otherLayout.x;
        }
        if (otherLayout.hasAttr("y")) {
            this.y = otherLayout.y;
        }
        if (otherLayout.hasAttr("w")) {
            this.width = otherLayout.width;
        }
        if (otherLayout.hasAttr("h")) {
            this.height = otherLayout.height;
        }
        if (otherLayout.hasAttr("marginLeft")) {
            this.marginLeft = otherLayout.marginLeft;
        }
        if (otherLayout.hasAttr("marginTop")) {
            this.marginTop = otherLayout.marginTop;
        }
        if (otherLayout.hasAttr("marginRight")) {
            this.marginRight = otherLayout.marginRight;
        }
        if (otherLayout.hasAttr("marginBottom")) {
            this.marginBottom = otherLayout.marginBottom;
        }
        return this;
    }

    public RelativeLayout.LayoutParams toRelativeParams(int viewW, int viewH) {
        if (null != lp) {
            return lp;
        }
        ViewLayouts.RelativeParams rParams = LayoutFactory.relativeParams(width, height);
        rParams.setKeepSize(keepSize);
        // A box running past the right edge gets a negative right margin, e.g. x=300, width=200,
        // viewW=400 gives -100, and marginRight is not added in that branch.
        if (x + width > viewW) {
            rParams.rightMargin = viewW - (x + width);
        } else {
            rParams.rightMargin = 0;
            rParams.rightMargin += marginRight;
        }
        if (y + height > viewH) {
            rParams.bottomMargin = viewH - (y + height);
        } else if (y + height == 0) {
            y += 1;
            rParams.bottomMargin = 0;
        } else {
            rParams.bottomMargin = 0;
            rParams.bottomMargin += marginBottom;
        }
        // Left and top margins are position plus CSS margin, e.g. x=20 and marginLeft=8 give
        // leftMargin 28.
        rParams.leftMargin = x;
        rParams.leftMargin += marginLeft;
        rParams.topMargin = y;
        rParams.topMargin += marginTop;
        // Bottom anchoring applies only when marginBottom is given without marginTop; the right
        // rule below works the same way.
        if (!hasAttr("marginTop") && hasAttr("marginBottom")) {
            rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        if (!hasAttr("marginLeft") && hasAttr("marginRight")) {
            rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        return rParams;
    }

	/**
	 * Unlike toRelativeParams, this ignores lp and keepSize and does no overflow adjustment
	 * against the parent size.
	 */
	public FrameLayout.LayoutParams toFrameParams() {
        FrameLayout.LayoutParams fParams = LayoutFactory.frameParams(width, height);
        int sumLeft = x + marginLeft;
        int sumTop = y + marginTop;
        // Gravity is assigned here and OR-ed below, so marginRight and marginBottom without their
        // opposites give RIGHT|BOTTOM.
        if (hasAttr("marginRight") && !hasAttr("marginLeft")) {
            fParams.gravity = Gravity.RIGHT;
        }
        if (hasAttr("marginBottom") && !hasAttr("marginTop")) {
            fParams.gravity |= Gravity.BOTTOM;
        }
        fParams.leftMargin = sumLeft;
        fParams.topMargin = sumTop;
        fParams.rightMargin = marginRight;
        fParams.bottomMargin = marginBottom;
        return fParams;
    }

}
