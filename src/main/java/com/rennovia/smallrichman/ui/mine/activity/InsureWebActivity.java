/*
 * Opens the car insurance payment web page in the shared CommonWebActivity shell, taking the URL
 * from the "weburl" Intent extra. The right icon and alert dialog are switched off, and reLoad
 * shows the wait page and reloads the WebView in place.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Context;
import android.content.Intent;

import com.rennovia.smallrichman.base.activity.CommonWebActivity;

import org.xutils.common.Callback;

public class InsureWebActivity extends CommonWebActivity {
    public static final String WEB_URL = "weburl";

    public static void startInsureWebActivity(Context mContext, String webUrl) {
        Intent intent = new Intent(mContext, InsureWebActivity.class);
        intent.putExtra(WEB_URL, webUrl);
        mContext.startActivity(intent);
    }

    Callback.Cancelable mCancelable;


    @Override
    protected String getUrl() {
        // getStringExtra returns null when the activity was started without the extra;
        // startInsureWebActivity always sets it.
        return getIntent().getStringExtra(WEB_URL);
    }

    @Override
    protected boolean showIvRight() {
        return false;
    }

    @Override
    protected String setTitle() {
        return "车险付款";
    }

    @Override
    protected void reLoad() {
        showWaitPage();
        mWebView.reload();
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
}
