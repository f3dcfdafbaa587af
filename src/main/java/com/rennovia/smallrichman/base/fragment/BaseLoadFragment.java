package com.rennovia.smallrichman.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennovia.smallrichman.base.activity.LoadingPage;

import java.util.List;

/**
 * Base of fragments whose page is a LoadingPage. The page shows loading at first; the success
 * view is built, then initFragmentData runs. subShow asks onSubLoad for the state and shows it.
 */
public abstract class BaseLoadFragment extends Fragment {
    /**
     * The host activity.
     */
    protected Context mContext;
    protected LoadingPage mLoadingPage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLoadingPage = new LoadingPage(mContext);
        mLoadingPage.setSuccessView(onCreateSubSuccessedView());
        initFragmentData();
        return mLoadingPage;
    }

    /**
     * Shows the page for the state onSubLoad returns now.
     */
    public void subShow() {
        if (mLoadingPage != null) {
            mLoadingPage.show(onSubLoad());
        }
    }

    /**
     * null is an error, an empty list is empty, anything else is success.
     */
    public LoadingPage.ResultState check(Object data) {
        if (data == null) {
            return LoadingPage.ResultState.STATE_ERROR;
        }
        if (data instanceof List && ((List) data).isEmpty()) {
            return LoadingPage.ResultState.STATE_EMPTY;
        }
        return LoadingPage.ResultState.STATE_SUCCESSED;
    }

    protected abstract void initFragmentData();

    public abstract LoadingPage.ResultState onSubLoad();

    public abstract View onCreateSubSuccessedView();
}
