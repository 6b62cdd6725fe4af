/*
 * Adds pull-to-refresh to a page wrapper by watching vertical drags. onInterceptTouchEvent records
 * where a touch went down and takes over the gesture once it moves in a direction that canPull
 * allows; onTouchEvent then turns the drag distance into states reported to the listener.
 * Releasing in the ready state calls startRefresh, which reloads the page, and the refreshing
 * state blocks new pulls until setLoading(false) clears it. Subclasses supply the content, the
 * loading calls and the isAtTop/isAtBottom checks.
 */
package com.uzmap.pkg.uzcore.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.uzmap.pkg.intent.HeaderMap;
import com.uzmap.pkg.openapi.PullRefreshListener;
import com.uzmap.pkg.uzcore.page.ViewHandler;

/**
 * A frame wrapper with pull-to-refresh: dragging down from the top of the page (header) or, with
 * the footer enabled, up from its bottom past a threshold and letting go reloads it, and the
 * PullRefreshListener follows each state (0 pulling, 1 ready to refresh, 2 refreshing).
 */
public abstract class RefreshLayout extends ViewHandler {

    public static final int STATE_PULL = 0, STATE_READY = 1, STATE_REFRESHING = 2;

    private PullRefreshListener listener;
    /**
     * pullUp records whether the current pull began upward (footer) or downward (header).
     */
    private boolean headerEnabled, footerEnabled, pullUp;
    private float downY;
    /**
     * -1 means no pull is in progress; otherwise this holds one of the STATE_* values.
     */
    private int state = -1;

    public RefreshLayout(Context context) {
        super(context);
    }

    public abstract String getPageUrl();

    public abstract void attachContent(View v, boolean reboundHwView, boolean immediateRefresh);

    public abstract void load(String name, HeaderMap extra);

    public abstract void runAnimation(String animId, String mode);

    public abstract void reload(boolean reload);

    protected abstract void stopLoading();

    protected abstract boolean isAtTop();

    protected abstract boolean isAtBottom();

    /** The wrapped web view knows its own URL (getPageUrl); nothing is kept here. */
    public void setPageUrl(String url) {
    }

    public void setPullRefresh(PullRefreshListener l) {
        listener = l;
        // Setting a listener turns the header on and clearing it turns the header off; the footer
        // setting is left as it was.
        headerEnabled = l != null;
    }

    public void setHeaderEnabled(boolean enabled) {
        headerEnabled = enabled;
    }

    /** The pull-up footer, off until enabled. */
    public void setFooterEnabled(boolean enabled) {
        footerEnabled = enabled;
    }

    /**
     * Loading ends a refresh when it stops; starting it with a refresh underway changes nothing.
     */
    public void setLoading(boolean loading) {
        // Only the end of loading matters, and only while refreshing; a pull in the PULL or READY
        // state is not cut short.
        if (!loading && state == STATE_REFRESHING) {
            state = -1;
        }
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        if (listener != null) {
            listener.onRefreshing();
        }
        reloadPage();
    }

    /** Down from the top with the header on, or up from the bottom with the footer on. */
    private boolean canPull(float distance) {
        // Screen y grows downward, so a positive distance is a downward drag for the header and a
        // negative one an upward drag for the footer; zero never pulls.
        return distance < 0 ? footerEnabled && isAtBottom() : distance > 0 && headerEnabled && isAtTop();
    }

    private int threshold() {
        // 60dp in pixels, e.g. 120px at density 2.
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((headerEnabled || footerEnabled) && state != STATE_REFRESHING) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The DOWN event passes through here before any child handles it, so downY becomes
                // the start point that both methods measure from.
                downY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull(ev.getY() - downY)) {
                // Returning true takes the rest of the gesture away from the child, so later
                // events arrive in onTouchEvent.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, or with both ends off, touches are handled as by the plain view.
        if (!(headerEnabled || footerEnabled) || state == STATE_REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float distance = ev.getY() - downY;
                // The first move of a gesture fixes the direction; a move that cannot pull is
                // consumed without starting a pull.
                if (state == -1) {
                    if (!canPull(distance)) {
                        return true;
                    }
                    pullUp = distance < 0; // a pull keeps the direction it began with
                }
                // The distance is counted as positive in the pull's own direction. E.g. with a
                // 120px threshold, dragging up 150px in a footer pull gives 150 > 120, so READY;
                // moving back past the start gives a negative value, so PULL.
                int newState = (pullUp ? -distance : distance) > threshold() ? STATE_READY : STATE_PULL;
                // The listener hears only transitions, not every move.
                if (newState != state) {
                    state = newState;
                    if (listener != null) {
                        listener.onStateChange(newState);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A touch that never started a pull ends without any callback.
                if (state == -1) {
                    return true;
                }
                if (listener != null) {
                    listener.onRelease();
                }
                // Letting go below the threshold returns to -1 without refreshing.
                if (state == STATE_READY) {
                    startRefresh();
                } else {
                    state = -1;
                }
                return true;
        }
        // Every other action is consumed as well while pulling is enabled.
        return true;
    }
}
