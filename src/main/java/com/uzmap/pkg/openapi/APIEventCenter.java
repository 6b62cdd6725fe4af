/*
 * Keeps HTML5 event listeners grouped by a string key derived from a Context, and forwards native
 * events to the WebCore found for a Context. The public add and remove methods drop null listeners
 * before they reach the private helpers. The single instance exists only after init.
 */
package com.uzmap.pkg.openapi;

import android.content.Context;

import com.evdavex.log.LogConfig;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.WebCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class APIEventCenter {

    private static APIEventCenter instance;
    Context appContext;

    /**
     * Keyed by the string UZCoreUtil.activityToStr gives for the Context, so every listener added
     * for the same Activity shares one list.
     */
    private HashMap<String, List<Html5EventListener>> listenersByActivity = new HashMap<String, List<Html5EventListener>>();

    private APIEventCenter(Context context) {
        appContext = context;
    }



    public final void registerPushListener(PushListener pushListener) {

    }

    public final void unregisterPushListener(PushListener pushListener) {

    }

    private final void addH5EventListener(Context token, Html5EventListener listener) {
        List<Html5EventListener> listeners = eventListeners(token);
        listeners.add(listener);
    }

    /**
     * A null listener removes the whole list for the key. Otherwise only that listener is removed,
     * and an empty list is created and kept if none existed.
     */
    private final void removeH5EventListener(Context token, Html5EventListener listener) {
        String key = toStr(token);
        if (listener == null) {
            listenersByActivity.remove(key);
        } else {
            List<Html5EventListener> listeners = eventListeners(token);
            listeners.remove(listener);
        }

    }

    /**
     * Creates and stores an empty list on the first lookup, so even reading the listeners for a
     * new key adds an entry to the map.
     */
    private List<Html5EventListener> eventListeners(Context token) {
        String key = toStr(token);
        List<Html5EventListener> listeners = listenersByActivity.get(key);
        if (listeners == null) {
            listeners = new ArrayList(5);
            listenersByActivity.put(key, listeners);
        }
        return listeners;
    }

    private String toStr(Context token) {
        return UZCoreUtil.activityToStr(token);
    }

    /**
     * Returns the live list, so changes the caller makes show up in later lookups.
     */
    public List<Html5EventListener> getEventListeners(Context context) {
        return eventListeners(context);
    }


    public final void addHtml5EventListener(Context context, Html5EventListener html5EventListener) {
        if (html5EventListener != null) {
            addH5EventListener(context, html5EventListener);
        }
    }

    public final void addHtml5EventListener(Html5EventListener html5EventListener) {
        if (html5EventListener != null) {
            addH5EventListener(null, html5EventListener);
        }
    }


    public final void removeHtml5EventListener(Context context, Html5EventListener html5EventListener) {
        if (html5EventListener == null) {
            return;
        }
        removeH5EventListener(context, html5EventListener);
    }

    public final void removeAllHtml5EventListener(Context context) {
        removeH5EventListener(context, null);
    }


    public final void sendEvent(Context activity, EventEntity entity) {
        sendEventToHtml5(activity, entity);
    }

    @Deprecated
    public final void sendEventToHtml5(Context activity, EventEntity entity) {
        sendEventToH5(activity, entity);
    }

    /**
     * A null activity is logged and the event is dropped. When no WebCore is bound to the
     * activity, the event is dropped without a log.
     */
    private final void sendEventToH5(Context activity, EventEntity entity) {
        if (activity == null) {
            LogConfig.e("APIEventCenter sendEventToH5 activity is null！");
            return;
        }
        WebCore core = WebCore.getShared(activity);
        if (core != null) {
            core.sendEvent(entity.name, entity.extra);
        }
    }


    /**
     * Returns null until init has been called.
     */
    public static APIEventCenter get() {
        return instance;
    }

    /**
     * Stores the application context; later calls do nothing, even with another context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new APIEventCenter(context.getApplicationContext());
        }
    }
}
