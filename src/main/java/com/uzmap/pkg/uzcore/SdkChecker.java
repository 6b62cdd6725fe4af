/*
 * Reports an SDK build when the app descriptor equals "sdk".
 */
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzapp.AppConfig;

public final class SdkChecker {

    public static final boolean isSdkBuild() {
        return "sdk".equals(AppConfig.getDescriptor());
    }
}
