/*
 * Template for fragments: onCreateView calls initFragmentView and then initFragmentData, so the
 * data step can already use the views built in the first step. mContext is set in onAttach, before
 * either hook runs.
 */
package com.rennovia.smallrichman.ui.discover.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment base without loading states: the subclass builds its view, then fills it.
 */
public abstract class NoStatusBaseFragment extends Fragment {
    /**
     * The host activity.
     */
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initFragmentView();
        initFragmentData();
        return view;
    }

    public abstract View initFragmentView();

    public abstract void initFragmentData();
}
