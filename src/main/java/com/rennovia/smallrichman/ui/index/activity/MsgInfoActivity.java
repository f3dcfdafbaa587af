/*
 * Shows one message's details. initData sets up the title bar, reads the message id from the
 * launching intent and calls getData, which requests the message with the stored access token. On
 * a reply with retCode 1, the title, formatted push time and content are filled in, and the jump
 * URL is kept. The "more" view is made visible only when that URL is non-empty, and tapping it
 * opens MsgWbActivity with the URL under the "msgUrl" key.
 */
package com.rennovia.smallrichman.ui.index.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.BaseActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.index.mode.MsgInfoBean;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.DateUtils;
import com.rennovia.smallrichman.utils.JumpUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息详情
 */
@ContentView(R.layout.activity_msg_info)
public class MsgInfoActivity extends BaseActivity {

    @ViewInject(R.id.msgInfo_title)
    private TextView title;
    @ViewInject(R.id.msgInfo_time)
    private TextView time;
    @ViewInject(R.id.msgInfo_content)
    private TextView content;
    @ViewInject(R.id.msgInfo_More)
    private TextView tvMore;

    /**
     * Starts as an empty string, but initData overwrites it with the intent extra, which
     * getStringExtra returns as null when the extra is absent; that value goes into the request
     * map unchanged.
     */
    private String msgId = "";
    /**
     * Stays null until a reply with retCode 1 arrives, and onClick checks it for emptiness before
     * opening the web page.
     */
    private String jumpUrl;

    @Override
    public void initView() {
        // Clicks are routed to onClick, which dispatches on the view id.
        tvMore.setOnClickListener(this);
    }

    @Override
    public void initData() {
        BaseTopInit.initTop(this, true, "消息详情");
        msgId = getIntent().getStringExtra("msgId");
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msgInfo_More:
                if (!TextUtils.isEmpty(jumpUrl)) {
                    JumpUtils.jumpActivity(this, MsgWbActivity.class, "msgUrl", jumpUrl, false);

                }
                break;
        }
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        // The token is read under the CodeMap.accessToken key, falling back to an empty string,
        // and is sent under that same key.
        String accessToken = (String) SPUtils.get(this, CodeMap.accessToken, "");
        map.put(CodeMap.accessToken, accessToken);
        map.put("messageId", msgId);
        HttpUtils.Get(CZApi.MSG_INFO, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result + "-----");
                Gson gson = new Gson();
                MsgInfoBean message = gson.fromJson(result, MsgInfoBean.class);
                // Gson returns null for an empty body, and then nothing is shown or reported.
                if (message != null) {
                    // Only retCode 1 fills the views; any other code shows the "server under
                    // repair" toast and leaves the layout's default text.
                    if (message.getRetCode() == 1) {
                        title.setText(message.getData().getTitle());
                        time.setText(DateUtils.dateFormat3(message.getData().getPushTime()));
                        // Two tab characters are prefixed to indent the first line of the content.
                        content.setText("\t\t" + message.getData().getContent());
                        jumpUrl = message.getData().getJumpUrl();
                        // The view is only ever made visible here, never hidden again, so its
                        // starting visibility comes from the layout.
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            tvMore.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtils.showToast(MsgInfoActivity.this, "服务器正在抢修中...");
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("TAG", ex.toString() + "-----");

            }
        });
    }
}
