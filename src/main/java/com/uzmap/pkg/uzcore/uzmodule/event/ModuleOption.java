/*
 * Holds only the option's name; an instance carries no on or off state itself.
 */
package com.uzmap.pkg.uzcore.uzmodule.event;

/**
 * A per-page option a module can switch on or off on the page web view.
 */
public class ModuleOption {

    public final String name;

    public ModuleOption(String name) {
        this.name = name;
    }
}
