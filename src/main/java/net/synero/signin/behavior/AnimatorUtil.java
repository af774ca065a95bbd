package net.synero.signin.behavior;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;

/**
 * FloatingActionButton 的缩放显示/隐藏动画
 */
public class AnimatorUtil {
    private static final long DURATION = 300L;
    private static final FastOutSlowInInterpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * 缩小并淡出；结束后的处理（如设为 INVISIBLE）由 listener 完成
     */
    public static void scaleHide(View view, ViewPropertyAnimatorListener listener) {
        ViewCompat.animate(view).scaleX(0f).scaleY(0f).alpha(0f)
                .setDuration(DURATION).setInterpolator(INTERPOLATOR)
                // Always set, also when null, so a listener of an earlier animation is not reused.
                .setListener(listener)
                .start();
    }

    /**
     * 设为可见后放大并淡入
     */
    public static void scaleShow(View view, ViewPropertyAnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        ViewCompat.animate(view).scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(DURATION).setInterpolator(INTERPOLATOR)
                .setListener(listener)
                .start();
    }
}
