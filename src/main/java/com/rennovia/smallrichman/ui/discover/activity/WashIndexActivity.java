/*
 * Shows the car wash index web page for a city passed in by startWashIndexActivity. The base URL
 * comes from the shared app configuration, and the city is appended as a cityName query parameter.
 * A missing base URL or a failed fetch shows the fail page instead. The page is tracked as page47
 * with Umeng between onResume and onPause, and the pending configuration request is cancelled in
 * onDestroy.
 */
package com.rennovia.smallrichman.ui.discover.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.rennovia.smallrichman.base.activity.CommonWebActivity;
import com.rennovia.smallrichman.ui.carInsurance.mode.ConfigBean;
import com.rennovia.smallrichman.utils.AppConfigManager;
import com.umeng.analytics.MobclickAgent;

public class WashIndexActivity extends CommonWebActivity {

    org.xutils.common.Callback.Cancelable mCancelable;
    ConfigBean.DataBean mData;
    @Override
    protected void AsyncGetUrl() {
        getConfiguration();
    }

    private void getConfiguration() {
        mCancelable = AppConfigManager.getInstance().getConfigMessage(this, new AppConfigManager.AppConfigListener() {
            @Override
            public void onResult(ConfigBean.DataBean mData) {
                WashIndexActivity.this.mData = mData;
                String city = getIntent().getStringExtra("city");
                // For example, washIndexUrl "W" and city "C" give "W?cityName=C". A missing city
                // extra is null, which Java string concatenation appends as the text null.
                String url = mData.washIndexUrl+"?cityName="+city;
                // the configured base URL decides whether there is a page to load
                if (!TextUtils.isEmpty(mData.washIndexUrl)) {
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
    protected boolean showIvRight() {
        return false;
    }

    @Override
    protected String setTitle() {
        return "洗车指数";
    }

    @Override
    protected void reLoad() {
        showWaitPage();
        AsyncGetUrl();
    }

    @Override
    protected boolean showAlertDialog() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only an OK result for request code 1 triggers a fresh configuration fetch and
                // page load.
                if (resultCode == RESULT_OK) {
                    AsyncGetUrl();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected String setMessage() {
        // Falls back to the fixed disclaimer text while no configuration has arrived.
        return (mData != null ? mData.vehicleAppraisalDisclaimer : "相关服务和责任将由第三方承担，如有问题请咨询该公司客服");
    }

    @Override
    protected void setWebView(WebView mWebView) {
        super.setWebView(mWebView);
    }

    public static void startWashIndexActivity(Context context,String city) {
        Intent intent = new Intent(context, WashIndexActivity.class);
        intent.putExtra("city",city);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls are paired in onResume and onPause, so each visible period
        // is recorded under the same page name.
        MobclickAgent.onPageStart("page47");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page47");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the configuration request if it is still pending when the activity is destroyed.
        if (mCancelable != null) {
            mCancelable.cancel();
        }
    }
}
