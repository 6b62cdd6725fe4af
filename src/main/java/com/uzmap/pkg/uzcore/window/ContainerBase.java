/*
 * Manages a frame group's frames as child views and makes each one only when needed. setup reads
 * the group parameters and selects the starting frame. setCurrentItem makes the chosen frame and
 * up to preload frames after it, then asks the subclass to scroll. Made frames are kept in items
 * by index and stay attached until destroy, and onEvent lets a page change the lock or the
 * selection later.
 */
package com.uzmap.pkg.uzcore.window;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.uzmap.pkg.base.view.FramePager;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.args.FrameGroupParams;
import com.uzmap.pkg.uzcore.uzmodule.args.FrameParams;
import com.uzmap.pkg.uzcore.uzmodule.params.CallbackEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.FrameEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.WidgetEvent;

import java.util.List;

/**
 * A frame group: frames shown one at a time. A frame is made when it is first shown, or ahead of
 * that within the preload count; hidden frames stay loaded.
 */
public abstract class ContainerBase extends FrameLayout {

    /** The call that opened the group; its callback hears each switch. */
    protected UZModuleContext callback;

    private String name;
    private List<FrameParams> frames;
    /**
     * One slot per frame, null until that frame is made; it starts empty, so calls made before
     * setup are ignored.
     */
    private GestureView[] items = new GestureView[0];
    private FramePager.OnPageChangeListener listener;
    /**
     * current is -1 until the first selection.
     */
    private int current = -1, preload;
    private boolean locked;

    public ContainerBase(Context context) {
        super(context);
    }

    public abstract GestureView createView(WidgetEvent param);

    /** Switches the shown frame from oldPosition to position, finishing the switch after delay ms. */
    public abstract void scheduleScroll(int oldPosition, int position, long delay);

    public void setup(FrameGroupParams params) {
        name = params.name;
        frames = params.frames;
        items = new GestureView[frames != null ? frames.size() : 0];
        preload = params.preload;
        listener = params.listener;
        callback = params;
        locked = !params.scrollEnabled;
        // INDEX_NONE selects the first frame.
        setCurrentItem(params.index == CallbackEvent.INDEX_NONE ? 0 : params.index);
    }

    public void setCurrentItem(int index) {
        // Out-of-range indexes are ignored, including any index before setup or when there are no
        // frames.
        if (index < 0 || index >= items.length) {
            return;
        }
        // Only frames after the index are preloaded; e.g. index 2 with preload 1 among five frames
        // makes frames 2 and 3, and frames already made are skipped.
        for (int i = index; i < items.length && i <= index + preload; i++) {
            ensureItem(i);
        }
        // On the first selection the scroll runs from the index to itself, so the subclass is
        // never handed -1 as a start position.
        int old = current < 0 ? index : current;
        current = index;
        scheduleScroll(old, index, 0);
        // The page-change listener hears every selection, even one that repeats the current index.
        if (listener != null) {
            listener.onPageSelected(index);
        }
    }

    private void ensureItem(int i) {
        if (items[i] == null) {
            GestureView item = createView(frames.get(i));
            item.getWebView().setName(frames.get(i).name);
            // Each new frame starts with visibility mode INVISIBLE, whether it is preloaded or
            // selected.
            item.getWebView().setVisibilityMode(View.INVISIBLE);
            items[i] = item;
            // Frames are added in the order they are first made, so child order can differ from
            // index order.
            addView(item);
        }
    }

    /** The frame at index, null while it has not been made. */
    public GestureView getItem(int index) {
        return items[index];
    }

    public int getItemCount() {
        return items.length;
    }

    public boolean isScrolling() {
        return false;
    }

    /** A locked group does not switch on a swipe. */
    public boolean isLocked() {
        return locked;
    }

    public String getName() {
        return name;
    }

    public void onEvent(FrameEvent event) {
        // scrollEnabled is applied only when the event carries it, and before the index, so a
        // combined event switches with its new lock already set.
        if (!event.isNull("scrollEnabled")) {
            locked = !event.optBoolean("scrollEnabled");
        }
        if (event.index != CallbackEvent.INDEX_NONE) {
            setCurrentItem(event.index);
        }
    }

    public void destroy() {
        // Each made frame's web view is destroyed before the views are removed; empty slots are
        // skipped.
        for (GestureView item : items) {
            if (item != null) {
                ((android.webkit.WebView) item.getWebView().getView()).destroy();
            }
        }
        removeAllViews();
        // Emptying items turns later setCurrentItem calls into no-ops until setup runs again.
        items = new GestureView[0];
    }
}
