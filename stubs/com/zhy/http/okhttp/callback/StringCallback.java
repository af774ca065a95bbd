// Stand-in for the com.zhy okhttputils HTTP helper (not served): callback receiving the body as text.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/**
 * 以字符串形式返回响应内容
 */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
