/*
 * A tap on the confirm button checks the raw field text with CheckIdCard, and only then sends it
 * with the stored access token to the person-info endpoint. On retCode 1 the number is saved in
 * shared preferences under CodeMap.idCard and returned to the caller as extra "idCard" with result
 * code 101. Any other code shows the server's message.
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
import com.rennovia.smallrichman.utils.CheckIdCard;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;

import java.util.HashMap;

/**
 * Collects an ID card number, checks it locally, submits it, and on success stores it and returns
 * it to the caller.
 */
public class SetIdCardActivity extends SwipeBackActivity implements View.OnClickListener {
    private EditText etIdCard;
    private Button sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_id_card);
        initView();
    }

    private void initView() {
        etIdCard = (EditText) findViewById(R.id.setIdCard_edit);
        sure = (Button) findViewById(R.id.setIdCard_sure);
        BaseTopInit.initTop(this, true, "身份证");
        sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setIdCard_sure:
                // The text is not trimmed, so leading or trailing spaces reach the validator as
                // typed.
                if (CheckIdCard.isIDCard(etIdCard.getText().toString())) {
                    submitInfo();
                } else {
                    ToastUtils.showToast(this, "身份证格式错误");
                }
                break;
        }
    }

    private void submitInfo() {
        HashMap<String, String> params = new HashMap<>();
        // The token is read on each submit, and an empty string is sent when no token is stored.
        String accessToken = (String) SPUtils.get(this, CodeMap.accessToken, "");
        params.put(CodeMap.accessToken, accessToken);
        // This is declared final so the callback can use it.
        final String idCard = etIdCard.getText().toString();
        params.put("idCardNo", idCard);
        HttpUtils.Get(CZApi.PERSONINFO, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("Person", result + "-----");
                Gson gson = new Gson();
                PersonInfoBean person = gson.fromJson(result, PersonInfoBean.class);
                // Gson returns null for an empty response, and in that case nothing is shown to
                // the user.
                if (person != null) {
                    if (person.getRetCode() == 1) {
                        Intent intent = new Intent();
                        // The number that was submitted, not the field as it is now.
                        intent.putExtra("idCard", idCard);
                        SPUtils.put(SetIdCardActivity.this, CodeMap.idCard, idCard);
                        // Callers must check for result code 101, not RESULT_OK, to read the
                        // returned number.
                        setResult(101, intent);
                        finish();
                    } else {
                        ToastUtils.showToast(SetIdCardActivity.this, person.getRetMsg());
                    }
                }

            }
        });

    }
}
