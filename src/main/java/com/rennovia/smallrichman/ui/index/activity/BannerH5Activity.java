/*
 * Shows a web page in the shared web screen of CommonWebActivity, taking the URL from the starting
 * intent's "bannerUrl" extra. AsyncGetUrl loads that URL, or shows the fail page when it is null
 * or empty. reLoad runs it again, and so does an OK result for request code 1.
 */
package com.rennovia.smallrichman.ui.index.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.rennovia.smallrichman.base.activity.CommonWebActivity;

/**
 * 资源加载网页
 */
public class BannerH5Activity extends CommonWebActivity {

    @Override
    protected void AsyncGetUrl() {
        //怎么接受另外一个Activity的意图 是谁启动的谁接受
        Intent startThisActivityIntent = getIntent();
        String url = startThisActivityIntent.getStringExtra("bannerUrl");
        if (!TextUtils.isEmpty(url)) {
            // The web view is made visible only when there is a URL to load.
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(startThisActivityIntent.getStringExtra("bannerUrl"));
        } else {
            showFailPage();
        }
    }

    @Override
    protected boolean showIvRight() {
        return false;
    }

    @Override
    protected String setTitle() {
        return "";
    }

    @Override
    protected void reLoad() {
        // The wait page goes up first, so a retry shows loading until AsyncGetUrl either loads the
        // page or switches to the fail page.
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
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            AsyncGetUrl();
        }
    }
}
