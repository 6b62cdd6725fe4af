/*
 * Parses a tab bar's JSON into public fields. Defaults are index 0, preload 1 and scrolling on;
 * there is an optional background colour, one FrameParams per entry in frames, and one title for
 * each frame.
 */
package com.uzmap.pkg.uzcore.widget;

import com.evdavex.common.text.UrlUtil;
import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.json.JSONContextImpl;
import com.uzmap.pkg.uzcore.uzmodule.JSONContext;
import com.uzmap.pkg.uzcore.uzmodule.args.FrameParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab bar: one frame per tab ("frames"), the tab titles ("list", each {"text"}), the tab shown
 * first, and how many frames load ahead.
 */
public class TabBarOptions {

    public List<FrameParams> frames = new ArrayList<FrameParams>();
    public List<String> titles = new ArrayList<String>();
    public int index;
    public int preload;
    public boolean scrollEnabled;
    public String background;

    public TabBarOptions(JSONContext json, JsBridge bridge, String baseUrl) {
        index = json.optInt("index", 0);
        preload = json.optInt("preload", 1);
        scrollEnabled = json.optBoolean("scrollEnabled", true);
        background = json.optString("bgColor", null);
        JSONArray array = json.optJSONArray("frames");
        for (int i = 0; array != null && i < array.length(); i++) {
            FrameParams frame = new FrameParams(new JSONContextImpl(array.optJSONObject(i)), bridge);
            // Made absolute against baseUrl; with no base, or no url, the frame keeps its url as
            // given.
            if (baseUrl != null && frame.url != null) {
                frame.url = UrlUtil.makeAbsolute(baseUrl, frame.url);
            }
            frames.add(frame);
        }
        JSONArray list = json.optJSONArray("list");
        // Titles are counted by frame, not by list: extra list entries are dropped, and a frame
        // with no entry, or whose entry has no text, uses its frame name.
        for (int i = 0; i < frames.size(); i++) {
            JSONObject item = list != null ? list.optJSONObject(i) : null;
            titles.add(item != null ? item.optString("text", frames.get(i).name) : frames.get(i).name);
        }
    }
}
