package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.uzmodule.args.ModuleArgs;

/**
 * Attributes for a bar of a layout (ModuleArgs of type 114).
 */
public class ModuleParams extends ModuleArgs {

    public ModuleParams(UZModuleContext src) {
        super(src, 114);
    }
}
