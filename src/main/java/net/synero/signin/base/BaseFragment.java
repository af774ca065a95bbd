/*
 * Base for the app's fragments: it sends startActivityForResult up to a parent fragment when
 * nested, shows a reused alert dialog and guarded toasts, and on destroy cancels OkHttpUtils
 * requests tagged with the fragment and releases its dialogs. Page views are reported to
 * MobclickAgent under the subclass's class name.
 */
package net.synero.signin.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.flyco.dialog.widget.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A nested fragment forwards the call, so the parent starts the activity and the parent's
        // onActivityResult receives the result; when the parent is also a BaseFragment, the call
        // keeps climbing to the top-level fragment.
        Fragment fParent = getParentFragment();
        if (fParent != null) {
            fParent.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    private MaterialDialog alertDialog = null;
    private MaterialDialog confirmDialog = null;
    private MaterialDialog progressDialog = null;

    public void showAlertDialog(String message) {
        // Returns early when the fragment is detached (no activity) or its activity is finishing,
        // since a dialog needs a live activity.
        if (BaseFragment.this == null || getActivity() == null || getActivity().isFinishing())
            return;
        // Created once and reused; each call reapplies the content, button and animations before
        // showing the dialog.
        if (alertDialog == null) {
            alertDialog = new MaterialDialog(getActivity());
        }
        alertDialog.isTitleShow(false)
                .content(message)
                .btnNum(1)
                .btnText(new String[]{"确定"})
                .title("提示")
                .showAnim(new com.flyco.animation.SlideEnter.SlideBottomEnter())
                .dismissAnim(new com.flyco.animation.ZoomExit.ZoomOutExit());
        alertDialog.show();
        alertDialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL() {
            @Override
            public void onBtnClick() {
                alertDialog.dismiss();
            }
        });
    }

    public void showToast(String toastText) {
        if (BaseFragment.this == null || getActivity() == null || getActivity().isFinishing())
            return;
        // Uses the same guard as showAlertDialog, so no toast is shown from a detached fragment.
        Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // release() runs only for dialogs that were created.
        com.zhy.http.okhttp.OkHttpUtils.getInstance().cancelTag(this);
        if (alertDialog != null) {
            alertDialog.release();
        }
        if (confirmDialog != null) {
            confirmDialog.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the class name, so each subclass is tracked separately. onPageEnd here pairs with
        // onPageStart in onResume.
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }
}
