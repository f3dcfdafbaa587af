/*
 * Confirmation screen shown after an order is submitted, which closes itself two seconds after
 * initData runs. A non-empty "warning" extra replaces the first text and clears the second.
 */
package com.rennovia.smallrichman.ui.discover.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.order_commit_successful)
public class MyOrderCommitSuccessActivity extends BaseActivity {

    @ViewInject(R.id.tv_order_commit_tv1)
    private TextView commitInfo;
    @ViewInject(R.id.tv_order_commit_tv2)
    private TextView orderCommit;
    private String  warning;
    private Handler mHandler = new Handler();

    @Override
    public void onClick(View v) {

    }
    @Override
    public void initView() {
        warning = getIntent().getStringExtra("warning");
        // A missing or empty warning returns early and leaves both layout texts unchanged.
        if (TextUtils.isEmpty(warning)) return;

        commitInfo.setText(warning);
        orderCommit.setText("");
    }

    @Override
    public void initData() {

        // 2*1000 ms is 2 seconds. The Handler is created with the activity on the main thread, so
        // finish runs there.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2*1000);
    }

}
