/*
 * A platform Fragment that hosts a SuperWebview and forwards lifecycle, back handling, scripts and
 * events to it. The webview is created in onCreate or onCreateView and loaded with the start URL.
 * It is resumed before and paused after the superclass, and destroyed and cleared in onDestroy.
 * Listener calls go to APIEventCenter, keyed by the host Activity.
 */
package com.uzmap.pkg.openapi;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public abstract class SuperFragment extends Fragment {
    private SuperWebview webview;

    public SuperWebview getSuperWebview() {
        return webview;
    }

    /**
     * Relies on APIEventCenter.init having run, since get() returns null before that.
     */
    public final void removeAllHtml5EventListener() {
        APIEventCenter.get().removeAllHtml5EventListener(this.getActivity());
    }

    public final void removeHtml5EventListener(Html5EventListener listener) {
        if (listener == null) {
            return;
        }
        APIEventCenter.get().removeHtml5EventListener(this.getActivity(), listener);
    }

    public final void addHtml5EventListener(Html5EventListener listener) {
        APIEventCenter.get().addHtml5EventListener(this.getActivity(), listener);
    }

    public abstract String getStartUrl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView repeats this check, so the webview exists whichever callback runs first.
        if (webview == null) {
            webview = new SuperWebview(getActivity(), null);
        }
    }

    /**
     * Returns false when there is no webview, leaving back handling to the caller.
     */
    public boolean windowBack() {
        if (webview != null) {
            return webview.windowBack();
        }
        return false;
    }


    public void onResume() {
        if (webview != null) {
            webview.onResume();
        }
        super.onResume();
    }

    public void onPause() {
        super.onPause();
        if (webview != null) {
            webview.onPause();
        }
    }

    public void onDestroy() {
        if (webview != null) {
            webview.destroy();
            webview= null;
        }
        super.onDestroy();
    }

    /**
     * Calls made before onCreate or after onDestroy do nothing, because the webview is null then.
     * The same holds for sendEventToHtml5 and evaluateJavascript.
     */
    public void setApiListener(APIListener listener) {
        // Copies the field to a local so the null check and the call see the same object.
        SuperWebview webview = this.webview;
        if (webview != null) {
            webview.setApiListener(listener);
        }
    }

    public final void sendEventToHtml5(String eventName, JSONObject extra) {
        SuperWebview webview = this.webview;
        if (webview != null) {
            webview.sendEvent(new EventEntity(eventName, extra));
        }
    }

    public final void evaluateJavascript(String script) {
        evaluateJavascript(null, script);
    }

    public final void evaluateJavascript(final String frameName, final String script) {
        evaluateJavascript(frameName, null, script);
    }

    public final void evaluateJavascript(final String frameName, final String windowName, final String script) {
        SuperWebview webview = this.webview;
        if (webview != null) {
            webview.evaluateJavascript(frameName, windowName, script);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (webview == null) {
            webview = new SuperWebview(getActivity(), null);
        }
        String start = this.getStartUrl();
        // A null start URL falls back to the bundled widget index page in the app's assets.
        if (start == null) {
            start = "file:///android_asset/widget/index.html";
        }
        webview.start(start);

        return webview;
    }
}
