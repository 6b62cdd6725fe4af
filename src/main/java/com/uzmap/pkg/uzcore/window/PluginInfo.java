/*
 * A node in a tree of window names; the constructor leaves children null.
 */
package com.uzmap.pkg.uzcore.window;

import java.util.List;

/**
 * Name of a window and of the pages it holds, as listed to a page.
 */
public class PluginInfo {

    public String name;

    public List<PluginInfo> children;

    public PluginInfo(String name) {
        this.name = name;
    }
}
