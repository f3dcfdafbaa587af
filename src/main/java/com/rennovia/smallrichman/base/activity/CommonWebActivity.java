package com.rennovia.smallrichman.base.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.view.CustomDialog;

/**
 * Web page screen with the shared title bar and three states: waiting, failed (retry calls
 * reLoad) and the loaded page. Subclasses give the title and how the URL is found; pages of
 * third parties show a disclaimer from the title bar and, when showAlertDialog says so, on entry.
 */
public abstract class CommonWebActivity extends AppCompatActivity {
    protected WebView mWebView;
    private View mWaitLayout;
    private View mFailLayout;
    /**
     * Set by a failed main-frame load, so onPageFinished does not show that page as a success.
     */
    private boolean mLoadError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_web_activity);
        initView();
    }

    /**
     * Sets up the bar and the web view, shows the waiting page and starts AsyncGetUrl. A subclass
     * override must call super, after anything its showXxxPage overrides need.
     */
    protected void initView() {
        BaseTopInit.initTop(this, !showIvRight(), setTitle());
        if (showIvRight()) {
            Button right = (Button) findViewById(R.id.tv_right);
            right.setText("免责声明");
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDisclaimerDialog();
                }
            });
        }
        mWebView = (WebView) findViewById(R.id.common_web_view);
        mWaitLayout = findViewById(R.id.common_web_wait);
        mFailLayout = findViewById(R.id.common_web_fail);
        findViewById(R.id.common_web_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLoad();
            }
        });
        setWebView(mWebView);
        showWaitPage();
        AsyncGetUrl();
        if (showAlertDialog()) {
            showDisclaimerDialog();
        }
    }

    protected void setWebView(WebView mWebView) {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mLoadError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!mLoadError) {
                    showSuccessPage();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mLoadError = true;
                showFailPage();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, true, false);
            }
        });
    }

    /**
     * Loads getUrl() when it gives one. Subclasses that find their URL otherwise override this.
     */
    protected void AsyncGetUrl() {
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(url);
        }
    }

    protected String getUrl() {
        return null;
    }

    protected String setMessage() {
        return "相关服务和责任将由第三方承担，如有问题请咨询该公司客服";
    }

    private void showDisclaimerDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("免责声明");
        builder.setMessage(setMessage());
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    protected void showWaitPage() {
        mWaitLayout.setVisibility(View.VISIBLE);
        mFailLayout.setVisibility(View.GONE);
    }

    protected void showFailPage() {
        mWaitLayout.setVisibility(View.GONE);
        mFailLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

    protected void showSuccessPage() {
        mWaitLayout.setVisibility(View.GONE);
        mFailLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Whether the title bar offers the disclaimer.
     */
    protected abstract boolean showIvRight();

    protected abstract String setTitle();

    /**
     * 加载失败后点击重试时重新加载
     */
    protected abstract void reLoad();

    /**
     * Whether the disclaimer shows on entering the page.
     */
    protected abstract boolean showAlertDialog();
}
