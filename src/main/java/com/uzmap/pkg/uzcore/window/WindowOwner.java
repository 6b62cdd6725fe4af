/*
 * Extends PageContainer with a single accessor for the owning page's PageConfig.
 */
package com.uzmap.pkg.uzcore.window;

import com.uzmap.pkg.uzcore.layout.PageContainer;
import com.uzmap.pkg.uzcore.page.PageConfig;

/**
 * The page that holds frames and frame groups, and the config they take their defaults from.
 */
public interface WindowOwner extends PageContainer {

    PageConfig getPageConfig();
}
