// Stand-in for the com.zhy okhttputils HTTP helper (not served): the base of the response callbacks.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求回调；parseNetworkResponse 在网络线程执行，其余在主线程。
 */
public abstract class Callback<T> {
    /**
     * 把成功的响应转换为结果
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * onError 或 onResponse 之后调用
     */
    public void onAfter(int id) {
    }
}
