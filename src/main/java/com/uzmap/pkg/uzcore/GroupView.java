/*
 * Holds a set of page views in a container. createView builds each entry as a WebViewHost wrapped
 * in a GestureView, using the WidgetEvent's settings and falling back to the owner's PageConfig
 * defaults. When the shown position changes, scheduleScroll updates visibility at once. After the
 * delay it reports the new entry's url and index to the callback, then nudges that entry's scroll
 * offset and requests a layout unless the container is still scrolling or locked.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.view.View;

import com.evdavex.common.layout.LayoutFactory;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.external.ViewLayers;
import com.uzmap.pkg.uzcore.uzmodule.params.FrameEvent;
import com.uzmap.pkg.uzcore.uzmodule.params.WidgetEvent;
import com.uzmap.pkg.uzcore.window.ContainerBase;
import com.uzmap.pkg.uzcore.window.GestureView;
import com.uzmap.pkg.uzcore.window.WindowOwner;

/**
 * 组视图。
 *
 */
public class GroupView extends ContainerBase {

    private WindowOwner owner;
    private Context context;

    public GroupView(Context context, WindowOwner owner) {
        super(context);
        this.context = context;
        this.owner = owner;
        // In tablet mode the whole container draws through a software layer rather than the
        // default layer type.
        if (ScreenInfo.tabletMode){
            ViewLayers.enable(this, View.LAYER_TYPE_SOFTWARE);
        }
    }

    /**
     * Any exception while filling the payload is swallowed, so the caller always gets an object,
     * possibly with fields missing. For url "a.html" and position 2 the payload holds name
     * "a.html" and index 2.
     */
    private JsonParams buildEventInfo(String url, int position) {
        JsonParams data = new JsonParams();
        try {
            data.putValue("name", url);
            data.putInt("index", position);
        } catch (Exception ignored) {
        }
        return data;
    }

    /**
     * The entry at cur is always made visible. The one at old is hidden only when the positions
     * differ, so a call with old 1 and cur 1 leaves entry 1 shown instead of hiding it right after
     * showing it.
     */
    private void updateVisibility(final int old, final int cur) {
        WebViewHost nh = getItem(cur).getWebView();
        nh.setVisibilityMode(View.VISIBLE);
        if (old != cur) {
            final WebViewHost oh = getItem(old).getWebView();
            oh.setVisibilityMode(View.INVISIBLE);
        }
    }

    @Override
    public GestureView createView(WidgetEvent param) {
        PageConfig config = owner.getPageConfig();

        // Overscroll starts from the config default, and the event may override it through
        // resolveOverscroll.
        boolean overscroll = config.defaultOverscroll;
        if (param != null) {
            overscroll = param.resolveOverscroll(overscroll);
        }

        WebViewHost webView = ViewFactory.createPageView(context,
                owner, 3, param.url, overscroll);
        webView.setLoadPolicy(param.loadPolicy);
        webView.setHorizontalScrollBarEnabled(param.resolveHScroll(config.defaultHScroll));
        webView.setVerticalScrollBarEnabled(param.resolveVScroll(config.defaultVScroll));
        webView.setOverScrollMode(param.overScrollMode);
        webView.setRenderMode(param.renderMode);


        // The event's background url is used when it resolves one; otherwise the config default is
        // handed to the gesture handler.
        String url = param.resolveBackground(config.defaultBackgroundUrl);

        GestureView view = ViewFactory.createGestureHandler(getContext(), webView, url);
        view.setLayoutParams(LayoutFactory.frameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.setGestureMode(param.gestureMode);
        // The event's bounces value counts only when the "bounces" key is present; otherwise the
        // config default applies, so a missing key is not read as false.
        view.setBounce(!param.isNull("bounces") ? param.bounces : config.defaultBounce);
        if (param.hasBackground()) {
            view.setBackground(param.buildBackground(config));
        }
        webView.attach();
        webView.setScrollEnabled(param.scrollEnabled);
        webView.setCacheEnabled(param.cacheEnabled);
        return view;
    }

    @Override
    public void scheduleScroll(final int oldPosition, final int position, long delay) {
        // The runnable runs after the delay, while updateVisibility at the end of this method runs
        // right away, so visibility changes before the callback is notified.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The container may have been emptied before the delay elapsed, and getItem would
                // then have nothing to return.
                if (getItemCount() == 0) {
                    return;
                }
                WebViewHost h = getItem(position).getWebView();
                String url = h.getUrl();
                JsonParams data = buildEventInfo(url, position);
                // The callback fires even while a scroll is still in progress; only the keyboard,
                // scroll nudge and layout steps below are skipped in that case.
                callback.success(data.toJson(), false);
                if (isScrolling()) {
                    return;
                }
                UZCoreUtil.hideSoftKeyboard(context, h.getView());
                // Scrolling down by one pixel and straight back leaves the offset where it was.
                // For example, scrollY 40 goes to 41 and back to 40, but two scroll updates are
                // still produced.
                int old = h.getScrollY();
                h.scrollTo(0, old + 1);
                h.scrollTo(0, old);
                if (!isLocked()) {
                    requestLayout();
                }
            }
        }, delay);
        updateVisibility(oldPosition, position);
    }

    public void dispatchEvent(FrameEvent event) {
        onEvent(event);
    }

    @Override
    public String toString() {
        return "group[" + getName() + "]@" + Integer.toHexString(hashCode());
    }
}
