// Stand-in for FlycoDialog's ActionSheetDialog (com.flyco.dialog, not served): a list of choices
// shown at the bottom of the window, with an optional title and a cancel button.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.base.BottomBaseDialog;

public class ActionSheetDialog extends BottomBaseDialog<ActionSheetDialog> {
    private final String[] items;
    /**
     * No setter changes the title in this stub, so it always shows this text, while the library's
     * dialog has title(String) to change it.
     */
    private String title = "提示";
    private boolean titleShown = true;
    private OnOperItemClickL itemListener;
    private TextView titleView;

    /**
     * @param items      the choices, top to bottom
     * @param animateView a view the original animates behind the sheet; not used here (may be null)
     */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        this.items = items == null ? new String[0] : items;
    }

    /** Whether the title shows. */
    public ActionSheetDialog isTitleShow(boolean titleShown) {
        this.titleShown = titleShown;
        return this;
    }

    /** Called with the clicked item's position. Without one, a click dismisses. */
    public ActionSheetDialog setOnOperItemClickL(OnOperItemClickL itemListener) {
        this.itemListener = itemListener;
        return this;
    }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp2px(8), 0, dp2px(8), dp2px(8));

        LinearLayout sheet = new LinearLayout(mContext);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundDrawable(com.flyco.dialog.utils.CornerUtils.cornerDrawable(Color.WHITE, dp2px(5)));
        titleView = new TextView(mContext);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.GRAY);
        titleView.setPadding(0, dp2px(10), 0, dp2px(10));
        sheet.addView(titleView);

        ListView list = new ListView(mContext);
        list.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemListener != null) {
                    itemListener.onOperItemClick(parent, view, position, id);
                } else {
                    dismiss();
                }
            }
        });
        sheet.addView(list);
        root.addView(sheet);

        TextView cancel = new TextView(mContext);
        cancel.setText("取消");
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        cancel.setTextColor(Color.parseColor("#3F51B5"));
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, dp2px(12), 0, dp2px(12));
        cancel.setBackgroundDrawable(com.flyco.dialog.utils.CornerUtils.cornerDrawable(Color.WHITE, dp2px(5)));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp2px(8);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        root.addView(cancel, lp);
        return root;
    }

    @Override
    public void setUiBeforShow() {
        titleView.setText(title);
        titleView.setVisibility(titleShown ? View.VISIBLE : View.GONE);
    }
}
