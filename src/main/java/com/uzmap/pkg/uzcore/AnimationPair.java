/*
 * Holds an enter and an exit animation and configures them as a pair. applyInterpolators keeps the
 * enter animation's end state, sets a background colour on API 14 and up, keeps the wallpaper
 * attached, and gives enter a decelerating curve and exit an accelerate-decelerate one. By default
 * the entering animation is drawn above the exiting one; flip() swaps that order.
 */
package com.uzmap.pkg.uzcore;

import android.os.Build;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.evdavex.core.color.Colors;
import com.uzmap.pkg.base.os.BuildInfo;

/**
 * A combination of {@link Animation}s that will be applied on enter and exit
 * animations.
 */
public class AnimationPair {

    public Animation enterAnim;
    public Animation exitAnim;
    /**
     * Starts false and is only ever set to true, by flip(); nothing clears it.
     */
    private boolean flipped;

    public AnimationPair(Animation enter, Animation exit) {
        enterAnim = enter;
        exitAnim = exit;
    }

    /**
     * Sets fill, background, interpolators and z-order of both animations.
     */
    public void applyInterpolators() {
        enterAnim.setFillEnabled(true);
        enterAnim.setFillAfter(true);
        if (BuildInfo.sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            enterAnim.setBackgroundColor(Colors.BACKGROUND);
        }
        enterAnim.setDetachWallpaper(false);
        enterAnim.setInterpolator(new DecelerateInterpolator());

        if (BuildInfo.sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            exitAnim.setBackgroundColor(Colors.BACKGROUND);
        }
        exitAnim.setDetachWallpaper(false);
        exitAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        // Skipped once flipped, so calling applyInterpolators after flip() keeps the exit
        // animation on top instead of restoring the default order.
        if (!flipped) {
            enterAnim.setZAdjustment(Animation.ZORDER_TOP);
            exitAnim.setZAdjustment(Animation.ZORDER_NORMAL);
        }
    }

    public void setDuration(long duration) {
        enterAnim.setDuration(duration);
        exitAnim.setDuration(duration);
    }

    public boolean isFlipped() {
        return flipped;
    }

    /**
     * One-way: the pair stays flipped, with the exit animation drawn above the entering one, for
     * the rest of its life.
     */
    public void flip() {
        flipped = true;
        enterAnim.setZAdjustment(Animation.ZORDER_NORMAL);
        exitAnim.setZAdjustment(Animation.ZORDER_TOP);
    }

}
