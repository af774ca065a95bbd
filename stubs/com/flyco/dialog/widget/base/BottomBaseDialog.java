// Stand-in for FlycoDialog's BottomBaseDialog (com.flyco.dialog, not served): a BaseDialog shown at
// the bottom of the window, full width, sliding up when it shows.
package com.flyco.dialog.widget.base;

import android.content.Context;
import android.view.Gravity;

public abstract class BottomBaseDialog<T extends BottomBaseDialog<T>> extends BaseDialog<T> {

    public BottomBaseDialog(Context context) {
        super(context);
        gravity = Gravity.BOTTOM;
        widthScale(1.0f);
        showAnim(new com.flyco.animation.SlideEnter.SlideBottomEnter());
    }
}
