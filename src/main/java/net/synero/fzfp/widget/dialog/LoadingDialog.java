package net.synero.fzfp.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.flyco.dialog.c.a_2;
import com.flyco.dialog.widget.base.BaseDialog;

import net.synero.fzfp.R;

public class LoadingDialog extends BaseDialog<LoadingDialog> {
    public LoadingDialog(Context context) {
        super(context);
    }

    @Override public View onCreateView() {
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(b, R.layout.dialog_loading, null);
        inflate.findViewById(R.id.dialogContent)
                .setBackgroundDrawable(a_2.a(Color.parseColor("#33000000"), c(5)));
        return inflate;
    }

    @Override public void b() {

    }
}
