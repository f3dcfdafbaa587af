/*
 * Signs a user in with a phone number and password, and after a successful login registers the
 * device for push messages and reports the user's location. Clicks and text changes on the
 * injected views drive doLogin, which validates input and calls requestNet, and processResult
 * handles the reply. On success the access token and phone number are stored in SPUtils and two
 * messages are posted to mHandler. Message 1 registers the device, and message 2 marks the user
 * logged in, notifies the home and mine pages, and closes the screen. Message 2 then saves the
 * stored location, or first locates the device and looks up the city name.
 */
package com.rennovia.smallrichman.ui.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.BaseActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.DoHttpsUtils;
import com.rennovia.smallrichman.service.GaoDeLocationService;
import com.rennovia.smallrichman.ui.index.MainHomeFragement;
import com.rennovia.smallrichman.ui.mine.MainMineFragment;
import com.rennovia.smallrichman.utils.AppUtils;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.JumpUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.MD5Utils;
import com.rennovia.smallrichman.utils.ProgressDialogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.utils.ZhengZe;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils ContentView annotation supplies the layout, and each ViewInject field below is bound
 * to the view with the matching id from that layout.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.tv_login_signup)
    private TextView register;
    @ViewInject(R.id.tv_login_find_psw)
    private TextView findPwd;
    @ViewInject(R.id.bt_login)
    private Button loginBt;
    @ViewInject(R.id.iv_login_clear_uid)
    private ImageView accountClear;
    @ViewInject(R.id.iv_login_clear_psw)
    private ImageView pswClear;
    @ViewInject(R.id.et_login_uid)
    private EditText edAccount;
    @ViewInject(R.id.et_login_psw)
    private EditText edPsw;
    /**
     * Shows the typed account number again with spaces between groups, updated by the account
     * TextWatcher and emptied when the account field loses focus with text in it.
     */
    @ViewInject(R.id.tv_login_bansui)
    private TextView tvlogbansui;

    /**
     * Single click handler for every view that initView registers with this activity as listener;
     * views not listed in the switch are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each clear icon empties its own field and hides itself; the TextWatcher on that
            // field also reacts to the emptied text.
            case R.id.iv_login_clear_uid:
                edAccount.setText("");
                accountClear.setVisibility(View.GONE);
                break;
            case R.id.iv_login_clear_psw:
                edPsw.setText("");
                pswClear.setVisibility(View.GONE);
                break;
            case R.id.bt_login:
                doLogin();
                break;
            case R.id.tv_login_signup:
                //打开注册界面
                JumpUtils.jumpActivity(this, RegisterBackActivity.class, false);
                break;
            case R.id.tv_login_find_psw:
                JumpUtils.jumpActivity(this, FindPSWActivity.class, false);
                break;
        }
    }

    /**
     * Wires listeners only; initData does nothing, so all input handling starts from these
     * listeners.
     */
    @Override
    public void initView() {
        BaseTopInit.initTop(this, true, "登录");
        register.setOnClickListener(this);
        findPwd.setOnClickListener(this);
        loginBt.setOnClickListener(this);
        accountClear.setOnClickListener(this);
        pswClear.setOnClickListener(this);
        // The clear icon follows focus only when the field has text: gaining focus shows it,
        // losing focus hides it. With an empty field a focus change leaves everything as it is.
        edAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean hastext = (edAccount.getText().length() > 0) ? true : false;
                if (hastext) {
                    if (hasFocus) {
                        accountClear.setVisibility(View.VISIBLE);
                    } else {
                        accountClear.setVisibility(View.GONE);
                        tvlogbansui.setText("");
                    }
                }
            }
        });
        edPsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean hastext = (edPsw.getText().length() > 0) ? true : false;
                if (hastext) {
                    if (hasFocus) {
                        pswClear.setVisibility(View.VISIBLE);
                    } else {
                        pswClear.setVisibility(View.GONE);
                    }
                }
            }
        });
        //手机号码
        edAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // start is the index where the edit began, so the grouping depends on where the user
            // typed, not on the total length.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hastext = (edAccount.getText().toString().length() > 0) ? true : false;
                LogUtils.e("start" + start + "before" + before + "count" + count);
                //判断输入位数来输出
                if (start > 2 && start < 7) {
                    // Edit began at index 3 to 6: the first three digits and the rest are each
                    // followed by a space, e.g. typing the fourth digit of "1381" shows "138 1 ".
                    CharSequence subSequence1 = s.subSequence(0, 3) + " ";
                    CharSequence subSequence2 = s.subSequence(3, s.length()) + " ";
                    CharSequence newstr = "" + subSequence1 + subSequence2;
                    tvlogbansui.setText(newstr);
                } else if (start > 6) {
                    // Edit began at index 7 or later: groups of 3, 4 and the remainder, e.g.
                    // typing the eighth digit of "13812345" shows "138 1234 5 ".
                    CharSequence subSequence1 = s.subSequence(0, 3) + " ";
                    CharSequence subSequence2 = s.subSequence(3, 7) + " ";
                    CharSequence subSequence3 = s.subSequence(7, s.length()) + " ";
                    CharSequence subSequence4 = s.subSequence(start, s.length());
                    CharSequence newstr = "" + subSequence1 + subSequence2 +subSequence3;
                    tvlogbansui.setText(newstr);
                } else {
                    // Edits starting at index 0 to 2 show the text unchanged, without spaces.
                    tvlogbansui.setText(s);
                }
                if (hastext) {
                    accountClear.setVisibility(View.VISIBLE);
                } else {
                    accountClear.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The password clear icon simply tracks whether the field has any text, independent of the
        // grouping logic above.
        edPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hastext = (edPsw.getText().toString().length() > 0) ? true : false;
                if (hastext) {
                    pswClear.setVisibility(View.VISIBLE);
                } else {
                    pswClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 注册推送设备
     *
     * @param accessToken
     */
    private void registerDevice(String accessToken) {
        // Reports the JPush registration ID with the given access token so the server can push to
        // this device; the GET reply is only logged and failures are ignored.
        RequestParams params = new RequestParams(CZApi.DEVICE_URL);
        String registrationID = JPushInterface.getRegistrationID(this);
        String umeng_channel = AppUtils.getChannelName(this, "UMENG_CHANNEL");
        // channelCode is sent only when a channel name is found under UMENG_CHANNEL; otherwise the
        // request goes without it.
        if (umeng_channel != null) {
            params.addBodyParameter("channelCode", umeng_channel);
        }
        LogUtils.e(registrationID + "registrationID+channelCode--" + umeng_channel);
        params.addBodyParameter("deviceToken", registrationID);
        params.addBodyParameter("terminalType", "1");
        params.addBodyParameter(CodeMap.accessToken, accessToken);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("注册设备成功了吗？"+result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 处理登录操作
     */
    private void doLogin() {
        // Checks run in order phone, password, network, and only the first failing check shows a
        // message; requestNet is reached only when all three pass.
        String uid = edAccount.getText().toString().trim();
        String psw = edPsw.getText().toString().trim();
        // When the phone check fails the message is chosen by emptiness first, then by length.
        if (!ZhengZe.isPhoneNum(uid)) {
            if("".equals(uid)){
                ToastUtils.showToastCenter(this,"请输入手机号");
            }else if(uid.length()!=11){
                ToastUtils.showToastCenter(this,"手机号格式错误");
            }
        } else if (!ZhengZe.isLicitPassword(psw)) {
            if("".equals(psw)){
                ToastUtils.showToastCenter(this,"请输入密码");
            }else if((psw.length()<6)){
                ToastUtils.showToastCenter(this,"密码格式错误");
            }else{
                ToastUtils.showToastCenter(this,"密码格式错误");
            }
        } else if(!AppUtils.isNetAvailable(this)){
            // Checked before any request so that a missing connection gets its own message instead
            // of a request error.
            ToastUtils.showToastCenter(this,"网络不给力，请稍后再试");
        }else{
            requestNet();
        }
    }

    /**
     * 请求网络
     */
    private void requestNet() {
        /*拿到输入的账号和密码*/
        String uid = edAccount.getText().toString().trim();
        // Re-reads both fields rather than taking the values doLogin validated; the same trim is
        // applied in both places.
        String psw = edPsw.getText().toString().trim();
        String deviceToken = JPushInterface.getRegistrationID(this);
        Log.e("TAG", deviceToken + "设备标识");
        // The password goes through MD5Utils.md5Password and only that result is posted, never the
        // typed text.
        String md5Password = MD5Utils.md5Password(psw);
        RequestParams requestparams = new RequestParams(CZApi.LOGIN_URL);
        requestparams.addBodyParameter("userAccount", uid);
        requestparams.addBodyParameter("password", md5Password);
        requestparams.addBodyParameter("terminalType", "1");
        requestparams.addBodyParameter("deviceToken", deviceToken);
        // POST to the login URL with terminalType "1", the same value registerDevice sends; a
        // network failure shows a toast, and a reply of any kind goes to processResult.
        org.xutils.x.http().request(HttpMethod.POST, requestparams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("登录成功---"+result);
                processResult(result);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows the same message as the network check in doLogin.
                ToastUtils.showToastCenter(LoginActivity.this,"网络不给力，请稍后再试");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * 解析返回的数据
     *
     * @param result
     */
    private void processResult(String result) {
        try {
            // getString and getJSONObject throw JSONException when a key is missing, so a
            // malformed reply is only printed and the user sees no message.
            JSONObject json = new JSONObject(result);
            String retCode = json.getString("retCode");
            String retMsg = json.getString("retMsg");
            LogUtils.e(retCode);
            // retCode is compared as the string "1" here, whereas getCity reads it with getInt.
            if (retCode.equals("1")) {
                JSONObject jsonData = json.getJSONObject("data");
                String accessToken = jsonData.getString("accessToken");
                SPUtils.put(this, CodeMap.accessToken, accessToken);//保存accessToken
                String uid = edAccount.getText().toString().trim();
                SPUtils.put(this, CodeMap.phoneNum, uid);//保存手机号
                //发送消息
                Message registerdevicemessage = mHandler.obtainMessage();
                // The token and phone number are stored before the messages are sent, because
                // handleMessage reads the token back from SPUtils instead of receiving it in the
                // message.
                registerdevicemessage.what = 1;
                mHandler.sendMessage(registerdevicemessage);
                //发送消息
                Message savalocationmessage = Message.obtain();
                // Both messages go to the same handler, so what 1 (device registration) is handled
                // before what 2 (enter main screen and save location).
                savalocationmessage.what = 2;
                mHandler.sendMessage(savalocationmessage);
            } else {
                ToastUtils.showToastCenter(this,retMsg);
            }
        } catch (JSONException e) {
            // Parse failures end here; no toast is shown and the screen stays open.
            e.printStackTrace();
        }
    }

    /**
     * Sends city, longitude and latitude to the location URL through DoHttpsUtils; nothing is sent
     * when the city is empty, and the reply is only logged.
     */
    private void saveLocation(final String locationLongitude, final String locationLatitude, String locationCity) {
        if (!TextUtils.isEmpty(locationCity)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("cityName", locationCity);
            params.put("longitude", locationLongitude);
            params.put("latitude", locationLatitude);
            DoHttpsUtils.DoGetHttp(CZApi.SAVELOCTION_URL, params, new DoHttpsUtils.MyBackParam() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e("saveLocation:" + result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }


    /**
     * 进入主界面
     */
    private void enterMain() {
        //取消加载动画
        ProgressDialogUtils.dissMissProgressDialog();
        //存入SP
        SPUtils.put(this, "Login", true);
        //通知首页和我的页面已登录
        Intent intent1 = new Intent(MainHomeFragement.ANDROID_MSG_POINT);
        // Both pages are notified with the same extra, login = "login", through
        // LocalBroadcastManager, so only receivers inside this app get it.
        Intent intent2 = new Intent(MainMineFragment.MAIN_MINE_BROADCAST);
        intent1.putExtra("login", "login");
        intent2.putExtra("login", "login");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
        //设置返回结果
        setResult(RESULT_OK);
        // finish does not stop the caller, so handleMessage continues with the location steps
        // after this returns.
        finish();
    }

    //发送消息
    private Handler mHandler = new Handler() {
        // Created with the no-argument Handler constructor while the activity is built, so
        // messages run on that thread's looper one after another.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An empty token makes both cases do nothing, so neither device registration nor
            // entering the main screen happens without a stored token.
            String accessToken = (String) SPUtils.get(getApplicationContext(), CodeMap.accessToken, "");
            switch (msg.what) {
                case 1:
                    /*注册设备*/
                    //判断accecctoken不为空
                    if (!TextUtils.isEmpty(accessToken)) {
                        LogUtils.e("注册设备");
                        // registerDevice receives the token read from SPUtils just above.
                        registerDevice(accessToken);
                    }
                    break;
                case 2:
                    //判断accecctoken不为空
                    if (!TextUtils.isEmpty(accessToken)) {
                        LogUtils.e("保存位置");
                        //弹出加载框
                        ProgressDialogUtils.showProgressDialog(LoginActivity.this);
                        //进入主界面
                        enterMain();
                        //获取城市信息
                        String locationLongitude = (String) SPUtils.get(LoginActivity.this, "LocationLongitude", "");
                        // Location values are read from SPUtils under the keys LocationLongitude,
                        // LocationLatitude and LocationCity, each defaulting to an empty string.
                        String locationLatitude = (String) SPUtils.get(LoginActivity.this, "LocationLatitude", "");
                        String locationCity = (String) SPUtils.get(LoginActivity.this, "LocationCity", "");
                        // If any of the three stored values is empty, a new location is requested
                        // and the stored values are not used; the city then comes from getCity.
                        if (TextUtils.isEmpty(locationLongitude) || TextUtils.isEmpty(locationLatitude) || TextUtils.isEmpty(locationCity)) {
                            initGPS();
                            return;
                        }
                        saveLocation(locationLongitude, locationLatitude, locationCity);
                    }
                    break;
            }
        }
    };

    /**
     * 定位
     */
    public void initGPS() {
        // Anonymous subclass of GaoDeLocationService whose callbacks decide what happens after
        // location(); a failed location does nothing further.
        GaoDeLocationService gaoDeLocationService = new GaoDeLocationService(this) {
            @Override
            protected void locationSuccessful(double latitude, double longitude) {
                /*当定位成功*/
                getCity("" + longitude, "" + latitude);
                // Releases the location service right after the first success, so each initGPS
                // call yields at most one getCity request.
                destroyLocation();//销毁
            }

            @Override
            protected void locationFail() {
                /*当定位失败*/
            }
        };
        gaoDeLocationService.location();
    }

    /**
     * Looks up the city name for the given coordinates at BASE_URL + GEO; the coordinates are
     * passed as strings and sent back unchanged with the city.
     */
    public void getCity(final String longitude, final String latitude) {
        //获取城市的名字
        HashMap<String, String> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        DoHttpsUtils.DoGetHttp(CZApi.BASE_URL + CZApi.GEO, params, new DoHttpsUtils.MyBackParam() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a retCode of 1 leads to saveLocation; other codes and parse errors are
                    // dropped without any message.
                    if (jsonObject.getInt("retCode") == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String cityName = data.getString("cityName");//获取数据
                        // The coordinates here come from the location callback, not from SPUtils,
                        // and this method does not store them.
                        saveLocation(longitude, latitude, cityName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    public void initData() {

    }

    /**
     * Page start and resume calls for the "page2" label are paired with the end and pause calls in
     * onPause so that page time is counted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("page2"); //统计页面
        MobclickAgent.onResume(this);      //统计时长
    }

    /**
     * Closes the page timing opened in onResume, using the same "page2" label.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page2");
        MobclickAgent.onPause(this);
    }
}
