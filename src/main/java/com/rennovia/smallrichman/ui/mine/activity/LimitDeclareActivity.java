/*
 * Shows the bank limit explanation page: after the base class's AsyncGetUrl it fetches the app
 * configuration through AppConfigManager and loads its bankLimitUrl into the WebView. An empty URL
 * or a config error shows the fail page, and reLoad repeats the whole fetch. The config request is
 * cancelled on destroy, and page52 is tracked in Umeng while visible.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.text.TextUtils;
import android.view.View;

import com.rennovia.smallrichman.base.activity.CommonWebActivity;
import com.rennovia.smallrichman.ui.carInsurance.mode.ConfigBean;
import com.rennovia.smallrichman.utils.AppConfigManager;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

public class LimitDeclareActivity extends CommonWebActivity {
    Callback.Cancelable mCancelable;
    ConfigBean.DataBean mData;


    @Override
    protected void AsyncGetUrl() {
        // The base step runs first, then the config request whose callback fills the WebView.
        super.AsyncGetUrl();
        getConfiguration();
    }

    @Override
    protected boolean showIvRight() {
        return false;
    }

    @Override
    protected String setTitle() {
        return "限额说明";
    }

    @Override
    protected void reLoad() {
        // reLoad goes through AsyncGetUrl instead of reloading the WebView, so a fresh config and
        // its current URL are fetched each time.
        showWaitPage();
        AsyncGetUrl();
    }

    public void getConfiguration() {
        // The returned handle is kept so onDestroy can cancel a config request still pending.
        mCancelable = AppConfigManager.getInstance().getConfigMessage(this, new AppConfigManager.AppConfigListener() {
            @Override
            public void onResult(ConfigBean.DataBean mData) {
                // The local parameter shadows the field, hence the explicit outer this when
                // storing the config.
                LimitDeclareActivity.this.mData = mData;
                String bankLimitUrl = mData.bankLimitUrl;
                // A null or empty bankLimitUrl counts as failure and shows the fail page instead
                // of loading.
                if (!TextUtils.isEmpty(bankLimitUrl)) {
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.loadUrl(bankLimitUrl);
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
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCancelable != null) {
            mCancelable.cancel();
        }
    }

    /**
     * 友盟统计分析
     **/
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("page52");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page52");
        MobclickAgent.onPause(this);
    }
}
