/*
 * Keeps one debug dialog per activity, holding a single TextView that shows an info line above an
 * appended log. configure and setAppInfo replace the info line, log and showAccessInfo append to
 * the log, and every change calls refresh to rewrite the whole text. The activity calls onPause
 * and onResume to hide the dialog and refresh it. The key listener set in the constructor routes
 * back presses to the OnBackListener.
 */
package com.uzmap.pkg.uzcore.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * The panel a trial or loader app shows over its pages: the app id, access notices and the
 * page console. Back on the panel asks its OnBackListener.
 */
public final class DevPanel {

    /**
     * Weak keys let a finished activity and its panel be collected without an explicit remove.
     */
    private static final WeakHashMap<Activity, DevPanel> panels = new WeakHashMap<Activity, DevPanel>();

    private final Dialog dialog;
    private final TextView text;
    private final StringBuilder log = new StringBuilder();
    private OnBackListener backListener;
    private String info = "";
    private boolean clearMode;

    private DevPanel(Activity activity) {
        dialog = new Dialog(activity);
        text = new TextView(activity);
        dialog.setContentView(text);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Only the key-up of back is handled; the panel hides when the listener does not
                // take the press, and the event is consumed either way. With no listener, the
                // dialog's own back handling runs.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
                    if (!backListener.onBack()) {
                        hide();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Synchronized, so two callers asking for the same activity get the same panel.
     */
    public static synchronized DevPanel get(Activity activity) {
        DevPanel p = panels.get(activity);
        if (p == null) {
            p = new DevPanel(activity);
            panels.put(activity, p);
        }
        return p;
    }

    public void configure(int type, String extra) {
        // For example, type 2 with a null extra gives the line type 2.
        info = "type " + type + (extra != null ? ": " + extra : "");
        refresh();
    }

    public void setOnBackListener(OnBackListener l) {
        backListener = l;
    }

    public void setAppInfo(boolean loader, String appId) {
        info = (loader ? "loader " : "app ") + appId;
        refresh();
    }

    /** In clear mode the log is emptied whenever the panel is shown. */
    public void setClearMode(boolean clear) {
        clearMode = clear;
    }

    public boolean isShown() {
        return dialog.isShowing();
    }

    public void show() {
        if (clearMode) {
            // The log is emptied before refresh, so the cleared text is what appears.
            log.setLength(0);
        }
        refresh();
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }

    public void log(int level, String tag, String message) {
        // For example, level 3, tag net and message ok append 3/net: ok and a newline.
        log.append(level).append('/').append(tag).append(": ").append(message).append('\n');
        refresh();
    }

    public void showAccessInfo(String title, String message, String appId) {
        log.append(title).append(": ").append(message).append(" (").append(appId).append(")\n");
        refresh();
        // An access notice opens the panel if it is hidden.
        if (!isShown()) {
            show();
        }
    }

    public void onPause() {
        if (isShown()) {
            // hide keeps the dialog for a later show, and onResume only refreshes the text; it
            // does not show the dialog again.
            dialog.hide();
        }
    }

    public void onResume() {
        refresh();
    }

    private void refresh() {
        // setText touches the view, so every method that reaches refresh has to run on the
        // activity's UI thread.
        text.setText(info + "\n" + log);
    }

    public interface OnBackListener {
        /** True when the back press was taken. */
        boolean onBack();
    }

    /**
     * What the panel is shown for: type 0 is the app's own panel; extra is shown with it.
     */
    public static class Config {

        public final int type;
        public String extra;

        public Config(int type) {
            this.type = type;
        }

        /** A back press on the app's own panel is kept from the page. */
        public boolean consumesBack() {
            return type == 0;
        }
    }
}
