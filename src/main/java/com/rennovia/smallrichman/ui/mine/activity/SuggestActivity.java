/*
 * Collects feedback text from the user and submits it. onCreate builds the title bar whose
 * right-hand button sends the form, and a TextWatcher keeps a hint counting down the characters
 * left from 200. commitSuggest trims the input, refuses empty text, and sends the token, terminal
 * type 1 and the message in a GET request. Success closes the screen, while code 1006 opens
 * LoginActivity for a result, and a RESULT_OK return submits the same text again.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends AppCompatActivity implements View.OnClickListener {
    private Button bt_right;
    private TextView tvsugguesthint;
    private EditText etsugguestinput;
    private TextView tvright;
    /**
     * Ties the LoginActivity result back to a resubmit in onActivityResult.
     */
    private int SUGGEST_REQUEST_CODE = 19;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        BaseTopInit.initSalesBar(SuggestActivity.this, true, "意见反馈", "提交");
        initView();

        initListener();
    }

    private void initListener() {
        // bt_right must already be found by initView, which is why onCreate calls initView before
        // initListener.
        bt_right.setOnClickListener(this);

        etsugguestinput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The hint is derived from the current length, e.g. 15 characters gives 还可以输入185字.
                int length = s.length();// 字符串的长度
                int size = 200 - length;
                tvsugguesthint.setText("还可以输入" + size + "字");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This runs before the change, with the old text; onTextChanged follows with the
                // new length, so its value is the one left on screen.
                int length = s.length();// 字符串的长度
                int size = 200 - length;
                tvsugguesthint.setText("还可以输入" + size + "字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }


    private void initView() {

        bt_right = (Button) findViewById(R.id.bt_sales_right);
        tvsugguesthint = (TextView) findViewById(R.id.tv_sugguest_hint);
        etsugguestinput = (EditText) findViewById(R.id.et_sugguest_input);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sales_right:
                LogUtils.e("提交了");
                commitSuggest();
                break;
        }
    }

    private void commitSuggest() {
        HashMap<String, String> params = new HashMap<>();
        String url = CZApi.FEED_BACK;
        // The token is read on every call rather than kept in a field, so a resubmit after logging
        // in picks up the new token.
        String accessToken = (String) SPUtils.get(SuggestActivity.this, CodeMap.accessToken, "");
        String suggest = etsugguestinput.getText().toString().trim();
        // Input made only of whitespace is empty after trim, and then no request is sent.
        if (TextUtils.isEmpty(suggest)) {
            ToastUtils.showToastCenter(SuggestActivity.this, "请先输入您的反馈意见");
        } else {
            params.put(CodeMap.accessToken, accessToken);
            params.put("terminalType", "1");
            params.put("feedbackMessage", suggest);
            HttpUtils.Get(url, params, new MyCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    LogUtils.e(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int retCode = jsonObject.getInt("retCode");

                        // retCode 1 shows a fixed success toast and closes the screen; other codes
                        // and JSON errors leave the screen open with the text still in place.
                        if (retCode == 1) {
                            String retMsg = jsonObject.getString("retMsg");
                            ToastUtils.showToastCenter(SuggestActivity.this, "意见提交成功");
                            finish();
                        } else if (retCode == 1006) {
                            // 登录失效，登录成功后重新提交
                            startActivityForResult(new Intent(SuggestActivity.this, LoginActivity.class), SUGGEST_REQUEST_CODE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the login screen resubmits; commitSuggest reads the edit
        // text again, and it still holds the user's message.
        if (requestCode == SUGGEST_REQUEST_CODE && resultCode == RESULT_OK) {
            commitSuggest();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // page46 must match the name passed to onPageEnd in onPause so the visit is paired.
        MobclickAgent.onPageStart("page46");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page46"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
        MobclickAgent.onPause(this);

    }
}
