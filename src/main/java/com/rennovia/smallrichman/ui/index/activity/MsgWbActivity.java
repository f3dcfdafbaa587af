/*
 * Reuses CommonWebActivity to show a message's linked page. AsyncGetUrl reads the URL from the
 * Intent and loads it, or shows the failure page when the URL is missing. reLoad shows the waiting
 * page before trying again with the same extra.
 */
package com.rennovia.smallrichman.ui.index.activity;

import android.text.TextUtils;
import android.view.View;

import com.rennovia.smallrichman.base.activity.CommonWebActivity;

/**
 * 消息详情中“查看更多”打开的网页，地址来自 extra "msgUrl"。
 */
public class MsgWbActivity extends CommonWebActivity {

    @Override
    protected void AsyncGetUrl() {
        String url = getIntent().getStringExtra("msgUrl");
        if (!TextUtils.isEmpty(url)) {
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(url);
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
        return "消息详情";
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
}
