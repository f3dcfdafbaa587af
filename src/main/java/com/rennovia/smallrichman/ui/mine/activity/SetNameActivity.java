/*
 * Lets the user change their name. A tap on the confirm button checks the trimmed text with
 * ZhengZe.isPersonName, and only valid input goes to submitInfo, which sends it with the stored
 * accessToken. On retCode 1 the name is saved in SPUtils under CodeMap.userNames and returned to
 * the caller before the page finishes. Any other code shows the server's retMsg.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.SwipeBackActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.mine.mode.PersonInfoBean;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.utils.ZhengZe;

import java.util.HashMap;

/**
 * 设置姓名：提交成功后以 101 返回，extra "nickName" 为新姓名（同 SetIdCardActivity）
 */
public class SetNameActivity extends SwipeBackActivity implements View.OnClickListener {
    private EditText name;
    private Button sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_name);
        initView();
    }

    private void initView() {
        name = (EditText) findViewById(R.id.setName_edit);
        sure = (Button) findViewById(R.id.setName_sure);
        BaseTopInit.initTop(this, true, "姓名");
        sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setName_sure:
                // Invalid input never reaches the network; only the toast appears.
                if (ZhengZe.isPersonName(name.getText().toString().trim())) {
                    submitInfo();
                } else {
                    ToastUtils.showToast(this, "姓名为2-30个中文字");
                }
                break;
        }
    }

    private void submitInfo() {
        HashMap<String, String> params = new HashMap<>();
        // The empty default means that, with no stored token, the request still goes out carrying
        // an empty accessToken.
        String accessToken = (String) SPUtils.get(this, CodeMap.accessToken, "");
        params.put(CodeMap.accessToken, accessToken);
        params.put("userName", name.getText().toString().trim());
        // The change is sent as a GET, so the name travels as a query parameter in the URL.
        HttpUtils.Get(CZApi.PERSONINFO, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("Person", result + "-----");
                // Gson returns null for an empty body, which is why person is checked before use.
                PersonInfoBean person = new Gson().fromJson(result, PersonInfoBean.class);
                if (person != null) {
                    if (person.getRetCode() == 1) {
                        Intent intent = new Intent();
                        // The name is read from the EditText again when the reply arrives, so an
                        // edit made while the request was running is the text that gets saved and
                        // returned.
                        intent.putExtra("nickName", name.getText().toString().trim());
                        SPUtils.put(SetNameActivity.this, CodeMap.userNames, name.getText().toString().trim());
                        // Result code 101 is used instead of RESULT_OK, so the caller has to test
                        // for 101.
                        setResult(101, intent);
                        finish();
                    } else {
                        ToastUtils.showToast(SetNameActivity.this, person.getRetMsg());
                    }
                }
            }
        });
    }
}
