/*
 * Callbacks a list uses to request refreshing or loading more data.
 */
package com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.pulltorefresh.interfaces;

/**
 * Pull-to-refresh callbacks of PullToRefreshSwipeMenuListView.
 */
public interface IXListViewListener {
    void onRefresh();

    void onLoadMore();
}
