/*
 * Shows the sales registration agreement in a WebView. onCreate sets up the title bar and views,
 * then requests the app configuration through xUtils with the stored token. On retCode 1 it loads
 * saleRegisterAgreementUrl from the parsed MyBean, and later link taps stay inside the WebView.
 * The loading panel hides whenever a response arrives, the error panel appears only on request
 * failure, and the back key steps through web history before closing the screen.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserApplyAgreeActivity extends AppCompatActivity {
    private WebView wvplatform;
    private LinearLayout llerror;
    private  LinearLayout llloading;
    /**
     * Configuration endpoint under CZApi.BASE_URL; the response carries several links and a
     * service phone, but only the sales agreement URL is used here.
     */
    private String url = CZApi.BASE_URL + "configure/app/get";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        initView();
        initData();
    }

    private void initView() {
        BaseTopInit.initTop(UserApplyAgreeActivity.this,true,"申请协议");
        wvplatform = (WebView) findViewById(R.id.wv_platform);
        llerror = (LinearLayout) findViewById(R.id.ll_error);
        llloading = (LinearLayout) findViewById(R.id.ll_loading);
        // JavaScript is enabled before any page is loaded, so scripts on the agreement page run.
        wvplatform.getSettings().setJavaScriptEnabled(true);
    }
    private void initData() {

        RequestParams params = new RequestParams(url);
        String accesstoken = (String) SPUtils.get(UserApplyAgreeActivity.this, CodeMap.accessToken, "");
        params.addBodyParameter(CodeMap.accessToken, accesstoken);
        x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(result);
                // Loading hides on every success, but the WebView is only shown for retCode 1;
                // other codes leave both the loading and error panels hidden.
                llloading.setVisibility(View.GONE);
                Gson gson = new Gson();
                UserApplyAgreeActivity.MyBean myBean = gson.fromJson(result, UserApplyAgreeActivity.MyBean.class);
                if (myBean.retCode == 1) {
                    wvplatform.setVisibility(View.VISIBLE);
                    // Expects data to be present whenever retCode is 1.
                    String registerAgreementUrl = myBean.data.saleRegisterAgreementUrl;


                    wvplatform.loadUrl(registerAgreementUrl);
                    // Loading the URL in this view and returning true keeps every link navigation
                    // inside the WebView instead of passing it to another app.
                    wvplatform.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            wvplatform.loadUrl(url);
                            return true;
                        }
                    });

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                llloading.setVisibility(View.GONE);
                llerror.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Gson target for the configuration response; the field names must match the JSON keys for
     * values to be filled.
     */
    public class MyBean {

        public int retCode;
        public String retMsg;
        public DataBean data;

        public class DataBean {

            public String saleRegisterAgreementUrl;

            public String introduceUrl;
            public String registerAgreementUrl;
            public String vehicleAppraisalUrl;
            public String servicePhone;

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; for example, after one followed link, back returns
        // to the agreement.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wvplatform.canGoBack()) {
            wvplatform.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }

        // Back with no page to go back to finishes the activity; other keys are left to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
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
}
