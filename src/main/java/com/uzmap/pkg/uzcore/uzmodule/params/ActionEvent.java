/*
 * Carries one window action as plain public fields with no logic of its own; whoever builds it
 * fills the fields, and callback is a ValueCallback handed along with the action.
 */
package com.uzmap.pkg.uzcore.uzmodule.params;

import android.webkit.ValueCallback;

/**
 * An action for one window: a script to run in one of its frames, or a named event for its pages.
 */
public class ActionEvent {

    public String name;
    public String action;
    public String params;
    /** Window name; an unknown or missing one means the current window. */
    public String target;
    public String frameName;
    public String script;
    public ValueCallback callback;
}
