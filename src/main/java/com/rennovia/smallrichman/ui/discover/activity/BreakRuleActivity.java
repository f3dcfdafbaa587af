/*
 * Traffic-violation web page built on CommonWebActivity's hooks. AsyncGetUrl asks the server for a
 * page URL using the stored access token and loads it into the web view, and it also starts a
 * config request that fetches the disclaimer shown by setMessage. A 1006 return code opens the
 * login screen with request code 1; an OK result reloads, and any other result closes this
 * activity. Both pending requests are cancelled in onDestroy.
 */
package com.rennovia.smallrichman.ui.discover.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.rennovia.smallrichman.base.activity.CommonWebActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.carInsurance.mode.ConfigBean;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.utils.AppConfigManager;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.UIUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述 :违章查缴
 */
public class BreakRuleActivity extends CommonWebActivity {
    /**
     * Handle of the URL request, cancelled in onDestroy.
     */
    Callback.Cancelable mCancelable;

    /**
     * Handle of the config request, kept apart from mCancelable so onDestroy can cancel each.
     */
    Callback.Cancelable cancelable;
    /**
     * Config data block from the last successful config request; null until it arrives, and read
     * by setMessage.
     */
    ConfigBean.DataBean mDataBean;

    @Override
    protected void AsyncGetUrl() {
        RequestParams params = new RequestParams(CZApi.VEHICLE_ILLEGA);

        // An empty token is sent when none is stored; the server's return code then decides
        // between the page and the login screen.
        String token = (String) SPUtils.get(UIUtils.getContext(), CodeMap.accessToken, "");
        params.addQueryStringParameter(CodeMap.accessToken, token);

        mCancelable = x.http().request(HttpMethod.GET, params, new MyCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int retCode = jsonObject.getInt("retCode");
                    // Success is retCode 1; then data must hold a url key, or the fail page shows.
                    // A missing data object makes getJSONObject throw, and the catch turns that
                    // into the fail page.
                    if ("1".equals("" + retCode)) {
                        JSONObject object = jsonObject.getJSONObject("data");

                        if (object != null && object.has("url")) {
                            String url = object.getString("url");
                            mWebView.setVisibility(View.VISIBLE);
                            mWebView.loadUrl(url);

                        } else {
                            showFailPage();

                        }


                    } else if (retCode == 1006) {
                        // 未登录，先跳转登录页
                        startActivityForResult(new Intent(BreakRuleActivity.this, LoginActivity.class), 1);
                        // The fail page stays behind the login screen; onActivityResult then
                        // either reloads or finishes.
                        showFailPage();
                    } else {
                        showFailPage();
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing key lands here and shows the fail page.
                    e.printStackTrace();
                    showFailPage();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                showFailPage();
            }

            // A cancellation, as triggered from onDestroy, shows no fail page.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });

        // Started right after the URL request without waiting for it, so the two can finish in
        // either order.
        getConfiguration();
    }

    private void getConfiguration() {
        // onError leaves mDataBean as it was, so setMessage falls back to its default text.
        cancelable = AppConfigManager.getInstance().getConfigMessage(this, new AppConfigManager.AppConfigListener() {
            @Override
            public void onResult(ConfigBean.DataBean mData) {
                mDataBean = mData;
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    protected void reLoad() {
        // Retry path: wait page, then both requests again; it is also run after a successful
        // login.
        showWaitPage();
        AsyncGetUrl();
    }

    @Override
    protected boolean showIvRight() {
        return true;
    }

    @Override
    protected String setTitle() {
        return "违章查缴";
    }


    /**
     * Returns true only on the first entry. The class's simple name is stored as a preferences key
     * with the value "y", so later calls see a non-empty value; each activity gets its own key
     * this way.
     */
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
        if (requestCode == 1 && resultCode == RESULT_OK) {
            reLoad();
        } else if (requestCode == 1) {
            // A result other than OK from login closes the screen instead of leaving the fail page
            // up.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCancelable != null) {
            mCancelable.cancel();
        }
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    /**
     * Disclaimer text for the base class's alert; what it returns depends on whether the config
     * request has finished yet.
     */
    @Override
    protected String setMessage() {
        // A config without vehicleIllegalDisclaimer also gets the fallback.
        return mDataBean != null && !TextUtils.isEmpty(mDataBean.vehicleIllegalDisclaimer) ? mDataBean.vehicleIllegalDisclaimer : "相关服务和责任将由第三方承担，如有问题请咨询该公司客服";
    }
}
