package com.rennovia.smallrichman.base.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.rennovia.smallrichman.R;

/**
 * A page that shows one of: loading, error (with the retry Button load_error_tv), empty, or the
 * success view its owner adds. It starts on loading.
 */
public class LoadingPage extends FrameLayout {

    /**
     * Result of a load, which decides the view shown.
     */
    public enum ResultState {
        STATE_SUCCESSED, STATE_ERROR, STATE_EMPTY
    }

    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;
    private View mSuccessView;

    public LoadingPage(Context context) {
        super(context);
        inflate(context, R.layout.base_loading_page, this);
        mLoadingView = findViewById(R.id.base_loading_view);
        mErrorView = findViewById(R.id.base_error_view);
        mEmptyView = findViewById(R.id.base_empty_view);
        show(null);
    }

    public void setSuccessView(View successView) {
        if (mSuccessView != null) {
            removeView(mSuccessView);
        }
        mSuccessView = successView;
        if (successView != null) {
            successView.setVisibility(View.GONE);
            addView(successView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Shows the view of the state; null means loading.
     */
    public void show(ResultState state) {
        mLoadingView.setVisibility(state == null ? View.VISIBLE : View.GONE);
        mErrorView.setVisibility(state == ResultState.STATE_ERROR ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(state == ResultState.STATE_EMPTY ? View.VISIBLE : View.GONE);
        if (mSuccessView != null) {
            mSuccessView.setVisibility(state == ResultState.STATE_SUCCESSED ? View.VISIBLE : View.GONE);
        }
    }
}
