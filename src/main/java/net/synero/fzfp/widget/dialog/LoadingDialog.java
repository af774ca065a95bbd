/*
 * Shows a loading view in a dialog whose content sits on a translucent black background with 5 dp
 * rounded corners. Touches outside the dialog do not dismiss it.
 */
package net.synero.fzfp.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;

import net.synero.fzfp.R;

public class LoadingDialog extends BaseDialog<LoadingDialog> {
    public LoadingDialog(Context context) {
        super(context);
    }

    @Override public View onCreateView() {
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_loading, null);
        inflate.findViewById(R.id.dialogContent)
                .setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#33000000"), dp2px(5)));
        return inflate;
    }

    /**
     * Nothing needs adjusting before display, since onCreateView sets up the whole view.
     */
    @Override public void setUiBeforShow() {

    }
}
