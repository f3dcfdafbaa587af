// Part of the replacement of the jingchen pull-to-refresh library for this build (the library can't be
// had): a pull layout (see PullLayout) with its own listener, access to its content view and autoRefresh.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CustomRefreshLayout extends PullLayout {
    private OnPullListener listener;

    public CustomRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPullListener(OnPullListener listener) {
        this.listener = listener;
    }

    /** The content view (a PullableListView in the app's layouts). */
    public View getPullableView() {
        return content();
    }

    /** Shows the refreshing head and calls onRefresh, as a pull would. */
    public void autoRefresh() {
        startRefresh();
    }

    @Override
    void callRefresh() {
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    @Override
    void callLoadMore() {
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public interface OnPullListener {
        void onRefresh(CustomRefreshLayout pullToRefreshLayout);

        void onLoadMore(CustomRefreshLayout pullToRefreshLayout);
    }
}
