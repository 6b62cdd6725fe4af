/*
 * Reads a dialog or close request's arguments once, in the constructor, into public fields; a call
 * without JSON leaves them null. Afterwards indexOfButton maps a tapped label to the button number
 * the page receives, and toJson hands the raw arguments back.
 */
package com.uzmap.pkg.uzcore.uzmodule.params;

import android.text.InputType;

import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * A page call that answers through its callback: a dialog (api.alert, confirm, prompt) or the
 * close of a widget (api.closeWidget).
 */
public class JsCallback extends UZModuleContext {

    public String name;
    public String title;
    public String message;
    public String[] buttons;
    public String defaultText;
    public String transition;
    /** 1 alert, 2 prompt, other confirm. */
    public int type;
    public int inputType = InputType.TYPE_CLASS_TEXT;
    /** The page asked for the close itself (a null callback is the back key's). */
    public boolean codeClose = true;

    public JsCallback(UZModuleContext src) {
        super(src);
        // Without JSON, buttons stays null and indexOfButton answers 0 for every label.
        if (getJSONContext() == null) {
            return;
        }
        name = optString("id", null);
        title = optString("title", null);
        message = optString("msg", null);
        defaultText = optString("text", null);
        transition = optString("animation", null);
        // A missing or null buttons key gives a single "OK" button.
        buttons = isNull("buttons") ? new String[]{"OK"} : JsonParams.toStringArray(optJSONArray("buttons"));
    }

    /** 1-based position of the button with this label, 0 when none has it. */
    public int indexOfButton(String label) {
        for (int i = 0; buttons != null && i < buttons.length; i++) {
            if (buttons[i].equals(label)) {
                // Labels match exactly: with buttons ["OK","Cancel"], "Cancel" gives 2 and
                // "cancel" gives 0.
                return i + 1;
            }
        }
        return 0;
    }

    /** The call's arguments, never null. */
    public JSONObject toJson() {
        JSONObject json = asJSONObject();
        // A call without arguments yields a new empty object, so callers can add keys without a
        // null check.
        return json != null ? json : new JSONObject();
    }
}
