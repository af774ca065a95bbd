/*
 * Refreshes the stored module configuration in the background. It downloads the app config and
 * saves its RESULT as MODULES_ALL. If the config names a LoginURL, it calls that with Basic
 * credentials built from the stored USERNAME and PASSWORD. It then saves the returned project
 * identifiers as the comma-separated MODULES_SHOW list, with an UPDATE_TIME stamp. MainActivity
 * reads these preferences to build and filter its menu and to decide when to start this service
 * again.
 */
package net.synero.fzfp.main;

import okhttp3.Response;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Date;

import com.zhy.http.okhttp.OkHttpUtils;

import net.synero.fzfp.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateConfigService extends IntentService {
    /**
     * Android creates services through the public no-argument constructor, which passes the class
     * name as the worker thread name.
     */
    public UpdateConfigService(){
        this(UpdateConfigService.class.getSimpleName());
    }

    public UpdateConfigService(String name) {
        super(name);
    }

    private String joinIdentifiers(JSONArray aProjects) {
        // Each identifier is followed by a comma, so projects a and b give "a,b,"; an entry
        // without identifier adds just a comma.
        String rets = "";
        int len = aProjects.length();
        for (int i = 0; i < len; i++) {
            JSONObject tmpO = aProjects.optJSONObject(i);
            rets += tmpO.optString("identifier","") + ",";
        }

        return rets;
    }

    /**
     * 获取配置数据
     */
    private void fetchModuleConfig(){
        try {
            // onHandleIntent runs on the IntentService worker thread, so the blocking execute()
            // call is allowed here. STATU is compared ignoring case, and the login request runs
            // only after MODULES_ALL has been saved.
            Response response = OkHttpUtils.get().tag(this)
                    .url("http://203.0.113.10:8083/AppConfig/appconfig.json")
                    .build()
                    .execute();
            String respStr = response.body().string();
            JSONObject respO = new JSONObject(respStr);
            if (respO.optString("STATU").equalsIgnoreCase("success")) {
                JSONObject module = respO.optJSONObject("RESULT");
                //保存配置信息
                PreferenceUtils.putPreference(this, "MODULES_ALL",module.toString());

                JSONObject appExt = module.optJSONObject("APPEXT");
                if (appExt != null) {
                    fetchLoginInfo(appExt.optString("LoginURL"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取登录信息
     */
    private void fetchLoginInfo(String aLoginUrl) {
        if (TextUtils.isEmpty(aLoginUrl)) return;

        // The Authorization header is "Basic " plus username:password encoded in Base64 without
        // line breaks.
        String auth = "Basic " + Base64.encodeToString((PreferenceUtils.getPreference(this, "USERNAME","") + ":" +
                PreferenceUtils.getPreference(this, "PASSWORD","")).getBytes(), Base64.NO_WRAP);

        try {
            Response response = OkHttpUtils.get().tag(this)
                    .url(aLoginUrl)
                    .addHeader("Authorization", auth)
                    .build()
                    .execute();

            JSONObject result = new JSONObject(response.body().string());
            saveProjects(result);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveProjects(JSONObject result) {
        //空指针异常用户处理
        if (result == null || result.length() == 0) return;

        // The timestamp is saved for any non-empty response, even one without a projects array; in
        // that case MODULES_SHOW keeps its previous value.
        PreferenceUtils.putPreference(this, "UPDATE_TIME",new Date().getTime());
        //更新模块列表
        JSONArray projectArr = result.optJSONArray("projects");
        if (projectArr != null) {
            PreferenceUtils.putPreference(this, "MODULES_SHOW",joinIdentifiers(projectArr));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        fetchModuleConfig();
    }
}
