/*
 * Reads a frame group's arguments from a module call: preload, and one FrameParams for each entry
 * of the frames array, each sharing the call's JsBridge. The constructor leaves listener and
 * container null.
 */
package com.uzmap.pkg.uzcore.uzmodule.args;

import com.uzmap.pkg.base.view.FramePager;
import com.uzmap.pkg.uzcore.CssLayout;
import com.uzmap.pkg.uzcore.json.JSONContextImpl;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.params.WidgetEvent;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame group (api.openFrameGroup): its frames, the one shown first and how many more are
 * loaded ahead.
 */
public class FrameGroupParams extends WidgetEvent {

    public List<FrameParams> frames;
    public int preload = 1;
    /** Told when the shown frame changes. */
    public FramePager.OnPageChangeListener listener;
    /** Where the group sits in the window; the rect when null. */
    public CssLayout container;

    public FrameGroupParams(UZModuleContext src) {
        super(src);
        // Without JSON arguments, frames stays null and preload stays 1.
        if (getJSONContext() == null) {
            return;
        }
        preload = optInt("preload", 1);
        JSONArray array = optJSONArray("frames");
        // When there are arguments, frames is never null; a missing frames array gives an empty
        // list.
        frames = new ArrayList<FrameParams>();
        for (int i = 0; array != null && i < array.length(); i++) {
            frames.add(new FrameParams(new JSONContextImpl(array.optJSONObject(i)), getJsBridge()));
        }
    }
}
