/*
 * Builds background drawables from image URIs or color strings, falling back to blank solid
 * drawables. Images are requested at screen size with caching off and wrapped in top-gravity image
 * drawables. Colors become solid drawables, and a color that parses to zero becomes a blank one.
 */
package com.uzmap.pkg.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;

import com.evdavex.core.color.Colors;
import com.evdavex.core.image.BitmapUtil;
import com.evdavex.core.image.ImageDrawable;
import com.evdavex.core.image.ImageLoader;
import com.evdavex.core.image.ImageRequest;
import com.evdavex.core.image.ImageResult;
import com.evdavex.core.util.StringUtil;
import com.uzmap.pkg.base.os.BuildInfo;
import com.uzmap.pkg.uzcore.SuperWebview;
import com.uzmap.pkg.uzcore.ScreenInfo;

public final class DrawableLoader {

    public static int getDefaultColor() {
        return Colors.defaultColor;
    }

    public static boolean isDefaultColor(final int color) {
        return color == Colors.defaultColor;
    }

    public static Drawable createBlankDrawable(final boolean opaque) {
        return SolidDrawable.create(opaque);
    }

    public static Drawable fromColor(final int color) {
        return new SolidDrawable(color);
    }

    /**
     * An empty or null uri gives a non-opaque blank drawable. The Resources handed to the image
     * drawable is null unless getResources is true.
     */
    public static Drawable loadDrawable(String uri, boolean getResources) {
        Drawable result = null;
        if (!StringUtil.isEmpty(uri)) {
            int bw = ScreenInfo.getInstance().widthPixels;
            int bh = ScreenInfo.getInstance().heightPixels;
            // In portrait the two dimensions are swapped so the width holds the larger value: a
            // 1080x1920 screen asks for 1920x1080. In landscape the reported values are used as
            // they are.
            if (ScreenInfo.isPortrait()) {
                int w = bw;
                int h = bh;
                bw = Math.max(w, h);
                bh = Math.min(w, h);
            }
            ImageRequest req = ImageRequest.create(uri);
            req.width = bw;
            req.height = bh;
            req.cacheable = false;
            ImageResult res = ImageLoader.load(req);
            if (res != null) {
                Resources resource = getResources ? SuperWebview.getInstance().getContext().getResources()
                        : null;
                if (res.hasBitmap()) {
                    result = new ImageDrawable(resource, res.getBitmap());
                }
                // When the result has both a bitmap and data, the drawable decoded from the data
                // replaces the bitmap drawable set just above.
                if (res.hasData()) {
                    result = new ImageDrawable(resource, BitmapUtil.decode(res.getData()));
                }
                ((ImageDrawable) result).setGravity(Gravity.TOP);
            } else if (BuildInfo.sdkInt >= Build.VERSION_CODES.N) {
                // 加载失败时，仅在 API 24 及以上返回空白背景
                result = createBlankDrawable(false);
            }
        } else {
            result = createBlankDrawable(false);
        }
        return result;
    }

    /**
     * A non-empty string that is not a color gives null. An empty string gives a non-opaque blank,
     * and a color that parses to 0 gives a blank that is opaque only when isWindow is true.
     */
    public static Drawable parseDrawable(String color, boolean isWindow) {
        Drawable result = null;
        if (!StringUtil.isEmpty(color)) {
            if (StringUtil.isColor(color)) {
                int c = StringUtil.parseColor(color);
                result = (c == 0x00) ? createBlankDrawable(isWindow) : new SolidDrawable(c);
            }
        } else {
            result = createBlankDrawable(false);
        }
        return result;
    }

}
