// Stand-in for the com.zhy okhttputils HTTP helper (not served): the GET request builder, on okhttp3.
package com.zhy.http.okhttp;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET 请求构造：tag、地址、请求头、查询参数。
 */
public class GetBuilder {
    private Object tag;
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    GetBuilder() {
    }

    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /**
     * 查询参数，拼接到地址后
     */
    public GetBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * 生成请求；地址或请求头无效时，请求在执行时报错
     */
    public RequestCall build() {
        try {
            HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
            if (httpUrl == null) {
                throw new IllegalArgumentException("invalid url: " + url);
            }
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag).get();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            return new RequestCall(builder.build(), null);
        } catch (IllegalArgumentException e) {
            return new RequestCall(null, e);
        }
    }
}
