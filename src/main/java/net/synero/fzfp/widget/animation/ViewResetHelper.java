/*
 * Returns a view to its untransformed state after animation: full opacity, unit scale, no
 * translation or rotation, and the pivot at its measured center. It also clears any leftover
 * interpolator or start delay on the view's property animator.
 */
package net.synero.fzfp.widget.animation;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewResetHelper {
    /**
     * Performs a reset on the given {@link View}'s attributes.
     * @param view The view whose attributes should be reset
     */
    public static void resetView(View view)
    {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);
        // Integer division places the pivot at the center, so a view 101 px tall gets a pivot of
        // 50.
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        ViewCompat.animate(view).setInterpolator(null).setStartDelay(0);
    }
}
