/*
 * Finance platform web page with the same flow as the credit card page: the base AsyncGetUrl, then
 * an app config request whose financePlatformUrl is loaded, or the fail page if that URL is empty
 * or the request fails. Unlike that page, it shows the alert on first entry, and the alert's text
 * comes from financePlatformDisclaimer once the config has arrived.
 */
package com.rennovia.smallrichman.ui.discover.activity;

import android.text.TextUtils;
import android.view.View;

import com.rennovia.smallrichman.base.activity.CommonWebActivity;
import com.rennovia.smallrichman.ui.carInsurance.mode.ConfigBean;
import com.rennovia.smallrichman.utils.AppConfigManager;
import com.rennovia.smallrichman.utils.SPUtils;

import org.xutils.common.Callback;

/**
 * 描述 :理财
 */
public class FinancingActivity extends CommonWebActivity {
    Callback.Cancelable mCancelable;
    /**
     * Config data from the last result; null until then, and read by setMessage.
     */
    ConfigBean.DataBean mDataBean;

    @Override
    protected void AsyncGetUrl() {
        super.AsyncGetUrl();
        getConfiguration();
    }

    @Override
    protected boolean showIvRight() {
        return true;
    }

    @Override
    protected String setTitle() {
        return "理财";
    }

    @Override
    protected void reLoad() {
        showWaitPage();
        AsyncGetUrl();
    }

    public void getConfiguration() {
        mCancelable = AppConfigManager.getInstance().getConfigMessage(this, new AppConfigManager.AppConfigListener() {
            @Override
            public void onResult(ConfigBean.DataBean mData) {
                // Kept before the URL check so setMessage can use it even when the page fails.
                mDataBean = mData;
                String url = mData.financePlatformUrl;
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
        // 仅首次进入时提示
        if (TextUtils.isEmpty((CharSequence) SPUtils.get(this, getClass()
                .getSimpleName(), ""))) {
            SPUtils.put(this, getClass()
                    .getSimpleName(), "y");
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCancelable != null) {
            mCancelable.cancel();
        }
    }

    @Override
    protected String setMessage() {
        // The default text is used until the config arrives.
        return mDataBean != null ? mDataBean.financePlatformDisclaimer : "相关服务和责任将由第三方承担，如有问题请咨询该公司客服";
    }
}
