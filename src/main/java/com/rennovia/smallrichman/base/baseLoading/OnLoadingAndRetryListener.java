package com.rennovia.smallrichman.base.baseLoading;

import android.view.View;

/**
 * 由使用 LoadingAndRetryManager 的页面实现：给重试页面上的按钮挂上重试事件。
 */
public interface OnLoadingAndRetryListener {
    /** retryView 是刚加载的重试布局（BASE_RETRY_LAYOUT_ID）。 */
    void setRetryEvent(View retryView);
}
