// Part of the replacement of the jingchen pull-to-refresh library for this build (the library can't be
// had): a pull layout (see PullLayout) with its own listener.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshLayout extends PullLayout {
    private OnPullListener listener;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPullListener(OnPullListener listener) {
        this.listener = listener;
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
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
