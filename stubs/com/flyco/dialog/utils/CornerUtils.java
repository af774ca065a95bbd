// Stand-in for FlycoDialog's CornerUtils (com.flyco.dialog.utils, not served): rounded-corner
// backgrounds.
package com.flyco.dialog.utils;

import android.graphics.drawable.GradientDrawable;

public class CornerUtils {
    /**
     * A rectangle filled with color whose corners are rounded by radius (px).
     */
    public static GradientDrawable cornerDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
