/*
 * Lets the user change the login password. The confirm button calls doResetPSW, which checks the
 * three inputs in a fixed order and stops at the first failure with a centered toast. When every
 * check passes and the network is available, resetPSW POSTs the old and new passwords, each passed
 * through MD5Utils.md5Password, together with the stored access token. The retCode in the response
 * decides the outcome: 1 closes the screen, 1006 clears the token and opens LoginActivity, and
 * other codes show the server's retMsg.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.SwipeBackActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.utils.AppUtils;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.MD5Utils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.utils.ZhengZe;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 修改密码
 */
public class ResetPSWActivity extends SwipeBackActivity implements View.OnClickListener {

    private Button btrespswsure;
    private EditText etresetpswsurepsw;
    private EditText etresetpswnewpsw;
    private EditText etresetpswoldpsw;
    /**
     * Fixed at construction from CZApi.BASE_URL plus CZApi.MODIFY_LOGIN_PSW.
     */
    String url = CZApi.BASE_URL+ CZApi.MODIFY_LOGIN_PSW;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_psw);
        BaseTopInit.initTop(this,true,"修改密码");
        initView();
        initListener();
    }

    private void initListener() {
        btrespswsure.setOnClickListener(this);
    }

    private void initView() {
        btrespswsure = (Button) findViewById(R.id.bt_respsw_sure);
        etresetpswsurepsw = (EditText) findViewById(R.id.et_resetpsw_surepsw);
        etresetpswnewpsw = (EditText) findViewById(R.id.et_resetpsw_newpsw);
        etresetpswoldpsw = (EditText) findViewById(R.id.et_resetpsw_oldpsw);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_respsw_sure:
                doResetPSW();
                break;
        }
    }

    /**
     * 确认修改密码
     */
    private void doResetPSW() {
        String accessToken = (String) SPUtils.get(this, CodeMap.accessToken, "");
        // All three inputs are trimmed, so whitespace-only input counts as empty and leading or
        // trailing spaces never become part of a password.
        String oldpsw = etresetpswoldpsw.getText().toString().trim();
        String newpsw1 = etresetpswnewpsw.getText().toString().trim();
        String newpsw2 = etresetpswsurepsw.getText().toString().trim();
        // The old password's digest is computed before validation but is used only when every
        // check passes.
        String md5Password = MD5Utils.md5Password(oldpsw);
        // The checks run in this order: old, new and confirm present, new equals confirm, new
        // differs from old, then ZhengZe.isLicitPassword on the new one. For example, old "abc123"
        // with new and confirm both "abc123" passes the match check but stops at the
        // same-as-current toast, and nothing is sent.
        if(TextUtils.isEmpty(oldpsw)){
            ToastUtils.showToastCenter(this,"请输入当前密码");
        }else if(TextUtils.isEmpty(newpsw1)){
            ToastUtils.showToastCenter(this,"请输入新密码");
        }else if(TextUtils.isEmpty(newpsw2)){
            ToastUtils.showToastCenter(this,"请输入确认密码");
        }else if(!newpsw1.equals(newpsw2)){
            ToastUtils.showToastCenter(this,"两次输入密码不一致");
        }else if(newpsw1.equals(oldpsw)){
            ToastUtils.showToastCenter(this,"新密码与当前密码一致");
        }else if(!ZhengZe.isLicitPassword(newpsw1)){
            ToastUtils.showToastCenter(this,"密码格式错误");
        }else {
            // Offline, only a toast is shown and no request is made, so the user can retry from
            // the same screen.
            if(AppUtils.isNetAvailable(ResetPSWActivity.this)){
                String password = MD5Utils.md5Password(newpsw1);//新密码
                resetPSW(md5Password,password,accessToken);
            }else {
                ToastUtils.showToastCenter(this,"网络不给力，请稍后再试");

            }
        }
    }
    /**
     * 修改登录密码
     */
    private void resetPSW(String oldPassword, String newPassword, String accessToken) {
        // The form keys oldPassword and newPassword, plus the token key from CodeMap, are what the
        // endpoint receives; both passwords arrive here already passed through
        // MD5Utils.md5Password.
        RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("oldPassword",oldPassword);
        requestParams.addBodyParameter("newPassword",newPassword);
        requestParams.addBodyParameter(CodeMap.accessToken,accessToken);
        x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String string) {
                LogUtils.e(string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int retCode = jsonObject.getInt("retCode");
                    // Only retCode 1 finishes this screen; every other branch leaves it open with
                    // the user's input intact.
                    if(retCode == 1){
                        ToastUtils.showToastCenter(ResetPSWActivity.this,"修改密码成功!");
                        ResetPSWActivity.this.finish();
                    }else if (retCode == 1006){
                        // Clearing the stored token first means later reads of CodeMap.accessToken
                        // get the empty default. This activity itself stays in the back stack
                        // under LoginActivity.
                        SPUtils.put(ResetPSWActivity.this, CodeMap.accessToken,"");
                        Intent intent = new Intent(ResetPSWActivity.this, LoginActivity.class);
                        ResetPSWActivity.this.startActivity(intent);
                    }else if(retCode == 12006){
                        String retMsg = jsonObject.getString("retMsg");
                        ToastUtils.showToastCenter(ResetPSWActivity.this,retMsg);
                    }
                    else {
                        String retMsg = jsonObject.getString("retMsg");
                        ToastUtils.showToastCenter(ResetPSWActivity.this,retMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToastCenter(ResetPSWActivity.this,"数据解析错误");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures use ToastUtils.showToast rather than the centered variant
                // used for the validation and server messages.
                ToastUtils.showToast(ResetPSWActivity.this,"请检查您的网络");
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
    protected void onResume() {
        super.onResume();
        // The "page13" name must match the one passed to onPageEnd in onPause so the analytics
        // start and end for this screen pair up.
        MobclickAgent.onPageStart("page13");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page13");
        MobclickAgent.onPause(this);
    }


}
