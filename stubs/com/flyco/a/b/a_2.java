// Stand-in for a FlycoDialog exit animation (com.flyco.animation, not served): fade out.
package com.flyco.a.b;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.flyco.a.BaseAnimatorSet;

public class a_2 extends BaseAnimatorSet {
    @Override
    protected void setupAnimation(View view, ViewPropertyAnimator animator) {
        view.setAlpha(1f);
        animator.alpha(0f);
    }
}
