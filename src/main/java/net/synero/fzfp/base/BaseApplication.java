/*
 * Application object that runs once per process before any activity. It publishes itself through a
 * static getter, initialises the cloud SDK and the ActiveAndroid database, and installs a
 * disk-cached OkHttp client for all OkHttpUtils requests.
 */
package net.synero.fzfp.base;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.avos.avoscloud.AVOSCloud;

import java.io.File;

import net.synero.fzfp.util.AppStorage;

/**
 * 整个应用的Application
 */
public class BaseApplication extends Application {
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code calling getInstance, such as ImgSelHolder's static setup, finds
        // it.
        instance = this;
        //初始化leancloud
    	AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID","YOUR_LEANCLOUD_APP_KEY");
    	//初始化数据库
    	ActiveAndroid.initialize(this);

        //初始化OkHttpUtils
        File sdCache = new File(AppStorage.getStorageDir(this), File.separator+"ApiCache");
        // 10 × 1024 × 1024 = 10,485,760 bytes; OkHttp evicts older entries beyond this size.
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        Cache cache = new Cache(sdCache, cacheSize);
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .cache(cache).build();
        com.zhy.http.okhttp.OkHttpUtils.initClient(mOkHttpClient);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        //清除数据库连接
        ActiveAndroid.dispose();
    }
    
}
