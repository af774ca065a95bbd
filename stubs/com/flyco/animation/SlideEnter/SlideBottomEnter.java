// Stand-in for FlycoDialog's SlideBottomEnter (com.flyco.animation.SlideEnter, not served): an
// enter animation that slides up from the bottom of the screen.
package com.flyco.animation.SlideEnter;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import com.flyco.animation.BaseAnimatorSet;

public class SlideBottomEnter extends BaseAnimatorSet {
    @Override
    protected void setupAnimation(View view, ViewPropertyAnimator animator) {
        // The view may not be measured yet, so the screen height is the distance.
        view.setTranslationY(view.getResources().getDisplayMetrics().heightPixels);
        animator.translationY(0f).setInterpolator(new DecelerateInterpolator());
    }
}
