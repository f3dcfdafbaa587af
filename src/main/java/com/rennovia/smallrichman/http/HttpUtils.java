/*
 * Wraps xUtils requests so callers pass a URL, a flat string map and a typed callback. Get puts
 * every entry in the query string and Post puts every entry in a form body. Both hand back the
 * Cancelable, which an Activity can cancel in onDestroy.
 */
package com.rennovia.smallrichman.http;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * xUtils 网络请求的简单封装：map 里的每一项都作为一个参数发送。
 */
public class HttpUtils {

    /** GET：每一项作为查询参数拼在 url 后。返回值可用来取消请求。 */
    public static <T> Callback.Cancelable Get(String url, Map<String, String> map, Callback.CommonCallback<T> callback) {
        RequestParams params = new RequestParams(url);
        // A null map throws NullPointerException here, and an empty map sends the bare url.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        return x.http().get(params, callback);
    }

    /** POST：每一项作为表单参数放进请求体。返回值可用来取消请求。 */
    public static <T> Callback.Cancelable Post(String url, Map<String, String> map, Callback.CommonCallback<T> callback) {
        RequestParams params = new RequestParams(url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        return x.http().post(params, callback);
    }
}
