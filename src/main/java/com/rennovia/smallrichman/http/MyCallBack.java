/*
 * Gives every CommonCallback method an empty body, so an anonymous subclass such as the one in
 * SetNameActivity overrides only onSuccess.
 */
package com.rennovia.smallrichman.http;

import org.xutils.common.Callback;

/**
 * 空实现的请求回调，调用处只覆写需要的方法。失败时这里不提示。
 */
public class MyCallBack<T> implements Callback.CommonCallback<T> {

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
