/*
 * Base class for the app's screens. onCreate first reads a JSON module configuration from the
 * launching Intent. It then runs the ActivityInitializer callbacks so subclasses set up data,
 * views and page in a fixed order, and the toolbar is wired between data and views. The class also
 * wraps runtime permission requests in a rationale dialog, offers toast, info, settings and update
 * dialogs, and reads title colours from a stored module JSON. Each dialog method keeps its latest
 * dialog in a field so onDestroy can release it, and onDestroy also cancels network requests
 * tagged with this activity.
 */
package net.synero.fzfp.base;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.flyco.dialog.widget.MaterialDialog;
import com.yanzhenjie.permission.Rationale;

import java.io.File;

import net.synero.fzfp.R;
import net.synero.fzfp.util.AppStorage;
import net.synero.fzfp.util.AppUtils;
import net.synero.fzfp.util.FileUtils;
import net.synero.fzfp.util.PreferenceUtils;

import org.json.JSONObject;

/**
 * BaseActivity,Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityInitializer {

    /**
     * 权限不足对话框提醒
     */
    private MaterialDialog permissionDialog;

    /**
     * 消息提示对话框
     */
    private MaterialDialog infoDialog;

    /**
     * 设置对话框
     */
    private MaterialDialog settingsDialog;

    /**
     * 模块配置信息
     */
    protected JSONObject moduleConfig;

    /**
     * toolbar
     */
    protected Toolbar toolbar = null;

    /**
     * 更新提示对话框
     */
    private MaterialDialog updateDialog;

    /**
     * 下载地址
     */
    private String downloadUrl;

    /**
     * findViewById only finds the toolbar if a content view is already set, either in initData or
     * before super.onCreate. Layouts without R.id.toolbar leave the field null and skip action bar
     * setup, so subclasses must check for null.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * The permission library calls this when it decides the user should be told why a permission
     * is needed; message is the text given to requestPermissions.
     */
    public class RationaleListener implements com.yanzhenjie.permission.RationaleListener {

        private String message = "";

        public RationaleListener(String message) {
            this.message = message;
        }

        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // Every rationale builds a new dialog and replaces permissionDialog, so onDestroy
            // releases only the most recent one.
            permissionDialog = new MaterialDialog(BaseActivity.this);
            permissionDialog.content(message)
                    .isTitleShow(false)
                    .btnText(getString(R.string.common_cancel), getString(R.string.common_ok))
                    .showAnim(new com.flyco.animation.BounceEnter.BounceEnter()).dismissAnim(new com.flyco.animation.ZoomExit.ZoomOutExit()).show();
            // The left button only dismisses and never resumes the request; the right button
            // closes the dialog before resuming.
            permissionDialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            permissionDialog.dismiss();
                        }
                    }, new com.flyco.dialog.listener.OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            permissionDialog.cancel();
                            rationale.resume();// 继续权限请求。
                        }
                    }
            );
        }
    }


    /**
     * 下载更新
     */
    protected void downloadUpdate() {
        // Needs showUpdateDialog to have stored downloadUrl first. The system DownloadManager does
        // the transfer, so it continues after this activity closes and shows progress as a
        // notification.
        Toast.makeText(this, "已经开始下载，可在下拉通知栏中查看！", Toast.LENGTH_SHORT).show();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(true);
        request.setTitle(getString(R.string.app_name));
        request.setDescription(FileUtils.getFileName(downloadUrl));
        request
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationUri(Uri.fromFile(new File(AppStorage.getStorageDir(this), FileUtils.getFileName(downloadUrl))));
        request.setVisibleInDownloadsUi(true);
        // The MIME type comes only from the URL's extension; an extension MimeTypeMap does not
        // know gives null.
        String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
        request.setMimeType(mimeString);
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
    }

    /**
     * 请求权限,运行时权限申请
     *
     * @param requestCode 请求码
     * @param message     提示信息
     * @param permissions 权限
     */
    public void requestPermissions(final int requestCode, String message, String... permissions) {
        // The result comes back through the activity's onRequestPermissionsResult tagged with
        // requestCode, so the code is what tells a subclass which action a grant should start.
        com.yanzhenjie.permission.AndPermission
                .with(BaseActivity.this)
                .requestCode(requestCode)
                .permission(permissions)
                .rationale(new RationaleListener(message))
                .send();
    }

    /**
     * 解析模版参数
     *
     * @param savedInstanceState 保存的状态
     */
    public void parseModuleConfig(Bundle savedInstanceState) {
        // A missing or malformed MODULECONFIG extra throws and is caught here, so after this call
        // moduleConfig is never null, only possibly empty.
        try {
            moduleConfig = new JSONObject(getIntent().getStringExtra("MODULECONFIG"));
        } catch (Exception e) {
            moduleConfig = new JSONObject();
        }
    }

    /**
     * 打开activity
     *
     * @param cls 目标activity
     */
    public void openActivity(Class<? extends Activity> cls) {
        // The Intent is plain and has no extras, so a target that extends this class gets no
        // MODULECONFIG and ends up with an empty moduleConfig.
        startActivity(new Intent(BaseActivity.this, cls));
    }

    /**
     * 显示吐司
     *
     * @param text 提示的内容
     */
    public void showToast(String text) {
        // Only isFinishing can stop the toast here. The application context ties the toast to the
        // app rather than to this activity's window.
        if (this != null && !isFinishing()) {
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 显示更新提示对话框
     *
     * @param updateMessage 更新信息
     * @param url           下载地址
     */
    public void showUpdateDialog(String updateMessage, String url) {
        // Stores the URL for downloadUpdate. OK does not download directly; it asks for storage
        // permission under request code 10, and the grant handler decides what runs next.
        downloadUrl = url;
        updateDialog = new MaterialDialog(BaseActivity.this);
        updateDialog.content(updateMessage)
                .isTitleShow(false)
                .btnText(getString(R.string.common_cancel), getString(R.string.common_ok))
                .showAnim(new com.flyco.animation.BounceEnter.BounceEnter()).dismissAnim(new com.flyco.animation.ZoomExit.ZoomOutExit());
        updateDialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        updateDialog.cancel();
                    }
                }, new com.flyco.dialog.listener.OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        updateDialog.cancel();
                        requestPermissions(10, getString(R.string.setting_update_tips), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
        );
        updateDialog.show();
    }

    /**
     * 获取系统标题栏的背景色
     *
     * @return 色值
     */
    protected int getTitleBackgroundColor() {
        // Falls back to white whenever any step fails: MODULES_ALL text that is not JSON, a
        // missing APPEXT object (optJSONObject returns null, so the next call throws), or a colour
        // string that Color.parseColor rejects.
        int color = Color.WHITE;
        try {
            JSONObject apps = new JSONObject(PreferenceUtils.getPreference(this, "MODULES_ALL", "").toString());
            String titleBackgroundColor = apps.optJSONObject("APPEXT").optString("TitleBackgroundColor");
            color = Color.parseColor(titleBackgroundColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }


    /**
     * 提示框
     *
     * @param message 消息内容
     */
    public void showInfoDialog(String message) {
        infoDialog = new MaterialDialog(BaseActivity.this);
        infoDialog.btnNum(1)
                .isTitleShow(false)
                .content(message)
                .btnText(new String[]{getString(R.string.common_ok)})
                .showAnim(new com.flyco.animation.BounceEnter.BounceEnter()).dismissAnim(new com.flyco.animation.ZoomExit.ZoomOutExit()).show();
        // One listener for the single button set by btnNum(1); the button only dismisses.
        infoDialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL[]{new com.flyco.dialog.listener.OnBtnClickL() {
            @Override
            public void onBtnClick() {
                infoDialog.dismiss();
            }
        }});
    }

    /**
     * 获取标题栏的字体颜色
     *
     * @return 色值
     */
    protected int getToolbarTitleColor() {
        // Uses the same lookup and white fallback as getTitleBackgroundColor but reads
        // APPEXT.TitleColor; both parse the whole MODULES_ALL preference on every call.
        int color = Color.WHITE;
        try {
            JSONObject apps = new JSONObject(PreferenceUtils.getPreference(this, "MODULES_ALL", "").toString());
            String titleColor = apps.optJSONObject("APPEXT").optString("TitleColor");
            color = Color.parseColor(titleColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * 显示设置权限窗口
     *
     * @param message 提示信息
     */
    protected void showSettingsDialog(String message) {
        // OK closes the dialog and opens this app's settings page through AppUtils, where the user
        // can grant permissions by hand; cancel only dismisses.
        settingsDialog = new MaterialDialog(this);
        settingsDialog.btnNum(2)
                .isTitleShow(false)
                .content(message)
                .btnText(getString(R.string.common_cancel),
                        getString(R.string.common_ok)).showAnim(new com.flyco.animation.BounceEnter.BounceEnter()).dismissAnim(new com.flyco.animation.ZoomExit.ZoomOutExit())
                .show();
        settingsDialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL() { // left btn click listener
                    @Override
                    public void onBtnClick() {
                        settingsDialog.dismiss();
                    }
                },
                new com.flyco.dialog.listener.OnBtnClickL() { // right btn click listener
                    @Override
                    public void onBtnClick() {
                        settingsDialog.cancel();
                        AppUtils.openAppSettings(BaseActivity.this);
                    }

                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The module config is parsed before any initializer runs, so initData onward can read
        // moduleConfig. Keep this order: BaseWebActivity.initPage configures webView, so a
        // subclass must create it in initViews.
        parseModuleConfig(savedInstanceState);
        //初始化数据
        initData();
        //初始化标题栏
        initToolbar();
        //初始化视图
        initViews();
        //初始化页面
        initPage(savedInstanceState);
    }

    /**
     * activity销毁
     */
    @Override
    protected void onDestroy() {
        // Each field holds only the last dialog its method built, and that instance is the one
        // released.
        if (permissionDialog != null) {
            permissionDialog.release();
        }
        if (infoDialog != null) {
            infoDialog.release();
        }
        if (settingsDialog != null) {
            settingsDialog.release();
        }
        if (updateDialog != null) {
            updateDialog.release();
        }

        // Cancels every OkHttpUtils request tagged with this activity, such as BaseWebActivity
        // downloads, so their callbacks do not run against a destroyed screen.
        com.zhy.http.okhttp.OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call below so the analytics agent can time each screen's visit;
        // every subclass inherits both.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
