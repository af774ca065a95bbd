package net.synero.signin.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;

/**
 *  当recyclerView滚动时，控制FloatingActionButton的隐藏/显示
 */
public class ScaleDownShowBehavior extends FloatingActionButton.Behavior {

    /**
     * Set only while the hide animation runs, so repeated downward scroll events do not restart
     * it.
     */
    private boolean animating = false;

    private VisibilityListener visibilityListener;

    /**
     * CoordinatorLayout builds behaviors named in layout XML through this two-argument
     * constructor, so it has to stay even though both arguments are unused.
     */
    public ScaleDownShowBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild,
                                       View target, int nestedScrollAxes) {
        return canStartNestedScroll(coordinatorLayout, child, directTargetChild, target,
                nestedScrollAxes);
    }

    /**
     * This defines which axes this Behavior is interested in observing nested scrolls for
     * @param nestedScrollAxes - int of the ViewCompat.SCROLL_AXIS_X and/or ViewCompat.SCROLL_AXIS_Y axes.
     * @return true if we are interested in nested scroll events of the given axes
     */
    public boolean canStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View
            directTargetChild, View target, int nestedScrollAxes) {
        // Only a purely vertical scroll is accepted; a value carrying both axes returns false.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int
            dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed);
    }

    /**
     * 减下触后滚动时，控制FloatingActionButton缩下显示
     */
    public void handleNestedScroll(CoordinatorLayout coordinatorLayout,
                                   final FloatingActionButton floatingActionButton, View target,
                                   int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Positive dy scrolls toward the end of the list. Unconsumed dy is checked too, so the
        // button still reacts at the end of the list, where nothing is consumed.
        if ((dyConsumed > 0 || dyUnconsumed > 0) && !animating && floatingActionButton.getVisibility() == View.VISIBLE) {
            // 向下滚动
            AnimatorUtil.scaleHide(floatingActionButton, this.animationListener);
            // The listener hears of the change when the animation starts, not when it finishes.
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(false);
            }
        } else if ((dyConsumed < 0 || dyUnconsumed < 0) && floatingActionButton.getVisibility() != View.VISIBLE) {
            // 向上滚动
            AnimatorUtil.scaleShow(floatingActionButton, null);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(true);
            }
        }
    }

    /**
     * Drives the animating flag for hides. The view turns INVISIBLE (not GONE: CoordinatorLayout
     * hands no nested scrolls to GONE children, so it could never show again) only when a hide
     * finishes, so a cancelled hide leaves it VISIBLE and able to hide again.
     */
    private ViewPropertyAnimatorListener animationListener = new ViewPropertyAnimatorListener() {

        @Override
        public void onAnimationStart(View view) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(View view) {
            animating = false;
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(View view) {
            animating = false;
        }
    };

    public interface VisibilityListener {
        /**
         * 显隐事件回调
         * @param visible true则为控件现在为显示状态，否则为隐藏状态
         */
        void onVisibilityChanged(boolean visible);
    }
}
