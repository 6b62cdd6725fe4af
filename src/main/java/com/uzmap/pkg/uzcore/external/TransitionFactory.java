/*
 * Turns transition and direction names into indexes, and turns TransitionParams into the enter and
 * exit animations of a window switch. An index is the name's position in TYPES or DIRECTIONS, so
 * reordering either array changes every number this class hands out and switches on.
 */
package com.uzmap.pkg.uzcore.external;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.uzmap.pkg.uzcore.AnimationPair;
import com.uzmap.pkg.uzcore.TransitionParams;

/**
 * Builds the enter/exit animations of a window transition. Types: -1 none, 0 push, 1 move in,
 * 2 fade, 3 reveal (the outgoing view moves away on top). Directions: 0 from right, 1 from left,
 * 2 from top, 3 from bottom.
 */
public final class TransitionFactory {

    private static final String[] TYPES = {"push", "movein", "fade", "reveal"};
    private static final String[] DIRECTIONS = {"from_right", "from_left", "from_top", "from_bottom"};

    private TransitionFactory() {
    }

    public static int typeOf(String name) {
        if ("none".equals(name)) {
            return -1;
        }
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(name)) {
                return i;
            }
        }
        // An unknown name, or null, falls back to 0, which is push.
        return 0;
    }

    public static int directionOf(String name) {
        for (int i = 0; i < DIRECTIONS.length; i++) {
            if (DIRECTIONS[i].equals(name)) {
                return i;
            }
        }
        // An unknown name, or null, falls back to 0, which is from_right.
        return 0;
    }

    /**
     * Right and left swap, as do top and bottom; an unknown direction gives fallback.
     */
    public static int oppositeDirection(int direction, int fallback) {
        if (direction < 0 || direction > 3) {
            return fallback;
        }
        // Flipping the low bit pairs 0 with 1 and 2 with 3; for example, from_top (2) becomes
        // from_bottom (3).
        return direction ^ 1;
    }

    /**
     * A null transition is the device's default forward one; "none" gives animations that end
     * at once, so the switch still completes through the animation's end.
     */
    public static AnimationPair createAnimationPair(TransitionParams t) {
        if (t == null) {
            t = TransitionParams.forForward();
        }
        AnimationPair pair;
        if (t.isNone()) {
            // Alpha from 1 to 1 changes nothing that can be seen, and the zero duration makes both
            // animations end at once.
            pair = new AnimationPair(new AlphaAnimation(1f, 1f), new AlphaAnimation(1f, 1f));
            pair.applyInterpolators();
            pair.setDuration(0);
            return pair;
        }
        // dx and dy give the side the incoming view starts from, in multiples of its own size:
        // from_right gives dx = 1 (one width to the right), and from_top gives dy = -1.
        float dx = 0, dy = 0;
        switch (t.direction) {
            case 1:
                dx = -1;
                break;
            case 2:
                dy = -1;
                break;
            case 3:
                dy = 1;
                break;
            default:
                dx = 1;
        }
        switch (t.type) {
            case 1:
                // Move in: the incoming view slides in while the outgoing view holds still.
                pair = new AnimationPair(translate(dx, dy, 0, 0), new AlphaAnimation(1f, 1f));
                break;
            case 2:
                pair = new AnimationPair(new AlphaAnimation(0f, 1f), new AlphaAnimation(1f, 0f));
                break;
            case 3:
                // Reveal: the incoming view holds still while the outgoing view slides out toward
                // (-dx, -dy).
                pair = new AnimationPair(new AlphaAnimation(1f, 1f), translate(0, 0, -dx, -dy));
                pair.flip();
                break;
            default:
                // Push, also used for unknown types: for example, from_left moves the incoming
                // view from -1 to 0 and the outgoing view from 0 to +1, so both travel together.
                pair = new AnimationPair(translate(dx, dy, 0, 0), translate(0, 0, -dx, -dy));
        }
        pair.applyInterpolators();
        pair.setDuration(t.duration);
        return pair;
    }

    private static Animation translate(float fromX, float fromY, float toX, float toY) {
        // RELATIVE_TO_SELF makes each value a fraction of the animated view's own width or height.
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }
}
