// Stand-in for the com.zhy okhttputils HTTP helper (not served): the helper's entry point, on okhttp3.
package com.zhy.http.okhttp;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * 网络请求入口：持有应用的 OkHttpClient，生成 GET 请求，按 tag 取消请求。
 */
public class OkHttpUtils {
    private static OkHttpUtils instance;

    private final OkHttpClient client;

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    /**
     * 用应用的 client（如带缓存的）初始化
     */
    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        instance = new OkHttpUtils(client != null ? client : new OkHttpClient());
        return instance;
    }

    /**
     * 单例；未初始化时使用默认 client
     */
    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils(new OkHttpClient());
        }
        return instance;
    }

    /**
     * 新建 GET 请求
     */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    /**
     * 取消该 tag 下排队中和进行中的请求；被取消的请求不再回调
     */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        Dispatcher dispatcher = client.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    OkHttpClient client() {
        return client;
    }
}
