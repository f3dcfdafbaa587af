package com.rennovia.smallrichman.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Base of fragments laid out with @ContentView and bound with @ViewInject. The view is injected,
 * then initView and initData run once.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The host activity.
     */
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this, inflater, container);
        initView();
        initData();
        return view;
    }

    protected abstract void initView();

    protected abstract void initData();
}
