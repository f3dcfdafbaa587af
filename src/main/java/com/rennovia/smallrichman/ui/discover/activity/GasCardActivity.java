/*
 * Shows the fuel card top-up page in the shared web screen. Each URL fetch also requests the app
 * configuration from AppConfigManager. The fuel card URL in that configuration is loaded into the
 * web view, and the failure page is shown when the URL is empty or the request fails. The
 * configuration is kept so that setMessage can return its disclaimer. The pending request is
 * cancelled in onDestroy.
 */
package com.rennovia.smallrichman.ui.discover.activity;

import android.text.TextUtils;
import android.view.View;

import com.rennovia.smallrichman.base.activity.CommonWebActivity;
import com.rennovia.smallrichman.ui.carInsurance.mode.ConfigBean;
import com.rennovia.smallrichman.utils.AppConfigManager;
import com.rennovia.smallrichman.utils.SPUtils;

import org.xutils.common.Callback.Cancelable;

public class GasCardActivity extends CommonWebActivity {
    ConfigBean.DataBean mDataBean;
    Cancelable mCancelable;

    @Override
    protected boolean showAlertDialog() {
        // The preference key is the runtime class's simple name, so each activity keeps its own
        // flag. The first call stores "y" and returns true; every later call finds the stored
        // value and returns false.
        String isAlert = (String) SPUtils.get(this, this.getClass().getSimpleName(),"");
        if (TextUtils.isEmpty(isAlert)){
            SPUtils.put(this,this.getClass().getSimpleName(),"y");
            return true;
        }else {
            return false;
        }
    }

    @Override
    protected boolean showIvRight() {
        return true;
    }

    @Override
    protected String setTitle() {
        return "加油卡充值";
    }

    @Override
    protected void reLoad() {
        // Reloading shows the wait page and then runs the same fetch path as the first load.
        showWaitPage();
        AsyncGetUrl();
    }

    @Override
    protected void AsyncGetUrl() {
        super.AsyncGetUrl();
        getConfiguration();
    }

    public void getConfiguration(){
        // Only the latest request is held. Each reload overwrites it, and onDestroy cancels
        // whatever is held then.
        mCancelable = AppConfigManager.getInstance().getConfigMessage(this, new AppConfigManager.AppConfigListener() {
            @Override
            public void onResult(ConfigBean.DataBean mData) {
                // The configuration is stored before the URL check, so the disclaimer is available
                // even when the page fails to load.
                GasCardActivity.this.mDataBean = mData;
                String url = mData.fuelCardUrl;
                if (!TextUtils.isEmpty(url)){
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.loadUrl(url);
                }else {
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
    protected void onDestroy() {
        super.onDestroy();
        if (mCancelable != null) {
            mCancelable.cancel();
        }
    }

    @Override
    protected String setMessage() {
        // Before onResult has run, mDataBean is null and the fixed fallback text is returned.
        if (mDataBean != null){
            return mDataBean.fuelCardDisclaimer;
        }else {
            return "相关服务和责任将由第三方承担，如有问题请咨询该公司客服";
        }
    }
}
