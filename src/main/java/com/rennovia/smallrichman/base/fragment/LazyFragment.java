package com.rennovia.smallrichman.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennovia.smallrichman.base.baseLoading.LoadingAndRetryManager;

/**
 * Fragment for a ViewPager page that loads its data only when the page is first visible. Its
 * view is wrapped by LoadingAndRetryManager and shows loading until the subclass shows content
 * or the empty view.
 */
public abstract class LazyFragment extends Fragment {
    private LoadingAndRetryManager mLoadingAndRetryManager;
    private boolean isPrepared;
    private boolean isLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = setContentView(inflater, container, savedInstanceState);
        // No retry view is ever shown here, so no retry event is needed.
        mLoadingAndRetryManager = new LoadingAndRetryManager(content, null);
        isPrepared = true;
        tryLazyLoad();
        return mLoadingAndRetryManager.getLoadingAndRetryLayout();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        if (isPrepared && getUserVisibleHint() && !isLoaded) {
            isLoaded = true;
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPrepared = false;
        isLoaded = false;
    }

    protected void showContentView() {
        mLoadingAndRetryManager.showContent();
    }

    protected void showEmptyView() {
        mLoadingAndRetryManager.showEmpty();
    }

    /**
     * Builds the page's own view, not yet attached to container.
     */
    protected abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Loads the data; called once when the page first becomes visible.
     */
    public abstract void lazyLoad();
}
