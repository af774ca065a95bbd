/*
 * Shows a full-width sheet anchored at the bottom, with a title, a cancel button and a scrolling
 * container that holds an optional content view. The constructor sets the width and builds a
 * slide-up layout animation once. onCreateView then inflates the layout, wires the cancel button
 * and attaches the content and the animation to the container. The cancel button uses
 * clickListener when it is set, and otherwise a listener that closes the sheet.
 */
package net.synero.signin.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BottomBaseDialog;

import net.synero.shzh.signin.R;

/**
 * ActionSheet
 */
public class ActionSheetView extends BottomBaseDialog<ActionSheetView> {


    private LayoutAnimationController layoutAnimation = null;

    private ScrollView contentContainer = null;

    private View contentView = null;

    private String title = null;

    private ViewGroup.LayoutParams containerLayoutParams = null;

    private View.OnClickListener clickListener = null;

    public ActionSheetView(Context context) {
        super(context);
        init();
    }

    /**
     * Each animated child slides up from six times its own height to rest over 350 ms, after a 150
     * ms wait. The layout animation starts each later child 0.12 of that duration (about 42 ms)
     * after the one before it.
     */
    private void init() {
        widthScale(1.0f);

        TranslateAnimation inAnim;

        inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 6f, Animation.RELATIVE_TO_SELF, 0f);
        inAnim.setInterpolator(new DecelerateInterpolator());
        inAnim.setDuration(350);
        inAnim.setStartOffset(150);

        layoutAnimation = new LayoutAnimationController(inAnim, 0.12f);
        layoutAnimation.setInterpolator(new DecelerateInterpolator());
    }


    /**
     * Used only when clickListener is null; it closes the sheet through cancel().
     */
    private View.OnClickListener defaultCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    @Override
    public View onCreateView() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.signin_actionsheet_base_layout, null, false);

        View cancelButton = (View) view.findViewById(R.id.imgCancel);
        if (null != clickListener) cancelButton.setOnClickListener(clickListener);
        else cancelButton.setOnClickListener(defaultCancelListener);

        TextView titleView = (TextView) view.findViewById(R.id.actionsheetTitle);
        titleView.setText(title);

        contentContainer = (ScrollView) view.findViewById(R.id.showContainer);
        // A ScrollView takes one child. contentView must have no parent here, or addView throws
        // IllegalStateException. Without a content view the container stays empty.
        if (null != contentView) contentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer.setLayoutAnimation(layoutAnimation);

        // When set, these params replace the ones the container got from the inflated layout.
        if (null != containerLayoutParams) {
            contentContainer.setLayoutParams(containerLayoutParams);
        }

        return view;
    }


    @Override
    public void onViewCreated(View v) {
        super.onViewCreated(v);

    }

    @Override
    public void setUiBeforShow() {

    }

}
