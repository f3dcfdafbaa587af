/*
 * Vehicle appraisal web page whose URL comes from the shared app config. AsyncGetUrl asks
 * AppConfigManager for the config data, and the callback loads vehicleAppraisalUrl or shows the
 * fail page if that URL is empty or the request fails. The same data block supplies the disclaimer
 * for setMessage, and startCarValueActivity is the launcher the discover grid calls for tile 4.
 */
package com.rennovia.smallrichman.ui.discover.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.rennovia.smallrichman.base.activity.CommonWebActivity;
import com.rennovia.smallrichman.ui.carInsurance.mode.ConfigBean;
import com.rennovia.smallrichman.utils.AppConfigManager;
import com.rennovia.smallrichman.utils.SPUtils;

import org.xutils.common.Callback;

/**
 * 描述 :车辆评估
 */
public class CarValueActivity extends CommonWebActivity {
    Callback.Cancelable mCancelable;

    /**
     * Last config data block; null until the first result.
     */
    ConfigBean.DataBean mData;

    @Override
    protected void AsyncGetUrl() {
        getConfiguration();
    }

    private void getConfiguration() {
        mCancelable = AppConfigManager.getInstance().getConfigMessage(this, new AppConfigManager.AppConfigListener() {
            @Override
            public void onResult(ConfigBean.DataBean mData) {
                // Stored before the URL check, so the disclaimer is there even when the page fails
                // to load.
                CarValueActivity.this.mData = mData;
                String url = mData.vehicleAppraisalUrl;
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
    protected boolean showIvRight() {
        return true;
    }

    @Override
    protected String setTitle() {
        return "车辆评估";
    }

    @Override
    protected void reLoad() {
        // Shows the wait page and repeats the config request.
        showWaitPage();
        AsyncGetUrl();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with OK re-runs the config request; other results are ignored here.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            AsyncGetUrl();
        }
    }

    @Override
    protected String setMessage() {
        // The default text is used before config arrives; after that, the config's
        // vehicleAppraisalDisclaimer is returned as it is.
        return mData != null ? mData.vehicleAppraisalDisclaimer : "相关服务和责任将由第三方承担，如有问题请咨询该公司客服";
    }

    /**
     * Starts the page from any Context, with no extras.
     */
    public static void startCarValueActivity(Context ctx) {
        Intent intent = new Intent(ctx, CarValueActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCancelable != null) {
            mCancelable.cancel();
        }
    }
}
