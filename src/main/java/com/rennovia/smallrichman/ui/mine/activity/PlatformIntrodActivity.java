/*
 * Shows the platform introduction in a WebView whose address comes from the server. initData sends
 * the stored access token to the configure/app/get endpoint, and on retCode 1 it loads the
 * returned introduceUrl. A request error replaces the loading layout with an error layout whose
 * button just calls initData again. Links tapped in the page open in the same WebView, and the
 * back key steps back through its history before it closes the screen.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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

/**
 * 平台简介
 */
public class PlatformIntrodActivity extends AppCompatActivity {

    private WebView wvplatform;
    private LinearLayout llerror;
    private LinearLayout llloading;
    private Button bterror;
    /**
     * Built once from CZApi.BASE_URL when the activity is created; every retry reuses this
     * address.
     */
    private String url = CZApi.BASE_URL + "configure/app/get";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_introd);
        initView();

        initData();

    }

    private void initView() {
        BaseTopInit.initTop(this,true,"平台简介");
        wvplatform = (WebView) findViewById(R.id.wv_platform);
        llerror = (LinearLayout) findViewById(R.id.ll_error);
        llloading = (LinearLayout) findViewById(R.id.ll_loading);
        bterror = (Button) findViewById(R.id.load_error_tv);
        bterror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        // JavaScript is enabled here, before any page is loaded, so that the first page loaded
        // already runs with it.
        wvplatform.getSettings().setJavaScriptEnabled(true);
    }

    private void initData() {
        RequestParams params = new RequestParams(url);
        // The token is read with an empty-string default, so the parameter is always sent, even
        // when nothing is stored.
        String accesstoken = (String) SPUtils.get(this, CodeMap.accessToken, "");
        params.addBodyParameter(CodeMap.accessToken,accesstoken);
        x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String string) {
                LogUtils.e(string);
                llloading.setVisibility(View.GONE);
                Gson gson = new Gson();
                MyBean myBean = gson.fromJson(string, MyBean.class);
                // On retCode 1, the error layout is hidden and the WebView is shown before
                // loading, which also clears a previous error after a successful retry.
                if (myBean.retCode == 1){
                    llerror.setVisibility(View.GONE);
                    wvplatform.setVisibility(View.VISIBLE);
                    String introduceUrl = myBean.data.introduceUrl;
                    wvplatform.loadUrl(introduceUrl);
                    // Loading the tapped URL into the same view and returning true keeps
                    // navigation inside this WebView rather than handing links to another app.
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
                // Hides the spinner and shows the error layout, whose button re-runs initData.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first pops WebView history; with no history left it finishes the activity and
        // returns false rather than passing the key to super. Other keys go to super.
        if((keyCode == KeyEvent.KEYCODE_BACK) && wvplatform.canGoBack()) {
            wvplatform.goBack();
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gson mapping of the configuration response; this screen reads only introduceUrl from it.
     */
    public class MyBean {

        public int retCode;
        public String retMsg;
        public DataBean data;

        public class DataBean {

            public String vehicleAppraisalUrl;
            public String servicePhone;
            public String registerAgreementUrl;
            public String introduceUrl;
        }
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
