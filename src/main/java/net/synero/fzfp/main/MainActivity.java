/*
 * Builds the home screen as a grid of module tiles from a JSON configuration kept in preferences,
 * and checks a remote endpoint for a newer app build. initViews parses the stored MODULES_ALL
 * config and styles the toolbar from its APPEXT block. It then hands the APPS entries to a
 * MenuAdapter, filtered by APPSHOW and optionally by the MODULES_SHOW tag list. Tile clicks come
 * back through onMenuClick and openMenuItem, which picks the target screen from the APPCODE
 * prefix. checkUpdate compares version codes and shows an optional or a forced dialog, and either
 * can lead to downloadApk, which installs the file only after a package and signature match.
 * onResume starts UpdateConfigService at most once an hour to refresh the stored preferences, and
 * two back presses within three seconds finish the activity.
 */
package net.synero.fzfp.main;

import okhttp3.Call;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.flyco.dialog.widget.MaterialDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import net.synero.fzfp.R;
import net.synero.fzfp.util.AppStorage;
import net.synero.fzfp.util.AppUtils;
import net.synero.fzfp.util.PreferenceUtils;
import net.synero.fzfp.base.BaseActivity;
import net.synero.fzfp.config.ActivityRegistry;
import net.synero.fzfp.menu.MenuSonActivity;
import net.synero.fzfp.update.UpdateActivity;
import net.synero.fzfp.web.WebActivity;
import net.synero.fzfp.widget.animation.AlphaInAnimationAdapter;
import net.synero.fzfp.widget.dialog.ProgressDialog;
import net.synero.signin.util2.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements MenuAdapter.OnMenuClickListener{
    private MaterialDialog optionalUpdateDialog = null;
    private MaterialDialog forceUpdateDialog = null;
    private ProgressDialog progressDialog = null;
    private RecyclerView menuRecycler;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; the initial 0 makes
     * the first press always show the hint.
     */
    private long lastBackPressTime = 0;

    /**
     * 过滤掉已经隐藏掉的项
     */
    private JSONArray filterVisibleApps(JSONArray apps){
        // Keeps only entries whose APPSHOW is true; an entry without the flag reads as false
        // through optBoolean and is dropped. Null or empty input returns a new empty array, never
        // null.
        JSONArray validJArr = new JSONArray();
        if (apps == null || apps.length() == 0) return validJArr;

        int len = apps.length();
        for (int i = 0; i < len; i ++){
            JSONObject tmpO = apps.optJSONObject(i);
            if (tmpO.optBoolean("APPSHOW")) validJArr.put(tmpO);
        }

        return validJArr;
    }
    /**
     * 是否需要显示该模块
     * @param modules Tag list, 例如a,b,c
     */
    public static boolean isModuleVisible(String modules,JSONObject aJObj){
        // An entry is visible if its own APPCODE, minus its type prefix, is in the comma-separated
        // list, if APPEXT.APPAlwaysShow is true, or if any child under APPNODE is visible by the
        // same rule, searched depth-first. Example: with modules "a,b", a menus_x entry whose
        // child is web_b is kept because the child matches, even though x is not listed.
        String appCode = aJObj.optString("APPCODE");
        JSONObject appext = aJObj.optJSONObject("APPEXT");
        if (isInModuleList(modules, appCode) || (appext != null && appext.optBoolean("APPAlwaysShow"))) {
            return true;
        }else {
            JSONArray sonArr = aJObj.optJSONArray("APPNODE");
            if (sonArr == null || sonArr.length() == 0) {
                return false;
            }else {
                int len = sonArr.length();
                for (int i = 0; i < len; i ++){
                    if(isModuleVisible(modules, sonArr.optJSONObject(i))){
                        return true;
                    }
                }
                return false;
            }
        }
    }

    private void applyTitleBar(JSONObject aJSONObject) {
        // The title falls back to "-" when APPLICATION is absent. Colors go through
        // Color.parseColor, e.g. "#3F51B5"; a value it cannot parse throws, and because setupMenu
        // runs after this in initViews, the catch there then skips the menu as well.
        setTitle(aJSONObject.optString("APPLICATION", "-"));
        JSONObject appExt = aJSONObject.optJSONObject("APPEXT");
        if (appExt != null) {
            String title_back_color = appExt.optString("TitleBackgroundColor");
            if (!TextUtils.isEmpty(title_back_color))
                toolbar.setBackgroundColor(Color.parseColor(title_back_color));
            String title_color = appExt.optString("TitleColor");

            if (!TextUtils.isEmpty(title_color))
                toolbar.setTitleTextColor(Color.parseColor(title_color));
            // setStatusBarColor exists only from Lollipop (API 21), so the status bar takes the
            // title background color only on those releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(title_back_color)) {
                this.getWindow().setStatusBarColor(Color.parseColor(title_back_color));
            }
        }
    }

    /**
     * 判断该模块是否在允许显示的模块列表之中
     */
    private static boolean isInModuleList(String modules, String aCode) {
        boolean isInModuleList = false;
        // split drops trailing empty strings, so the trailing comma that
        // UpdateConfigService.joinIdentifiers leaves adds no extra entry: "a,news," yields [a,
        // news].
        String[] mArr = modules.split(",");
        // Every occurrence of the three type prefixes is removed, not only a leading one, so
        // web_news compares as news and matches the list above.
        aCode = aCode.replace("menus_", "").replace("web_", "").replace("native_","");
        for (int i = 0; i < mArr.length; i++) {

            if (mArr[i].equals(aCode)) {
                isInModuleList = true;
                break;
            }
        }
        return isInModuleList;
    }
    /**
     * 显示可选更新对话窗
     */
    private void showOptionalUpdateDialog(String msg, final String upurl) {
        // A fresh dialog is built on every call, and the field keeps only the latest one for
        // release in onDestroy. The first listener just closes the dialog; the second closes it
        // and starts downloadApk with the given URL.
        optionalUpdateDialog = new MaterialDialog(this);

        optionalUpdateDialog.content(msg + getString(R.string.setting_update_is_start))
                .isTitleShow(false)
                .btnText(getString(R.string.common_cancel), getString(R.string.common_ok))
                .showAnim(new com.flyco.animation.BounceEnter.BounceEnter())
                .dismissAnim(new com.flyco.animation.ZoomExit.ZoomOutExit());
        optionalUpdateDialog.show();
        optionalUpdateDialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                MainActivity.this.optionalUpdateDialog.dismiss();
                            }
                        },
                new com.flyco.dialog.listener.OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        MainActivity.this.optionalUpdateDialog.cancel();
                        downloadApk(upurl);
                    }
                });
    }

    private void setupMenu(JSONObject aConfig){
        menuRecycler = (RecyclerView) findViewById(R.id.menuRec);
        menuRecycler.setItemAnimator(new DefaultItemAnimator());
        JSONObject appExt = aConfig.optJSONObject("APPEXT");
        // The column count comes from APPEXT.ColumnNum and defaults to 2 when APPEXT or the key is
        // missing.
        GridLayoutManager layoutManager =new GridLayoutManager(MainActivity.this, appExt == null ? 2 : appExt.optInt("ColumnNum",2));
        menuRecycler.setLayoutManager(layoutManager);
        menuRecycler.setHasFixedSize(true);

        final MenuAdapter menuAdapter = new MenuAdapter(buildVisibleApps(aConfig));
        menuRecycler.setAdapter(menuAdapter);
        // The click listener is registered on the inner MenuAdapter; the next setAdapter call
        // replaces the first one, so the recycler shows the AlphaInAnimationAdapter wrapping it.
        menuAdapter.setOnMenuClickListener(this);
        AlphaInAnimationAdapter animationAdapter= new AlphaInAnimationAdapter(menuAdapter);
        menuRecycler.setAdapter(animationAdapter);
    }

    private JSONArray buildVisibleApps(JSONObject aConfig){
        // Two passes: filterVisibleApps keeps APPSHOW entries, and only when APPEXT.CheckFilter is
        // true is that result narrowed to entries isModuleVisible accepts against the MODULES_SHOW
        // list saved by UpdateConfigService; otherwise the first pass is returned as is.
        JSONArray apps = filterVisibleApps(aConfig.optJSONArray("APPS"));

        JSONArray retApps = apps;
        JSONObject appExt = aConfig.optJSONObject("APPEXT");
        if (appExt != null && appExt.optBoolean("CheckFilter")){
            String modulesShow = PreferenceUtils.getPreference(MainActivity.this,"MODULES_SHOW","").toString();
            retApps = new JSONArray();

            int len = apps.length();
            for (int i = 0; i < len; i ++){
                JSONObject tmpO = apps.optJSONObject(i);

                if (isModuleVisible(modulesShow, tmpO)) {
                    retApps.put(tmpO);
                }
            }
        }

        return retApps;
    }

    /**
     * 下载APK安装包
     */
    private void downloadApk(String updateurl) {

        // One ProgressDialog is reused across downloads and released in onDestroy.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(MainActivity.this);
        }
        progressDialog.show();

        // Cancels any request still tagged with this activity, including a pending checkUpdate
        // call, before the new request starts under the same tag.
        OkHttpUtils.getInstance().cancelTag(MainActivity.this);


        OkHttpUtils.get().tag(this)
                .url(updateurl)
                .build()
                .execute(new FileCallBack(AppStorage.getDownloadDir(this).getAbsolutePath(), FileUtils.getFileName(updateurl)) {

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // progress runs from 0 to 1 and is scaled to a percentage, e.g. 0.42
                        // becomes 42.
                        progressDialog.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast(getString(R.string.main_update_error));
                        progressDialog.cancel();
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        progressDialog.cancel();
                        // The downloaded file goes to the installer only when isSignedLikeThisApp
                        // accepts it; otherwise the same error toast as a failed download is
                        // shown.
                        if (isSignedLikeThisApp(file)) {
                            AppUtils.installApk(MainActivity.this, file.getAbsolutePath());
                        } else {
                            showToast(getString(R.string.main_update_error));
                        }
                    }
                });
    }

    /**
     * 检查安装包与当前应用的包名及签名是否一致
     */
    private boolean isSignedLikeThisApp(File apk) {
        // Accepts the archive only when it parses, carries at least one signature, declares this
        // app's package name and has a signature array equal, element by element and in the same
        // order, to the installed one. Any exception, such as a missing or unreadable file, yields
        // false.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 显示强制更新对话窗
     */
    private void showForcedUpdateDialog(String msg, final String upurl) {
        // Unlike the optional dialog, this one is created once and reused. It cannot be dismissed
        // by back or an outside touch, so the user must either quit through the first button,
        // which finishes the activity, or start the download through the second, which leaves this
        // dialog showing.
        if(forceUpdateDialog == null){
            forceUpdateDialog = new MaterialDialog(MainActivity.this);
        }
        forceUpdateDialog.content(msg + getString(R.string.setting_update_is_start))
                .isTitleShow(false)
                .btnNum(2)
                .btnText("退出", "确定")
                .showAnim(new com.flyco.animation.BounceEnter.BounceEnter())
                .dismissAnim(new com.flyco.animation.ZoomExit.ZoomOutExit());

        forceUpdateDialog.setCancelable(false);
        forceUpdateDialog.setCanceledOnTouchOutside(false);
        forceUpdateDialog.show();

        forceUpdateDialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    forceUpdateDialog.cancel();
                                    MainActivity.this.finish();
                                }
                            },
                new com.flyco.dialog.listener.OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            downloadApk(upurl);
                        }
                    });
    }

    @Override
    public void onMenuClick(JSONObject item) {
        // Tile clicks from MenuAdapter land here; a null item stands for the trailing update tile.
        openMenuItem(this, item);
    }

    /**
     * 按菜单项的APPCODE打开对应界面（子菜单MenuSonActivity共用）
     */
    public static void openMenuItem(BaseActivity activity, JSONObject item) {
        // A null item opens UpdateActivity. Otherwise the APPCODE prefix picks the screen: web_
        // opens WebActivity, menus_ opens MenuSonActivity, and native_ is looked up in
        // ActivityRegistry.activityMap by the full code. Any other code, or an unregistered
        // native_ code, only shows a toast and returns.
        if(item == null){
            activity.openActivity(UpdateActivity.class);
        }else {
            Intent intent;
            String code = item.optString("APPCODE");
            if (code.startsWith("web_")) {
                intent = new Intent(activity, WebActivity.class);
            } else if (code.startsWith("menus_")) {
                intent = new Intent(activity, MenuSonActivity.class);
            } else if (code.startsWith("native_")) {
                //找不到对应的类时，提示无法识别
                Class activityClass = ActivityRegistry.activityMap.get(code);
                if (activityClass != null) {
                    intent = new Intent(activity, activityClass);
                } else {
                    activity.showToast(activity.getString(R.string.menuson_not_recognize));
                    return;
                }
            } else {
                activity.showToast(activity.getString(R.string.menuson_not_recognize));
                return;
            }

            // The target screen receives the whole menu entry as a JSON string under the
            // MODULECONFIG extra.
            intent.putExtra("MODULECONFIG", item.toString());
            activity.startActivity(intent);
        }
    }

    @Override
    public void initPage(Bundle savedInstanceState)
    {
        // Starts the asynchronous update check; its dialogs appear later, from the response
        // callback.
        checkUpdate();
    }

    @Override
    public void initData()
    {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initViews()
    {
        try {
            // MODULES_ALL is the config saved by UpdateConfigService; until it has been saved the
            // default is not valid JSON, so parsing throws and the catch leaves the screen without
            // title styling or menu.
            JSONObject config = new JSONObject(PreferenceUtils.getPreference(this, "MODULES_ALL","").toString());
            //设置菜单栏
            applyTitleBar(config);
            //设置应用
            setupMenu(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkUpdate() {
        // The response must have STATU equal to success (case-sensitive here) and a RESULT whose
        // VERSIONCODE is greater than the installed one. For example, installed 12 and remote 13
        // prompts, while 13 and 13 does not. MUST_UPDATE picks the forced dialog over the optional
        // one. Network errors and malformed JSON are only logged, so no dialog appears.
        OkHttpUtils.get().tag(this)
                .url("http://updates.example/AppUpDate/update.aspx")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String json, int id) {
                        try {
                            JSONObject o = new JSONObject(json);
                            if (o.optString("STATU").equals("success")) {
                                o = o.optJSONObject("RESULT");
                                if (AppUtils.getVersionCode(MainActivity.this) < o.optInt("VERSIONCODE")) {
                                    String upurl = o.optString("UPDATEURL");
                                    boolean mustupdate = o.optBoolean("MUST_UPDATE");
                                    if (mustupdate) {
                                        showForcedUpdateDialog(o.optString("MSG"), upurl);
                                    } else {
                                        showOptionalUpdateDialog(o.optString("MSG"), upurl);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    public void handleBackPress() {
        // Two presses within 3000 ms finish the activity. Example: a press at 10000 shows the hint
        // and records 10000. A press at 12000 is 2000 ms later and finishes. A press at 14000
        // instead would be 4000 ms later, so it shows the hint again and records 14000.
        if (System.currentTimeMillis() - lastBackPressTime > 3 * 1000) {
            showToast("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the dialogs this activity created before the base teardown runs.
        if(progressDialog != null)
            progressDialog.release();
        if(forceUpdateDialog != null)
            forceUpdateDialog.release();
        if(optionalUpdateDialog != null)
            optionalUpdateDialog.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes only to handleBackPress and is not passed to super, so a single press
        // does not close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // UPDATE_TIME is written as a long by UpdateConfigService.saveProjects, and the default 0
        // makes the first resume always start the service. 3600000 ms is one hour. UPDATE_TIME is
        // written only after a non-empty login response, so a sync that fails earlier is retried
        // on the next resume.
        long lastUpdateTime = (Long)PreferenceUtils.getPreference(this, "UPDATE_TIME", 0L);
        if (new Date().getTime() - lastUpdateTime > 3600000L) {
            //满1个小时才进行同步
            startService(new Intent(this, UpdateConfigService.class));
        }
    }
}
