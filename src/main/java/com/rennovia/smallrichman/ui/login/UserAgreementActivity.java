/*
 * Shows the registration agreement page in a WebView. The loading layout stays up until
 * AppConfigManager answers. The listener then hides it and shows either the WebView with
 * registerAgreementUrl or the error layout. The request's Cancelable is kept for onDestroy, and
 * Umeng page statistics are reported in onResume and onPause.
 */
package com.rennovia.smallrichman.ui.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.ui.carInsurance.mode.ConfigBean;
import com.rennovia.smallrichman.utils.AppConfigManager;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

/**
 * 用户注册协议：the config's registerAgreementUrl in a WebView (same layout as UserApplyAgreeActivity).
 */
public class UserAgreementActivity extends AppCompatActivity {
    private WebView wvplatform;
    private LinearLayout llerror;
    private LinearLayout llloading;
    /**
     * Handle to the config request; it stays null until initData stores it.
     */
    private Callback.Cancelable cancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        initView();
        initData();
    }

    private void initView() {
        BaseTopInit.initTop(UserAgreementActivity.this, true, "用户协议");
        wvplatform = (WebView) findViewById(R.id.wv_platform);
        llerror = (LinearLayout) findViewById(R.id.ll_error);
        llloading = (LinearLayout) findViewById(R.id.ll_loading);
        wvplatform.getSettings().setJavaScriptEnabled(true);
    }

    private void initData() {
        cancelable = AppConfigManager.getInstance().getConfigMessage(this, new AppConfigManager.AppConfigListener() {
            @Override
            public void onResult(ConfigBean.DataBean data) {
                llloading.setVisibility(View.GONE);
                // A null config or an empty URL is treated like a failed request and shows the
                // error layout.
                if (data == null || TextUtils.isEmpty(data.registerAgreementUrl)) {
                    llerror.setVisibility(View.VISIBLE);
                    return;
                }
                wvplatform.setVisibility(View.VISIBLE);
                // The client is installed only once the URL is known. Every link tapped in the
                // page is loaded again in this same WebView, and returning true stops the default
                // handling.
                wvplatform.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        wvplatform.loadUrl(url);
                        return true;
                    }
                });
                wvplatform.loadUrl(data.registerAgreementUrl);
            }

            @Override
            public void onError() {
                llloading.setVisibility(View.GONE);
                llerror.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; only when there is none does the Activity
        // handle the key and close.
        if (keyCode == KeyEvent.KEYCODE_BACK && wvplatform.canGoBack()) {
            wvplatform.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the config request if it is still running when the page is destroyed.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }
}
