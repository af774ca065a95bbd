// Stand-in for FlycoDialog's FadeExit (com.flyco.animation.FadeExit, not served): fade out.
package com.flyco.animation.FadeExit;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.flyco.animation.BaseAnimatorSet;

public class FadeExit extends BaseAnimatorSet {
    @Override
    protected void setupAnimation(View view, ViewPropertyAnimator animator) {
        view.setAlpha(1f);
        animator.alpha(0f);
    }
}
