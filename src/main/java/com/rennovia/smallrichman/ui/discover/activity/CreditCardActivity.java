/*
 * Credit card web page. AsyncGetUrl runs the base class's version, then requests the app config;
 * its creditUrl is loaded into the web view, and the fail page is shown instead if that URL is
 * empty or the request fails. The first-entry alert is turned off, and the pending request is
 * cancelled in onDestroy.
 */
package com.rennovia.smallrichman.ui.discover.activity;

import android.text.TextUtils;
import android.view.View;

import com.rennovia.smallrichman.base.activity.CommonWebActivity;
import com.rennovia.smallrichman.ui.carInsurance.mode.ConfigBean;
import com.rennovia.smallrichman.utils.AppConfigManager;

import org.xutils.common.Callback;

/**
 * 描述 :信用卡
 */
public class CreditCardActivity extends CommonWebActivity {
    Callback.Cancelable mCancelable;
    ConfigBean.DataBean mData;

    @Override
    protected void AsyncGetUrl() {
        // The base behaviour runs before the config request is started.
        super.AsyncGetUrl();
        getConfiguration();
    }


    @Override
    protected boolean showIvRight() {
        return false;
    }

    @Override
    protected String setTitle() {
        return "信用卡";
    }

    @Override
    protected void reLoad() {
        // Retry: wait page, then AsyncGetUrl again, which also repeats the base call.
        showWaitPage();
        AsyncGetUrl();
    }

    public void getConfiguration() {
        // A result replaces mData and either loads creditUrl or shows the fail page; an error
        // leaves mData unchanged.
        mCancelable = AppConfigManager.getInstance().getConfigMessage(this, new AppConfigManager.AppConfigListener() {
            @Override
            public void onResult(ConfigBean.DataBean mData) {
                CreditCardActivity.this.mData = mData;
                String url = mData.creditUrl;
                if (!TextUtils.isEmpty(url)) {
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.loadUrl(url);
                } else {
                    showFailPage();
                }
            }

            @Override
            public void onError() {
                showFailPage();
            }
        });
    }

    @Override
    protected boolean showAlertDialog() {
        // No first-entry prompt for this page, unlike the violation, appraisal and financing
        // pages.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCancelable != null) {
            mCancelable.cancel();
        }
    }

}
