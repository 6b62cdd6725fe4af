package com.uzmap.pkg.uzcore;

import com.evdavex.common.DeviceCompat;
import com.uzmap.pkg.uzcore.external.TransitionFactory;

/**
 * Holds the type, direction and duration of a window transition.
 */
public class TransitionParams {

    public int type;
    public int direction;
    public long duration;
    private boolean reversed;

    public static TransitionParams of(int type, int direction, long dur) {
        TransitionParams params = new TransitionParams();
        params.type = type;
        params.direction = direction;
        params.duration = dur;
        return params;
    }

    /**
     * Back transitions start as none.
     */
    public static TransitionParams forBack() {
        TransitionParams params = new TransitionParams();
        params.setNone();
        return params;
    }

    public static TransitionParams forForward() {
        TransitionParams params = new TransitionParams();
        params.setDefaultsForDevice();
        return params;
    }

    /**
     * A reversed other transition supplies all values; otherwise this one's
     * values are used with the direction mapped by the transition factory.
     */
    public TransitionParams mergeWith(TransitionParams other) {
        // A null other counts as not reversed. In that case this type and duration are kept, and
        // the direction is passed through oppositeDirection with -1 as its second argument.
        boolean reversed = other != null && other.isReversed();
        int type = this.type;
        int direction = TransitionFactory.oppositeDirection(this.direction, -1);
        long dur = this.duration;
        if (reversed) {
            type = other.type;
            direction = other.direction;
            dur = other.duration;
        }
        return TransitionParams.of(type, direction, dur);
    }

    /**
     * Defaults to type 0 for 300ms, or type 2 for 200ms on devices preferring a fade.
     */
    public void setDefaultsForDevice() {
        long duration = 300L;
        int type = 0;
        int direction = 0;
        if (DeviceCompat.prefersFadeTransition()) {
            type = 2;
            duration = 200L;
        }
        this.type = type;
        this.direction = direction;
        this.duration = duration;
    }

    /**
     * This transition, or the named type (TransitionFactory.typeOf) with this direction and
     * duration when a name is given.
     */
    public TransitionParams resolve(String type) {
        if (type == null || type.length() == 0) {
            return this;
        }
        return of(TransitionFactory.typeOf(type), direction, duration);
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Type -1 marks no transition, which isNone checks. The duration still stays 300ms.
     */
    public void setNone() {
        type = -1;
        direction = -1;
        duration = 300L;
    }

    public boolean isReversed() {
        return reversed;
    }

    public boolean isNone() {
        return type == -1;
    }

}
