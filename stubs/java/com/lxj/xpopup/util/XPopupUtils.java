// Library replacement for XPopup (com.lxj.xpopup), not the library itself: drawable helper.
package com.lxj.xpopup.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class XPopupUtils {
    /** A solid shape of the color with the corner radii top-left, top-right, bottom-right, bottom-left. */
    public static Drawable createDrawable(int color, float tl, float tr, float br, float bl) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        return d;
    }
}
