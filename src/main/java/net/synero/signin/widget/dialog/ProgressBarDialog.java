/*
 * Shows a dialog at 90% of the screen width with a numbered progress bar, a message and a file
 * name. onCreateView looks up the three views. The setters below then update them while some
 * longer task reports its progress.
 */
package net.synero.signin.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;

import net.synero.shzh.signin.R;
import net.synero.signin.widget.progressbar.NumberProgressBar;

public class ProgressBarDialog extends BaseDialog<ProgressBarDialog> {

    private NumberProgressBar progressBar = null;

    private TextView messageView = null;
    private TextView  fileNameView;

    public ProgressBarDialog(Context context) {
        super(context);

    }


    @Override
    public View onCreateView() {

        // Neither the back key nor a tap outside can close this dialog, so the code that opened it
        // must dismiss it.
        widthScale(0.9f);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    	
    	View view = View.inflate(mContext, R.layout.signin_progessbar_dialog, null);
    	

    	progressBar = (NumberProgressBar) view.findViewById(R.id.progressBar);
        messageView = (TextView) view.findViewById(R.id.tvMsg);
        fileNameView= (TextView) view.findViewById(R.id.tvFileName);
    	
    	return view;
    }

    @Override
    public void setUiBeforShow() {

    }

    /**
     * These setters need onCreateView() to have run first. Before that the views are null and they throw
     * NullPointerException.
     */
    public void setMessage(String message) {
    	messageView.setText(message);
    }

    public void setProgress(int value) {
        progressBar.setProgress(value);
    }
    public void setFileName(String message) {
        fileNameView.setText(message);
    }

}
