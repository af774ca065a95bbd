/*
 * Shows a modal dialog with a numeric progress bar at a 0.9 width scale. Neither outside touches
 * nor cancel can close it, so the caller must dismiss it.
 */
package net.synero.fzfp.widget.dialog;

import android.content.Context;
import android.view.View;

import com.flyco.dialog.widget.base.BaseDialog;

import net.synero.fzfp.R;
import net.synero.signin.widget.progressbar.NumberProgressBar;

public class ProgressDialog extends BaseDialog<ProgressDialog> {
    private NumberProgressBar progressBar = null;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override public View onCreateView() {
        widthScale(0.9f);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View inflate = View.inflate(mContext, R.layout.dialog_progress, null);
        progressBar = (NumberProgressBar) inflate.findViewById(R.id.progressBar);
        return inflate;
    }

    @Override public void setUiBeforShow() {

    }

    /**
     * Calls made before onCreateView has inflated the layout are ignored, because progressBar is
     * still null.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
