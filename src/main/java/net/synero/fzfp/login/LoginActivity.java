/*
 * Runs the login screen. On start it either jumps straight to MainActivity when auto-login is
 * stored, or checks for a newer app version. On a valid login tap it clears cookies and chains
 * three GET requests: an app config that gives the login URL and the full module set, a Basic-auth
 * login with the typed credentials, and a user-info lookup that stores the real name. Each step
 * saves its results to preferences and starts the next from its callback, while the one shared
 * loading dialog stays open until a branch ends the chain. Success opens MainActivity, or a screen
 * picked through ActivityRouter by the launch URI, and then finishes.
 */
package net.synero.fzfp.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;

import net.synero.fzfp.R;
import net.synero.fzfp.base.BaseActivity;
import net.synero.fzfp.main.MainActivity;
import net.synero.fzfp.util.AppUtils;
import net.synero.fzfp.util.PreferenceUtils;
import net.synero.fzfp.widget.dialog.LoadingDialog;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own login button and both checkboxes; the layout fields stay null until initData
 * assigns them.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // 用户名
    private TextInputLayout usernameLayout = null;

    // 密码
    private TextInputLayout passwordLayout = null;

    // 加载等待框
    private LoadingDialog loadingDialog = null;

    /**
     * 将模块集合中的identifier以逗号拼接
     */
    private String joinIdentifiers(JSONArray modules) {
        StringBuilder identifiers = new StringBuilder();
        int length = modules.length();
        for (int i = 0; i < length; i++) {
            JSONObject tempObject = modules.optJSONObject(i);
            // Each entry adds its identifier plus a comma. So [{identifier:a},{identifier:b}]
            // gives "a,b," with a trailing comma, an entry without an identifier adds just ",",
            // and an empty array gives "".
            identifiers.append(tempObject.optString("identifier", "") + ",");
        }
        return identifiers.toString();
    }

    /**
     * 处理登录操作
     */
    private void handleLoginResult(JSONObject sender) {
        // An empty object ({}) is treated the same as a missing one: wrong credentials, the dialog
        // is closed and the password field is cleared so the user retypes it.
        if (sender == null || sender.length() == 0) {
            loadingDialog.cancel();
            showToast(getString(R.string.login_user_or_pwd_error));
            passwordLayout.getEditText().setText(null);
            return;
        }
        // 保存最近更新时间
        PreferenceUtils.putPreference(this, "UPDATE_TIME", new Date().getTime());
        // 保存用户名和密码
        PreferenceUtils.putPreference(this, "USERNAME", usernameLayout.getEditText().getText().toString().trim());
        // The password is stored as typed, untrimmed; initViews later refills the field from this
        // value when remember-password is on.
        PreferenceUtils.putPreference(this, "PASSWORD", passwordLayout.getEditText().getText().toString());
        // 获取该用户拥有的模块集合
        JSONArray projectarr = sender.optJSONArray("projects");
        // By this point the time, username and password are already saved, so a login without
        // projects still leaves them in preferences. On the success path the dialog stays showing,
        // and fetchUserInfo's onAfter closes it.
        if (projectarr == null) {
            loadingDialog.cancel();
            showToast(getString(R.string.login_module_is_null));
        } else {
            // 保存该用户所拥有的模块identifier
            PreferenceUtils.putPreference(this, "MODULES_SHOW", joinIdentifiers(projectarr));
            // 获取该用户的真实姓名
            fetchUserInfo();
        }
    }

    /**
     * 处理用户信息请求后的结果
     */
    private void handleUserInfo(JSONObject sender) {
        // Only a non-empty users array counts. Otherwise the toast shows and the activity stays
        // open, because finish is called only in the else branch.
        JSONArray users = sender.optJSONArray("users");
        if (users == null || users.length() == 0) {
            showToast(getString(R.string.login_get_userinfo_error));
        } else {
            // 保存其真实姓名
            String realname = users.optJSONObject(0).optString("lastname");
            // The first user's lastname is saved as the real name; optString gives "" when it is
            // absent.
            PreferenceUtils.putPreference(this, "LOGIN_REALNAME", realname);

            // This is the data string of the intent that launched this screen; it is empty for a
            // normal launch, which goes to MainActivity.
            String dataStringPath = getIntent().getDataString();
            if (TextUtils.isEmpty(dataStringPath)) {
                // 跳转到主界面
                openActivity(MainActivity.class);
            } else {
                try {
                    Uri uri = Uri.parse(dataStringPath);

                    String param = uri.getQueryParameter("key");
                    // Example: a URI with the query key=web&id=42 selects WebActivity and passes
                    // "42" as URI_ID. A key not in ActivityRouter gives a null class. Any
                    // exception while parsing or starting is caught and reported as a call error.
                    Class<? extends Activity> cls = ActivityRouter.activityMap.get(param);

                    // 获取传输参数
                    String id = uri.getQueryParameter("id");
                    Intent intent = new Intent(LoginActivity.this, cls);
                    intent.putExtra("URI_ID", id);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.login_call_error));
                }

            }
            // Runs on every path past the users check, including after a routing failure, so the
            // login screen does not stay under the opened screen.
            finish();
        }
    }

    /**
     * 请求登录
     */
    private void requestLogin(String loginUrl) {
        // An empty URL can come from a config whose APPEXT lacks LoginURL, since optString returns
        // "" in that case.
        if (!TextUtils.isEmpty(loginUrl)) {
            //  正式登录
            String loginToken = usernameLayout.getEditText().getText().toString() + ":" + passwordLayout.getEditText().getText().toString();
            // NO_WRAP keeps the encoded value on one line, as a header value needs. For username a
            // and password b the header is "Basic YTpi". The typed username is used untrimmed
            // here, while the stored copy is trimmed.
            final String token = "Basic " + Base64.encodeToString(loginToken.getBytes(), Base64.NO_WRAP);
            OkHttpUtils.get().tag(LoginActivity.this)
                    .url(loginUrl)
                    .addHeader("Authorization", token)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Every failure of this request is shown as a wrong username or
                            // password.
                            loadingDialog.cancel();
                            showToast(getString(R.string.login_user_or_pwd_error));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // A body that is not a JSON object, or an exception thrown inside
                                // handleLoginResult, lands in the catch and shows the parse error.
                                JSONObject sender = new JSONObject(response);
                                handleLoginResult(sender);
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadingDialog.cancel();
                                showToast(getString(R.string.common_dataparse_error));
                            }
                        }
                    });
        } else {
            loadingDialog.cancel();
            showToast(getString(R.string.login_url_not_find));
        }
    }

    /**
     * 拒绝权限操作
     */
    @PermissionNo(10)
    private void denyWriteStoragePerm() {
        // True when the user denied but can still be asked, so a toast is enough. Otherwise the
        // request can no longer be shown, and the user is sent to settings through a dialog.
        if (AndPermission.getShouldShowRationalePermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showToast(getString(R.string.setting_write_storage_perm_deny));
        } else {
            showSettingsDialog(getString(R.string.setting_deny_tips));
        }
    }

    // 尝试登录
    private void attemptLogin() {

        // The username is checked first, so only one field's error shows per tap. isEmpty tests
        // length only, so a username of blank spaces passes.
        if (TextUtils.isEmpty(usernameLayout.getEditText().getText())) {
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError(getString(R.string.login_username_not_null));
        } else if (TextUtils.isEmpty(passwordLayout.getEditText().getText())) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.login_password_not_null));
        } else {
            // 清除Cookies
            clearCookies();
            // 先读取登录所需URL以及modules，在其回调函数中实现登录
            loadingDialog.show();
            // The config request comes first because the login URL is read from it. The loading
            // dialog shown just above stays up until a callback in this chain cancels it.
            OkHttpUtils.get().tag(this)
                    .url("http://203.0.113.48:8083/AppConfig/SampleApp/appconfig.json")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            loadingDialog.cancel();
                            showToast(getString(R.string.common_request_error));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject sender = new JSONObject(response);
                                // The status match ignores case here, unlike the exact comparison
                                // in checkUpdate.
                                if (sender.optString("STATU").equalsIgnoreCase("success")) {
                                    // If RESULT is missing, resultObj is null and the toString
                                    // below throws, which the catch turns into the parse error.
                                    // The whole RESULT is stored as MODULES_ALL before the login
                                    // URL is checked.
                                    JSONObject resultObj = sender.optJSONObject("RESULT");
                                    // 存储所有模块集合
                                    PreferenceUtils.putPreference(LoginActivity.this, "MODULES_ALL", resultObj.toString());
                                    JSONObject appextObj = resultObj.optJSONObject("APPEXT");
                                    String loginUrl = "";
                                    if (appextObj != null) {
                                        loginUrl = appextObj.optString("LoginURL");
                                        // Hands off with the dialog still open; requestLogin or a
                                        // later step closes it.
                                        requestLogin(loginUrl);
                                    } else {
                                        showToast(getString(R.string.login_url_not_find));
                                        loadingDialog.cancel();
                                    }
                                } else {
                                    loadingDialog.cancel();
                                    showToast(getString(R.string.common_request_error));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadingDialog.cancel();
                                showToast(getString(R.string.common_dataparse_error));
                            }
                        }
                    });
        }
    }

    /**
     * Runs when request code 10 is granted; AndPermission reaches it through the forwarding in
     * onRequestPermissionsResult.
     */
    @PermissionYes(10)
    private void getWriteStoragePerm() {
        downloadUpdate();
    }

    /**
     * 获取用户真实姓名
     */
    private void fetchUserInfo() {
        // The user lookup authenticates with this fixed credential rather than the typed one,
        // encoded into a Basic header the same way.
        String groupToken = "user:PASSWORD_PLACEHOLDER";
        final String token = "Basic " + Base64.encodeToString(groupToken.getBytes(), Base64.NO_WRAP);
        // Reads the trimmed username saved by handleLoginResult, so that save must happen before
        // this call; "" + username turns the stored Object into the query value.
        Object username = PreferenceUtils.getPreference(this, "USERNAME", "");
        OkHttpUtils.get().tag(this)
                .url("http://grid.example:8003/grid/users.json")
                .addParams("name", "" + username)
                .addHeader("Authorization", token)
                .build()
                .execute(new StringCallback() {
                    // onAfter runs after both onResponse and onError, so the dialog closes once
                    // this last request ends, whichever way it goes.
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        loadingDialog.cancel();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast(getString(R.string.login_get_userinfo_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject sender = new JSONObject(response);
                            handleUserInfo(sender);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getString(R.string.common_dataparse_error));
                        }
                    }
                });
    }

    /**
     * 清除Cookies（登录前调用）
     */
    private void clearCookies() {
        // The sync manager instance is created first. On Lollipop and later both removals run
        // asynchronously with no callback; older versions remove cookies directly and then sync.
        CookieSyncManager.createInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeSessionCookies(null);
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.createInstance(this).sync();
        }
    }

    private void hideSoftKeyboard() {
        View view = this.getCurrentFocus();
        // 有焦点的view时才隐藏软键盘
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it to show.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void initPage(Bundle savedInstanceState) {
        // A stored AUTOLOGIN skips every request and relies on what an earlier login saved; the
        // update check runs only when the screen stays.
        if ((boolean) PreferenceUtils.getPreference(this, "AUTOLOGIN", false)) {
            // 跳转到主界面
            openActivity(MainActivity.class);
            finish();
        } else
            checkUpdate();

    }

    @Override
    public void initData() {
        // 状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The translucent status flag is added before the layout is set.
        setContentView(R.layout.activity_login);
        //初始化界面ID
        usernameLayout = (TextInputLayout) findViewById(R.id.nameWrapper);
        passwordLayout = (TextInputLayout) findViewById(R.id.pwdWrapper);

        CheckBox cbRememberPwd = (CheckBox) findViewById(R.id.cbRememberPwd);
        cbRememberPwd.setOnCheckedChangeListener(this);

        CheckBox cbAutoLogin = (CheckBox) findViewById(R.id.cbAutoLogin);
        cbAutoLogin.setOnCheckedChangeListener(this);
        // The listener is attached first, so restoring true here runs onCheckedChanged, which also
        // ticks cbRememberPwd and writes REMEMBERPWD true.
        cbAutoLogin.setChecked((boolean) PreferenceUtils.getPreference(this, "AUTOLOGIN", false));

        usernameLayout.getEditText()
                .addTextChangedListener(new RequiredFieldWatcher(usernameLayout, getString(R.string.login_username_not_null)));
        passwordLayout.getEditText()
                .addTextChangedListener(new RequiredFieldWatcher(passwordLayout, getString(R.string.login_password_not_null)));

        findViewById(R.id.btnLogin).setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public void initViews() {
        // Depends on initData having found the layouts. The username is always refilled; the
        // password only when REMEMBERPWD is set, and ticking the checkbox also fires
        // onCheckedChanged.
        usernameLayout.getEditText().setText(PreferenceUtils.getPreference(this, "USERNAME", "").toString());
        if ((boolean) PreferenceUtils.getPreference(this, "REMEMBERPWD", false)) {
            ((CheckBox) findViewById(R.id.cbRememberPwd)).setChecked(true);
            passwordLayout.getEditText().setText(PreferenceUtils.getPreference(this, "PASSWORD", "").toString());
        }
    }

    public void checkUpdate() {
        OkHttpUtils.get().tag(this)
                .url("http://update.example/PDA/PDAUpdateWebService/AppUpDate/F_SampleApp/update.aspx")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optString("STATU").equals("success")) {
                                JSONObject update = object.optJSONObject("RESULT");
                                // A missing VERSIONCODE reads as 0, which is never newer than the
                                // installed version, so no dialog appears; a request error is only
                                // logged.
                                int version = update.optInt("VERSIONCODE");
                                if (AppUtils.getVersionCode(LoginActivity.this) < version) {
                                    String msg = update.optString("MSG") + getString(R.string.setting_update_is_start);
                                    String url = update.optString("UPDATEURL");
                                    showUpdateDialog(msg, url);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton group, boolean isChecked) {
        // Keeps the rule that auto-login implies remember-password. Unchecking remember also
        // clears AUTOLOGIN and unticks cbAutoLogin, which re-enters this method with false.
        // Ticking auto-login ticks remember, which writes REMEMBERPWD true through its own case.
        switch (group.getId()) {
            case R.id.cbRememberPwd:
                if (isChecked) PreferenceUtils.putPreference(this, "REMEMBERPWD", true);
                else {
                    PreferenceUtils.putPreference(this, "REMEMBERPWD", false);
                    PreferenceUtils.putPreference(this, "AUTOLOGIN", false);
                    CheckBox cbAutoLogin = (CheckBox) findViewById(R.id.cbAutoLogin);
                    cbAutoLogin.setChecked(false);
                }
                break;
            case R.id.cbAutoLogin:
                if (isChecked) {
                    CheckBox cbRememberPwd = (CheckBox) findViewById(R.id.cbRememberPwd);
                    cbRememberPwd.setChecked(true);
                    PreferenceUtils.putPreference(this, "AUTOLOGIN", true);
                } else PreferenceUtils.putPreference(this, "AUTOLOGIN", false);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 登录按钮
            case R.id.btnLogin:
                hideSoftKeyboard();
                attemptLogin();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is null when initData never ran.
        if (loadingDialog != null)
            loadingDialog.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards results to AndPermission, which calls the method annotated with the matching
        // request code, here 10.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
