/*
 * Wraps a content view and three state views in one FrameLayout so that a page can switch between
 * them with one call. The constructor builds and stacks the views and shows loading. The caller
 * returns getLoadingAndRetryLayout as its root view and later calls showContent, showRetry or
 * showEmpty.
 */
package com.rennovia.smallrichman.base.baseLoading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 把内容 View 包进一个 FrameLayout，里面还有加载中、重试、空数据三个布局，同一时间只显示其中一个。
 * 三个布局 id 由 MyApplication.initLoading 设置，必须在创建管理器之前设好。
 */
public class LoadingAndRetryManager {
    /**
     * Static, so one setting serves every manager created afterwards.
     */
    public static int BASE_RETRY_LAYOUT_ID;
    public static int BASE_LOADING_LAYOUT_ID;
    public static int BASE_EMPTY_LAYOUT_ID;

    private final FrameLayout mLoadingAndRetryLayout;
    private final View mContentView;
    private final View mLoadingView;
    private final View mRetryView;
    private final View mEmptyView;

    /**
     * content 不能已有父布局（inflate 时 attachToRoot 为 false）。listener 可为 null。创建后显示加载中。
     */
    public LoadingAndRetryManager(View content, OnLoadingAndRetryListener listener) {
        mContentView = content;
        mLoadingAndRetryLayout = new FrameLayout(content.getContext());
        LayoutInflater inflater = LayoutInflater.from(content.getContext());
        // Passing the frame as parent with attach set to false lets each layout's own width and
        // height attributes become its layout params before addView.
        mLoadingView = inflater.inflate(BASE_LOADING_LAYOUT_ID, mLoadingAndRetryLayout, false);
        mRetryView = inflater.inflate(BASE_RETRY_LAYOUT_ID, mLoadingAndRetryLayout, false);
        mEmptyView = inflater.inflate(BASE_EMPTY_LAYOUT_ID, mLoadingAndRetryLayout, false);
        mLoadingAndRetryLayout.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the content, so these views draw on top of it in the frame.
        mLoadingAndRetryLayout.addView(mLoadingView);
        mLoadingAndRetryLayout.addView(mRetryView);
        mLoadingAndRetryLayout.addView(mEmptyView);
        if (listener != null) {
            // The retry view gets its handlers here, before it can ever be shown.
            listener.setRetryEvent(mRetryView);
        }
        showLoading();
    }

    /** 包装后的布局，作为页面的根 View 返回。 */
    public View getLoadingAndRetryLayout() {
        return mLoadingAndRetryLayout;
    }

    public void showLoading() {
        show(mLoadingView);
    }

    public void showRetry() {
        show(mRetryView);
    }

    public void showEmpty() {
        show(mEmptyView);
    }

    public void showContent() {
        show(mContentView);
    }

    /**
     * Sets all four views on every call, so only the one passed in stays visible.
     */
    private void show(View view) {
        mContentView.setVisibility(view == mContentView ? View.VISIBLE : View.GONE);
        mLoadingView.setVisibility(view == mLoadingView ? View.VISIBLE : View.GONE);
        mRetryView.setVisibility(view == mRetryView ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(view == mEmptyView ? View.VISIBLE : View.GONE);
    }
}
