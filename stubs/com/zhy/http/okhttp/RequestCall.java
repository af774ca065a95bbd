// Stand-in for the com.zhy okhttputils HTTP helper (not served): a built request, run on okhttp3.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.utils.Platform;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 已生成的请求：异步执行（回调在主线程）或同步执行。
 */
public class RequestCall {
    /**
     * Every callback gets id 0 in this stub; the library passes the id set through its builder's
     * id(), which this GetBuilder lacks.
     */
    private static final int ID = 0;

    private final Request request;
    private final IllegalArgumentException error;

    RequestCall(Request request, IllegalArgumentException error) {
        this.request = request;
        this.error = error;
    }

    /**
     * 同步执行，返回响应（调用方负责关闭）
     */
    public Response execute() throws IOException {
        if (error != null) {
            throw new IOException(error.getMessage(), error);
        }
        return OkHttpUtils.getInstance().client().newCall(request).execute();
    }

    /**
     * 异步执行：非 2xx 及网络错误交给 onError，成功交给 onResponse，之后 onAfter；已取消的请求不回调
     */
    public <T> void execute(final Callback<T> callback) {
        if (error != null) {
            sendError(null, error, callback);
            return;
        }
        Call call = OkHttpUtils.getInstance().client().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendError(call, new IOException("HTTP " + response.code() + " " + response.message()), callback);
                        return;
                    }
                    sendResponse(call, callback.parseNetworkResponse(response, ID), callback);
                } catch (Exception e) {
                    sendError(call, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void sendError(final Call call, final Exception e, final Callback<T> callback) {
        Platform.get().execute(new Runnable() {
            @Override
            public void run() {
                if (call != null && call.isCanceled()) {
                    return;
                }
                callback.onError(call, e, ID);
                callback.onAfter(ID);
            }
        });
    }

    private static <T> void sendResponse(final Call call, final T result, final Callback<T> callback) {
        Platform.get().execute(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    return;
                }
                callback.onResponse(result, ID);
                callback.onAfter(ID);
            }
        });
    }
}
