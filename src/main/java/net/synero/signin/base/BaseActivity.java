/*
 * Base for the app's activities: onCreate runs the Initializer hooks in a fixed order and attaches
 * a toolbar that closes the screen when the layout has one. It offers a toast helper and two
 * dialog helpers, and it requests runtime permissions through AndPermission with a dialog that
 * explains the request. On destroy it cancels OkHttpUtils requests tagged with the activity, and
 * each resume and pause is reported to MobclickAgent.
 */
package net.synero.signin.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.flyco.dialog.widget.MaterialDialog;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Rationale;

import net.synero.shzh.signin.R;
import net.synero.signin.util2.DisplayUtil;

public abstract class BaseActivity extends AppCompatActivity implements Initializer {
    protected Toolbar toolbar = null;

    /**
     * No-op by default; a subclass overrides it to read saved state before initView builds the
     * screen.
     */
    public void initBundle(Bundle bundle) {

    }

    /**
     * 设置标题栏，点击返回时关闭页面
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without R.id.toolbar leave the field null and get no back handling, so
        // subclasses must check it before use.
        if(toolbar!=null){
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Hands the permissions and requestCode to AndPermission; when the library decides an
     * explanation is needed, it calls the RationaleListener built here, which shows message.
     */
    public void requestPermission(int requestCode,String message,String... permissions){
        com.yanzhenjie.permission.AndPermission.with(this)
                .requestCode(requestCode)
                .permission(permissions)
                .rationale( new RationaleListener(message) )
                .send();
    }

    /**
     * An inner rather than static class, so it can build its dialog on BaseActivity.this and read
     * string resources.
     */
    public class RationaleListener implements com.yanzhenjie.permission.RationaleListener {
        private String message = "";
        public RationaleListener(String message) {
            this.message =message;
        }

        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale request) {
            // The second button closes the dialog and calls request.resume(). The first only dismisses
            // it, so request.resume() is never called from there.
            final MaterialDialog dialog = new MaterialDialog(BaseActivity.this);
            // Cancel is the first button text and OK the second, matching the order of the two
            // click listeners set below.
            dialog.content(message)
                    .isTitleShow(false)
                    .btnText(getString(R.string.signin_common_cancel),getString(R.string.signin_common_ok))
                    .showAnim(new com.flyco.animation.BounceEnter.BounceEnter())
                    .dismissAnim(new com.flyco.animation.ZoomExit.ZoomOutExit());
            dialog.show();
            dialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    dialog.dismiss();
                }
            }, new com.flyco.dialog.listener.OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    dialog.cancel();
                    request.resume();
                }
            });
        }
    }

    public void showToast(String toastText) {
        // Drops the toast once the activity is finishing; the application context is passed, so
        // the toast holds no reference to this activity.
        if (BaseActivity.this == null || isFinishing())
            return;
        Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
    }

    public void showMessageDialog(String message) {
        // A one-button dialog whose only action is to dismiss itself.
        final MaterialDialog dialog = new MaterialDialog(BaseActivity.this);
        dialog.btnNum(1)
                .isTitleShow(false)
                .content(message)
                .btnText(new String[]{getString(R.string.signin_common_ok)})
                .showAnim(new com.flyco.animation.BounceEnter.BounceEnter())
                .dismissAnim(new com.flyco.animation.ZoomExit.ZoomOutExit());
        dialog.show();
        dialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        });
    }

    protected void showConfirmDialog(String message) {
        // Despite its general name, the second (OK) button closes the dialog and passes this
        // activity to DisplayUtil.exitApp, while the first button only dismisses it.
        final MaterialDialog dialog = new MaterialDialog(BaseActivity.this);
        dialog.btnNum(2)
                .isTitleShow(false)
                .content(message)
                .btnText(getString(R.string.signin_common_cancel),getString(R.string.signin_common_ok))
                .showAnim(new com.flyco.animation.BounceEnter.BounceEnter())
                .dismissAnim(new com.flyco.animation.ZoomExit.ZoomOutExit());
        dialog.show();
        dialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        }, new com.flyco.dialog.listener.OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.cancel();
                DisplayUtil.exitApp(BaseActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView must set the layout before initToolbar looks up R.id.toolbar, and
        // listeners are attached before initData runs. initBundle receives savedInstanceState, not
        // the intent extras.
        initBundle(savedInstanceState);
        initView();
        initToolbar();
        initListener();
        initData(savedInstanceState);


    }

    @Override
    protected void onDestroy() {
        // Cancels in-flight OkHttpUtils requests whose tag is this activity, before
        // super.onDestroy; requests with any other tag are not touched.
        com.zhy.http.okhttp.OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent.onPause pairs with onResume below. Keep both so every resume has a matching pause.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
