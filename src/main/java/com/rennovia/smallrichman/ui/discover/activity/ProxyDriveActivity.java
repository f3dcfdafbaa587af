/*
 * Shows a driving-service web page in the shared web screen. Each URL fetch requests the app
 * configuration, and loads its driveServiceUrl with stored latitude and longitude appended; an
 * empty URL or a failed request shows the failure page. The web view has geolocation enabled. A
 * RESULT_OK for request code 1 runs the fetch again. The configuration's disclaimer becomes the
 * alert message once it has arrived, and the pending request is cancelled in onDestroy.
 */
package com.rennovia.smallrichman.ui.discover.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.rennovia.smallrichman.base.activity.CommonWebActivity;
import com.rennovia.smallrichman.ui.carInsurance.mode.ConfigBean;
import com.rennovia.smallrichman.utils.AppConfigManager;
import com.rennovia.smallrichman.utils.SPUtils;

import org.xutils.common.Callback.Cancelable;

public class ProxyDriveActivity extends CommonWebActivity {
    ConfigBean.DataBean mDataBean;
    Cancelable mCancelable;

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
        return "代驾";
    }

    @Override
    protected void reLoad() {
        showWaitPage();
        AsyncGetUrl();
    }

    public void getConfiguration(){
        // Each fetch overwrites mCancelable, so only the latest request can be cancelled in
        // onDestroy.
        mCancelable = AppConfigManager.getInstance().getConfigMessage(this, new AppConfigManager.AppConfigListener() {
            @Override
            public void onResult(ConfigBean.DataBean mData) {
                ProxyDriveActivity.this.mDataBean = mData;
                String url = mData.driveServiceUrl;
                if (!TextUtils.isEmpty(url)) {
                    mWebView.setVisibility(View.VISIBLE);
                    // The stored values are cast to String, so they must be saved as strings;
                    // missing ones become "".
                    String lat = (String)SPUtils.get(ProxyDriveActivity.this,"latitude","");
                    String lon = (String)SPUtils.get(ProxyDriveActivity.this,"longitude","");
                    // The parameters are joined with "&", so the configured URL is expected to
                    // already carry a "?" query part. For example, "…?a=1" becomes
                    // "…?a=1&lat=30.1&lon=120.2", and missing values give "&lat=&lon=".
                    mWebView.loadUrl(url + "&lat=" + lat + "&lon=" + lon);
                }else{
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
        // The flag is stored under this class's simple name: the first call stores "y" and returns
        // true, and later calls return false.
        String isAlert = (String) SPUtils.get(this, this.getClass().getSimpleName(), "");
        if (TextUtils.isEmpty(isAlert)) {
            SPUtils.put(this, this.getClass().getSimpleName(), "y");
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void setWebView(WebView mWebView) {
        super.setWebView(mWebView);
        // Enables the JavaScript geolocation API for the page, on top of the base web view setup.
        mWebView.getSettings().setGeolocationEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                // Only RESULT_OK for request code 1 triggers a fresh configuration fetch and page
                // load; other results are ignored.
                if (resultCode == RESULT_OK){
                    AsyncGetUrl();
                }
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCancelable != null){
            mCancelable.cancel();
        }
    }

    @Override
    protected String setMessage() {
        // Until a configuration has arrived, the fixed fallback disclaimer is returned.
        if (mDataBean != null){
            return mDataBean.driveServiceDisclaimer;
        }else {
            return "相关服务和责任将由第三方承担，如有问题请咨询该公司客服";
        }
    }

}
