/*
 * Hosts the car insurance page in a WebView and loads it again on every onResume. When a token is
 * stored, the accessToken is appended as a query parameter. onKeyDown is a plain method, not an
 * override, so the host has to forward back presses to it and handle them itself only when it
 * returns false.
 */
package com.rennovia.smallrichman.ui.carInsurance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.utils.SPUtils;

/**
 * 车险：在 WebView 中显示车险页面，带上登录的 accessToken。
 */
public class MainInsureFragement extends Fragment {

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_insure, container, false);
        ((TextView) view.findViewById(R.id.tv_home_top)).setText("车险");
        mWebView = (WebView) view.findViewById(R.id.insure_web_view);
        // Scripts are enabled because the page is loaded and used inside the app rather than in a
        // browser.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本 WebView 中打开
        mWebView.setWebViewClient(new WebViewClient());
        return view;
    }

    /**
     * MainActivity also calls this by hand each time the tab is shown, so the page is that of the
     * user now logged in.
     */
    @Override
    public void onResume() {
        super.onResume();
        String url = CZApi.INSURE_PAGE;
        String token = (String) SPUtils.get(getContext(), CodeMap.accessToken, "");
        if (!TextUtils.isEmpty(token)) {
            // With a stored token t, the URL becomes INSURE_PAGE, then "?", the
            // CodeMap.accessToken key, "=" and t. An empty or missing token loads INSURE_PAGE
            // unchanged.
            url = url + "?" + CodeMap.accessToken + "=" + token;
        }
        mWebView.loadUrl(url);
    }

    /**
     * 返回键先在网页历史中后退
     *
     * @return true 表示已处理
     */
    public boolean onKeyDown(int keyCode) {
        // mWebView is null until onCreateView runs, so a back press forwarded before then falls
        // through and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
