/*
 * Wraps HttpUtils requests so each call carries the stored access token and reports through a
 * small callback interface instead of xUtils callbacks. Each Do method reads the token through
 * SPUtils, puts it into the caller's parameter map under CodeMap.accessToken, starts the request
 * and returns null at once. Results arrive later only through MyBackParam or MyProgressParam.
 * Cancellation reaches the base callbacks but is never forwarded to the caller.
 */
package com.rennovia.smallrichman.http;

import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.UIUtils;

import java.util.Map;

import org.xutils.common.Callback;

/**
 * function:http请求通用类
 */
public class DoHttpsUtils {
    /**
     * Private constructor: the class only offers static methods.
     */
    private DoHttpsUtils() {

    }

    /**
     * Caller-side callback for DoGetHttp and DoPostHttp; the wrappers forward success, error and
     * finish, but not cancellation.
     */
    public interface MyBackParam {
        void onSuccess(String result);

        // 请求失败
        void onError(Throwable ex, boolean isOnCallback);

        // 请求完成
        void onFinished();
    }

    /**
     * Sends a GET with the token added. The map must be non-null and writable, because the token
     * is put into it, which also changes the caller's map. Returns null; the response reaches the
     * caller only through myBackParam.onSuccess.
     */
    public static String DoGetHttp(String url, Map<String, String> map, final MyBackParam myBackParam) {

        // The token is read through SPUtils, and if none was saved, the default given here is sent
        // instead.
        String code_str = (String) SPUtils.get(UIUtils.getContext(), CodeMap.accessToken, "");
        map.put(CodeMap.accessToken, code_str);
        HttpUtils.Get(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                myBackParam.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                myBackParam.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                myBackParam.onFinished();
            }
        });
        return null;
    }

    /**
     * Issues its request through HttpUtils.Get with a MyProgressCallBack, so it sends a GET like
     * DoGetProHttp. It forwards onWaiting, onSuccess, onError and onFinished, but not onStarted or
     * onLoading.
     */
    public static String DoPostProHttp(String url, Map<String, String> map, final MyProgressParam myBackParam) {

        String code_str = (String) SPUtils.get(UIUtils.getContext(), CodeMap.accessToken, "");
        map.put(CodeMap.accessToken, code_str);
        HttpUtils.Get(url, map, new MyProgressCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                myBackParam.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                myBackParam.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                myBackParam.onFinished();
            }

            @Override
            public void onWaiting() {
                super.onWaiting();
                myBackParam.onWaiting();
            }

            @Override
            public void onStarted() {
                super.onStarted();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                super.onLoading(total, current, isDownloading);
            }
        });
        return null;

    }

    /**
     * Progress-aware caller callback; onLoading carries none of the total or current byte counts
     * that the wrapped callback receives.
     */
    public interface MyProgressParam {
        void onWaiting();

        void onStarted();

        void onLoading();

        void onError(Throwable ex, boolean isOnCallback);

        void onSuccess(String result);

        void onFinished();
    }

    /**
     * GET with progress: every event except cancellation is forwarded. Each loading tick calls
     * myBackParam.onLoading() without the byte counts, so a caller cannot compute a percentage
     * from this callback.
     */
    public static String DoGetProHttp(String url, Map<String, String> map, final MyProgressParam myBackParam) {

        String code_str = (String) SPUtils.get(UIUtils.getContext(), CodeMap.accessToken, "");
        map.put(CodeMap.accessToken, code_str);
        HttpUtils.Get(url, map, new MyProgressCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                myBackParam.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                myBackParam.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                myBackParam.onFinished();
            }

            @Override
            public void onWaiting() {
                super.onWaiting();
                myBackParam.onWaiting();
            }

            @Override
            public void onStarted() {
                super.onStarted();
                myBackParam.onStarted();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                super.onLoading(total, current, isDownloading);
                myBackParam.onLoading();
            }
        });
        return null;
    }

    /**
     * Same flow as DoGetHttp, but the request goes through HttpUtils.Post, with the token added to
     * the same parameter map.
     */
    public static String DoPostHttp(String url, Map<String, String> map, final MyBackParam myBackParam) {

        String code_str = (String) SPUtils.get(UIUtils.getContext(), CodeMap.accessToken, "");
        map.put(CodeMap.accessToken, code_str);
        HttpUtils.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                myBackParam.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                myBackParam.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                myBackParam.onFinished();
            }
        });
        return null;
    }
}
