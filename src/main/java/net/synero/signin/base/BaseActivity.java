package net.synero.signin.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.flyco.dialog.widget.MaterialDialog;
import com.umeng.analytics.b_2;
import com.yanzhenjie.permission.h;
import com.yanzhenjie.permission.i;

import net.synero.shzh.signin.R;
import net.synero.signin.util2.DisplayUtil;

public abstract class BaseActivity extends AppCompatActivity implements Initializer {
    protected Toolbar toolbar = null;

    public void initBundle(Bundle bundle) {

    }

    /**
     * 设置标题栏，点击返回时关闭页面
     */
    private void initToolbar() {
        // The toolbar is optional. Layouts without R.id.toolbar get no action bar and no back
        // handling.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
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
     * RationaleListener supplies the dialog that shows message for this request.
     */
    public void requestPermission(int requestCode,String message,String... permissions){
        com.yanzhenjie.permission.AndPermission.a(this)
                .a(requestCode)
                .a(permissions)
                .a( new RationaleListener(message) )
                .a();
    }

    public class RationaleListener implements i {
        private String message = "";
        public RationaleListener(String message) {
            this.message =message;
        }

        @Override
        public void a(int requestCode, final h request) {
            // The second button closes the dialog and calls request.a(). The first only dismisses
            // it, so request.a() is never called from there.
            final MaterialDialog dialog = new MaterialDialog(BaseActivity.this);
            dialog.b(message)
                    .a(false)
                    .a(getString(R.string.signin_common_cancel),getString(R.string.signin_common_ok))
                    .a(new com.flyco.a.c.a_2())
                    .b(new com.flyco.a.f.a_2());
            dialog.show();
            dialog.a(new com.flyco.dialog.b.a_2() {
                @Override
                public void a() {
                    dialog.dismiss();
                }
            }, new com.flyco.dialog.b.a_2() {
                @Override
                public void a() {
                    dialog.cancel();
                    request.a();
                }
            });
        }
    }

    public void showToast(String toastText) {
        if (BaseActivity.this == null || isFinishing())
            return;
        // The application context is used so the toast does not hold this activity. Nothing is
        // shown once the activity is finishing.
        Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
    }

    public void showMessageDialog(String message) {
        final MaterialDialog dialog = new MaterialDialog(BaseActivity.this);
        dialog.a(1)
                .a(false)
                .b(message)
                .a(new String[]{getString(R.string.signin_common_ok)})
                .a(new com.flyco.a.c.a_2())
                .b(new com.flyco.a.f.a_2());
        dialog.show();
        dialog.a(new com.flyco.dialog.b.a_2() {
            @Override
            public void a() {
                dialog.dismiss();
            }
        });
    }

    protected void showConfirmDialog(String message) {
        final MaterialDialog dialog = new MaterialDialog(BaseActivity.this);
        dialog.a(2)
                .a(false)
                .b(message)
                .a(getString(R.string.signin_common_cancel),getString(R.string.signin_common_ok))
                .a(new com.flyco.a.c.a_2())
                .b(new com.flyco.a.f.a_2());
        dialog.show();
        dialog.a(new com.flyco.dialog.b.a_2() {
            @Override
            public void a() {
                dialog.dismiss();
            }
        }, new com.flyco.dialog.b.a_2() {
            @Override
            public void a() {
                dialog.cancel();
                // Confirming exits the whole app through DisplayUtil.exitApp, not just this
                // screen.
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
        // Runs with this activity before super.onDestroy() tears it down.
        com.zhy.http.okhttp.OkHttpUtils.a().a(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // b_2.a here pairs with b_2.b in onResume. Keep both so every resume has a matching pause.
        b_2.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        b_2.b(this);
    }
}
