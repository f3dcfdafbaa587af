/*
 * Adds empty waiting, started and loading hooks to MyCallBack, so one object fits xUtils calls
 * that report progress.
 */
package com.rennovia.smallrichman.http;

import org.xutils.common.Callback;

/**
 * 带进度的空实现请求回调，调用处只覆写需要的方法。
 */
public class MyProgressCallBack<T> extends MyCallBack<T> implements Callback.ProgressCallback<T> {

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    }
}
