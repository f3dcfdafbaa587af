/*
 * Shows a text given at creation. createFragment stores it in the arguments, setContentView finds
 * the text view, and lazyLoad fills it in and shows the content the first time the page is
 * visible.
 */
package com.rennovia.smallrichman.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennovia.smallrichman.R;

/**
 * A loan detail tab that shows one text.
 */
public class LoanLazyFragment extends LazyFragment {
    private static final String TEXT = "text";
    private TextView mTextView;

    /**
     * Keeping the text in the arguments rather than in a field lets it come back when the system
     * recreates the fragment.
     */
    public static Fragment createFragment(String text) {
        LoanLazyFragment fragment = new LoanLazyFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TEXT, text);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loan_lazy_fragment, container, false);
        mTextView = (TextView) view.findViewById(R.id.loan_lazy_text);
        return view;
    }

    @Override
    public void lazyLoad() {
        mTextView.setText(getArguments().getString(TEXT));
        showContentView();
    }
}
