/*
 * Looks up drawable resource IDs by name and loads them through the Context, using the API 21
 * getDrawable call when it is available. The splash background gives null for an invalid ID, while
 * the refresh arrow falls back to a built-in default.
 */
package com.uzmap.pkg.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.evdavex.core.widget.DefaultDrawables;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

public final class ResDrawables {

    public static int getSplashBgId() {
        return UZResourcesIDFinder.getResDrawableID("uz_splash_bg");
    }

    public static int getIconId() {
        return UZResourcesIDFinder.getResDrawableID("uz_icon");
    }

    public static Drawable getSplashDrawable(Context context) {
        int id = getSplashBgId();
        if (isValidResId(id)) {
            return loadDrawable(context, id);
        }
        return null;
    }

    public static int getRefreshArrowId() {
        return UZResourcesIDFinder.getResDrawableID("uz_pull_down_refresh_arrow");
    }

    public static Drawable getRefreshArrowDrawable(Context context) {
        int id = getRefreshArrowId();
        if (isValidResId(id)) {
            return loadDrawable(context, id);
        }
        return DefaultDrawables.refreshArrow();
    }

    /**
     * Rejects -1 and any ID whose top byte or next byte is zero. For example, 0x7F020001 passes
     * because 0x7F and 0x02 are both nonzero.
     */
    public static boolean isValidResId(int id) {
        return id != -1 && (0xFF000000 & id) != 0 && (0xFF0000 & id) != 0;
    }

    public static Drawable loadDrawable(Context ctx, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ctx.getDrawable(resId);
        } else {
            return ctx.getResources().getDrawable(resId);
        }
    }
}
