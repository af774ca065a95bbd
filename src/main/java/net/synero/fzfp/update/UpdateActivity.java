package net.synero.fzfp.update;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.fzfp.R;
import net.synero.fzfp.base.BaseActivity;
import net.synero.fzfp.util.AppUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统更新：检查是否有新版本
 */
public class UpdateActivity extends BaseActivity {

    /**
     * 检查更新的地址（与登录界面相同）
     */
    private static final String UPDATE_URL = "http://update.example/PDA/PDAUpdateWebService/AppUpDate/F_SampleApp/update.aspx";

    // 检查结果
    private TextView tvUpdateState = null;

    @Override
    public void initData() {
        setContentView(R.layout.activity_update);
        tvUpdateState = (TextView) findViewById(R.id.tvUpdateState);
    }

    @Override
    public void initViews() {
        if (toolbar != null) {
            setTitle(getString(R.string.update_title));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void initPage(Bundle savedInstanceState) {
        checkUpdate();
    }

    /**
     * 请求更新信息，有新版本时弹出更新对话框，否则提示已是最新版本
     */
    private void checkUpdate() {
        tvUpdateState.setText(R.string.update_checking);
        OkHttpUtils.get().tag(this)
                .url(UPDATE_URL)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        tvUpdateState.setText(R.string.update_check_failed);
                        showToast(getString(R.string.update_check_failed));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optString("STATU").equals("success")) {
                                JSONObject update = object.optJSONObject("RESULT");
                                int version = update.optInt("VERSIONCODE");
                                if (AppUtils.getVersionCode(UpdateActivity.this) < version) {
                                    tvUpdateState.setText(getString(R.string.update_new_version, version));
                                    String msg = update.optString("MSG") + getString(R.string.setting_update_is_start);
                                    String url = update.optString("UPDATEURL");
                                    showUpdateDialog(msg, url);
                                } else {
                                    tvUpdateState.setText(R.string.update_is_latest);
                                    showToast(getString(R.string.update_is_latest));
                                }
                            } else {
                                tvUpdateState.setText(R.string.update_check_failed);
                                showToast(getString(R.string.update_check_failed));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tvUpdateState.setText(R.string.update_check_failed);
                            showToast(getString(R.string.common_dataparse_error));
                        }
                    }
                });
    }

    @PermissionYes(10)
    private void getWriteStoragePerm() {
        downloadUpdate();
    }

    /**
     * 拒绝权限操作
     */
    @PermissionNo(10)
    private void denyWriteStoragePerm() {
        if (AndPermission.getShouldShowRationalePermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showToast(getString(R.string.setting_write_storage_perm_deny));
        } else {
            showSettingsDialog(getString(R.string.setting_deny_tips));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
