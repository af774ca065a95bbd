/*
 * Shows a message on a rounded, translucent black panel with 5 dp corners. A tap outside the panel
 * does not close it.
 */
package net.synero.signin.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;

import net.synero.shzh.signin.R;

public class LoadingDialog extends BaseDialog<LoadingDialog> {
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);

    }


    @Override
    public View onCreateView() {
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.signin_dialog_loading, null);
        messageView = (TextView) inflate.findViewById(R.id.tvText);
        inflate.findViewById(R.id.dialogContent).setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#33000000"), dp2px(5.0f)));
        return inflate;
    }

    @Override
    public void setUiBeforShow() {

    }

    /**
     * Calls made before onCreateView has run are ignored, because messageView is still null then.
     */
    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }


}
