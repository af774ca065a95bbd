// Stand-in for FlycoDialog's BaseDialog (com.flyco.dialog, not served): an android.app.Dialog that
// shows the view its subclass builds, at a share of the screen width, with optional enter and exit
// animations.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.flyco.animation.BaseAnimatorSet;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    /** The context the dialog was made with; subclasses inflate their views with it. */
    protected Context mContext;
    /** Where the window sits on the screen. */
    protected int gravity = Gravity.CENTER;
    /** Share of the screen width; 0 wraps the content. */
    private float widthScale = 0f;
    private BaseAnimatorSet showAnim;
    private BaseAnimatorSet dismissAnim;
    private View contentView;
    /** Counts shows and releases, so an exit animation that ends late does not dismiss a newer show. */
    private int showCount = 0;
    private boolean exiting = false;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Builds the dialog's content view; called once, when the dialog is first shown. */
    public abstract View onCreateView();

    /** Runs before each show, after the content view is built. */
    public abstract void setUiBeforShow();

    /** Called with the view onCreateView() built, before it is set as the content. */
    public void onViewCreated(View view) {
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /** Width as a share of the screen width (1 = full width). */
    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return self();
    }

    /** Animation played on the content when the dialog shows. */
    public T showAnim(BaseAnimatorSet showAnim) {
        this.showAnim = showAnim;
        return self();
    }

    /** Animation played on the content before the dialog goes away. */
    public T dismissAnim(BaseAnimatorSet dismissAnim) {
        this.dismissAnim = dismissAnim;
        return self();
    }

    /** dp to px with the context's display metrics. */
    public int dp2px(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics()) + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = onCreateView();
        onViewCreated(contentView);
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (widthScale > 0) {
                width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * widthScale);
            }
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(gravity);
        }
        setUiBeforShow();
        if (showAnim != null && contentView != null) {
            showAnim.start(contentView, null);
        }
    }

    @Override
    public void show() {
        // A show during an exit animation keeps the dialog up.
        showCount++;
        exiting = false;
        if (contentView != null) {
            BaseAnimatorSet.reset(contentView);
        }
        super.show();
    }

    /**
     * Plays the exit animation, if one is set, then dismisses. cancel() comes here too.
     */
    @Override
    public void dismiss() {
        if (dismissAnim == null || contentView == null || !isShowing()) {
            super.dismiss();
            return;
        }
        if (exiting) {
            return;
        }
        exiting = true;
        final int shown = showCount;
        dismissAnim.start(contentView, new Runnable() {
            @Override
            public void run() {
                if (exiting && shown == showCount) {
                    exiting = false;
                    BaseDialog.super.dismiss();
                }
            }
        });
    }

    /**
     * Dismisses at once, without the exit animation; for onDestroy of the screen that owns it.
     */
    public void release() {
        showCount++;
        exiting = false;
        if (contentView != null) {
            contentView.animate().cancel();
        }
        super.dismiss();
    }
}
