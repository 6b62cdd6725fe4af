/*
 * Builds on a module call context and adds an int type that says which attribute set it carries.
 */
package com.uzmap.pkg.uzcore.uzmodule.args;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Attributes a page sets on its layout; type says which (113 layout, 114 tab bar, 115 tab index,
 * 117 nav bar).
 */
public class ModuleArgs extends UZModuleContext {

    public int type;

    public ModuleArgs(UZModuleContext src, int type) {
        super(src);
        this.type = type;
    }
}
