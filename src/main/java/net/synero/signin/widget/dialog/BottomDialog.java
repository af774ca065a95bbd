/*
 * Shows a full-width dialog anchored at the bottom, with a title, a cancel button, a confirm
 * button and a frame that holds an optional content view. onCreateView inflates the layout, gives
 * both buttons one shared listener, sets the title and adds the content. The custom clickListener
 * takes priority, and otherwise defaultListener closes the dialog for either button.
 */
package net.synero.signin.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BottomBaseDialog;

import net.synero.shzh.signin.R;

public class BottomDialog extends BottomBaseDialog<BottomDialog> {


    private FrameLayout contentContainer = null;

    private View contentView = null;

    private String title = null;

    private ViewGroup.LayoutParams containerLayoutParams = null;

    private View.OnClickListener clickListener = null;

    private TextView titleView = null;

    public BottomDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        widthScale(1.0f);

    }

    /**
     * With no custom listener, both buttons route here and either id simply cancels the dialog.
     * Taps on any other view id do nothing.
     */
    private View.OnClickListener defaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.imgCancel) {
                cancel();
            }
            if (id == R.id.imgSure) {
                cancel();
            }
        }
    };

    @Override
    public View onCreateView() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.signin_actionsheet_base_layout_sure, null, false);
        View cancelButton = (View) view.findViewById(R.id.imgCancel);
        View sureButton = (View) view.findViewById(R.id.imgSure);


        // A custom listener receives taps from both buttons and must tell them apart by view id.
        if (null != clickListener) {
            cancelButton.setOnClickListener(clickListener);
            sureButton.setOnClickListener(clickListener);
        } else {
            cancelButton.setOnClickListener(defaultListener);
            sureButton.setOnClickListener(defaultListener);
        }
        titleView = (TextView) view.findViewById(R.id.actionsheetTitle);
        titleView.setText(title);

        contentContainer = (FrameLayout) view.findViewById(R.id.showContainer);
        // Content fills the width and wraps its height. contentView must not already have a
        // parent. Without a content view the container stays empty.
        if (null != contentView) contentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // When set, these params replace the ones the frame got from the inflated layout.
        if (null != containerLayoutParams) {
            contentContainer.setLayoutParams(containerLayoutParams);
        }

        return view;
    }


    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

    }

    @Override
    public void setUiBeforShow() {

    }

}
