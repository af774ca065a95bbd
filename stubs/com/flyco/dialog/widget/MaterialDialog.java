// Stand-in for FlycoDialog's MaterialDialog (com.flyco.dialog, not served): an alert with an
// optional title, a message and one to three buttons, each with its own click listener.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;

/**
 * Builds a vertical panel once in onCreateView, with a bold title, the message and a right-aligned
 * button row, then refills the texts and rebuilds one to three buttons in setUiBeforShow before
 * each show. A button without a text of its own takes a default text. Its listener is looked up at
 * click time, so listeners set after the dialog is built still apply. A button whose listener slot
 * is missing or null dismisses the dialog.
 */
public class MaterialDialog extends BaseDialog<MaterialDialog> {
    private String title = "温馨提示";
    private boolean titleShown = true;
    private String content = "";
    private int buttonCount = 2;
    private String[] buttonTexts = new String[0];
    private com.flyco.dialog.listener.OnBtnClickL[] listeners = new com.flyco.dialog.listener.OnBtnClickL[0];

    private TextView titleView;
    private TextView contentView;
    private LinearLayout buttonBar;

    public MaterialDialog(Context context) {
        super(context);
        widthScale(0.85f);
    }

    /** The message. */
    public MaterialDialog content(String content) {
        this.content = content;
        return this;
    }

    /** Whether the title shows. */
    public MaterialDialog isTitleShow(boolean titleShown) {
        this.titleShown = titleShown;
        return this;
    }

    /** The title. */
    public MaterialDialog title(String title) {
        this.title = title;
        return this;
    }

    /** Button texts, in button order. */
    public MaterialDialog btnText(String... texts) {
        this.buttonTexts = texts;
        return this;
    }

    /** How many buttons (1 to 3). */
    public MaterialDialog btnNum(int count) {
        this.buttonCount = Math.max(1, Math.min(3, count));
        return this;
    }

    /** Click listeners, in button order. A button without one dismisses the dialog. */
    public void setOnBtnClickL(com.flyco.dialog.listener.OnBtnClickL... listeners) {
        this.listeners = listeners;
    }

    @Override
    public View onCreateView() {
        int pad = dp2px(20);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundDrawable(com.flyco.dialog.utils.CornerUtils.cornerDrawable(Color.WHITE, dp2px(5)));

        titleView = new TextView(mContext);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(pad, pad, pad, 0);
        root.addView(titleView);

        contentView = new TextView(mContext);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setPadding(pad, pad, pad, pad);
        root.addView(contentView);

        buttonBar = new LinearLayout(mContext);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.END);
        buttonBar.setPadding(dp2px(8), 0, dp2px(8), dp2px(8));
        root.addView(buttonBar);
        return root;
    }

    /** Fills in title, message and buttons before each show (a reused dialog may have new texts). */
    @Override
    public void setUiBeforShow() {
        titleView.setText(title);
        titleView.setVisibility(titleShown ? View.VISIBLE : View.GONE);
        contentView.setText(content);

        buttonBar.removeAllViews();
        String[] defaults = buttonCount == 1 ? new String[]{"确定"} : new String[]{"取消", "确定", "继续"};
        for (int i = 0; i < buttonCount; i++) {
            String text = i < buttonTexts.length ? buttonTexts[i] : defaults[Math.min(i, defaults.length - 1)];
            TextView button = new TextView(mContext);
            button.setText(text);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            button.setTextColor(Color.parseColor("#3F51B5"));
            button.setGravity(Gravity.CENTER);
            button.setPadding(dp2px(16), dp2px(10), dp2px(16), dp2px(10));
            button.setClickable(true);
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up on click: callers set listeners after show().
                    if (index < listeners.length && listeners[index] != null) {
                        listeners[index].onBtnClick();
                    } else {
                        dismiss();
                    }
                }
            });
            buttonBar.addView(button);
        }
    }
}
