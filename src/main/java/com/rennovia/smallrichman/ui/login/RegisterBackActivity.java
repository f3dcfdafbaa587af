/*
 * Registers a new account with a phone number, an SMS verification code and a password, then signs
 * the user in straight away. The send-code button checks the number, starts a shared countdown and
 * posts a code request. The confirm button checks all three inputs and posts the registration. A
 * successful registration leads into logIn, which stores the access token and account in
 * preferences, links the push registration ID to the account, and records a city position from
 * cached or freshly located coordinates. It then broadcasts the login, opens MainActivity and
 * finishes this screen. Requests run asynchronously, and only their success callbacks start the
 * next step.
 */
package com.rennovia.smallrichman.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.rennovia.smallrichman.MainActivity;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.BaseBackActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.db.CarInfoDao;
import com.rennovia.smallrichman.http.DoHttpsUtils;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.service.GaoDeLocationService;
import com.rennovia.smallrichman.ui.index.MainHomeFragement;
import com.rennovia.smallrichman.ui.mine.MainMineFragment;
import com.rennovia.smallrichman.ui.mine.mode.CarListBean;
import com.rennovia.smallrichman.utils.AppUtils;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.MD5Utils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.TimeCout;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.utils.ZhengZe;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Screen controller that owns the form views and routes clicks from the send-code button, the
 * agreement link and the confirm button through onClick.
 */
public class RegisterBackActivity extends BaseBackActivity implements View.OnClickListener {

    private Button btregsendmsg;
    /**
     * Endpoint that requests an SMS verification code; doSengMsg reaches it through sendMsg.
     */
    private String msgckurl = CZApi.BASE_URL + CZApi.MSG_CODE;
    /**
     * Registration endpoint that registIn posts to.
     */
    private String sureurl = CZApi.BASE_URL + CZApi.REGISTER;
    /**
     * Endpoint that links the push registration ID and app version to the new account's token.
     */
    private String Regiser_Device = CZApi.BASE_URL + "common/device/register";
    private String VEHICLE_QUERY = CZApi.BASE_URL + CZApi.VEHICLE_QUERY;
    /**
     * Endpoint that records the user's city and coordinates; only saveLocation calls it.
     */
    private String saveloctionurl=CZApi.BASE_URL + "user/position/save";


    /**
     * Shared countdown from TimeCout.getSingleInstance. It stays null until the first code
     * request, so the error path in sendMsg and the failure branch in processGetCode rely on
     * getTimecunter having set it first.
     */
    private TimeCout timeCout;
    private ImageView iv_top;
    private Button btregsure;
    private EditText etregpsw;
    private EditText etregyzm;
    private EditText etloginuid;
    private CheckBox cbregckb;
    private TextView tvregyonghuxieyi;
    private ImageView ivloginclearpsw;
    private TextView tvregyzm;
    private TextView tvuid;
    private TextView tvpsw;
    /**
     * Preview label that mirrors the phone field with spaces inserted while the user types.
     */
    private TextView tvbansui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        BaseTopInit.initTop(this, true, "注册");
        initView();
        // Views must be bound before listeners are attached, because initListener uses the view
        // fields directly.
        initListener();
    }

    private void initListener() {
        btregsendmsg.setOnClickListener(this);
        btregsure.setOnClickListener(this);
        tvregyonghuxieyi.setOnClickListener(this);


        // The confirm button follows the agreement checkbox: checked enables it and unchecked
        // disables it. The listener only reacts to changes, so the button's state before the first
        // toggle comes from the layout.
        cbregckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LogUtils.e("" + isChecked);
                    btregsure.setEnabled(true);

                } else {
                    LogUtils.e("" + isChecked);
                    btregsure.setEnabled(false);

                }
            }
        });

        etloginuid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               // The preview is blanked before every edit, and onTextChanged then writes it again.
               tvbansui.setText("");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The branch is chosen by the edit position start, not by the text length.
                // Example: typing a fourth digit at start 3 into "138" gives "1381" and the
                // preview "138 1 ". An edit at position 7 in "13812345" gives "138 1234 5 ". Edits
                // before position 3 copy the text unchanged.
                if (start>2&&start<7) {
                    CharSequence sub1 = s.subSequence(0, 3) + " ";
                    CharSequence sub2 = s.subSequence(3, s.length()) + " ";
                    CharSequence sub = "" + sub1  + sub2;
                    tvbansui.setText(sub);

                }else if (start>6){
                    CharSequence sub1 = s.subSequence(0, 3) + " ";
                    CharSequence sub2 = s.subSequence(3, 7) + " ";
                    CharSequence sub3 = s.subSequence(7, s.length()) + " ";
                    CharSequence end = s.subSequence(start, s.length());
                    CharSequence sub = "" + sub1+sub2+ sub3;
                    tvbansui.setText(sub);
                } else{
                    tvbansui.setText(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        // Leaving the phone field hides the preview, and focusing it again does not bring the
        // preview back until the next edit.
        etloginuid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus==false){
                    tvbansui.setText("");


                }
            }
        });



    }

    /**
     * Binds the views of activity_register by id. It must run after setContentView, or
     * findViewById returns null.
     */
    private void initView() {
        btregsure = (Button) findViewById(R.id.bt_reg_sure);
        tvregyonghuxieyi = (TextView) findViewById(R.id.tv_reg_yonghuxieyi);
        cbregckb = (CheckBox) findViewById(R.id.cb_reg_ckb);
        ivloginclearpsw = (ImageView) findViewById(R.id.iv_login_clear_psw);
        etregpsw = (EditText) findViewById(R.id.et_reg_psw);
        tvpsw = (TextView) findViewById(R.id.tv_psw);
        etregyzm = (EditText) findViewById(R.id.et_reg_yzm);
        tvregyzm = (TextView) findViewById(R.id.tv_reg_yzm);
        btregsendmsg = (Button) findViewById(R.id.bt_reg_sendmsg);
        etloginuid = (EditText) findViewById(R.id.et_login_uid);
        tvuid = (TextView) findViewById(R.id.tv_uid);
        tvbansui = (TextView) findViewById(R.id.tv_reg_bansui);

    }

    /**
     * @param result 解析点击注册请求
     */
    private void processSure(String result, String uid, String psw) {
        // retCode is compared as the string "1". On success a toast shows and logIn runs with the
        // plaintext password and terminal type "1". Any other code shows the server's retMsg. A
        // response that is not valid JSON only prints the stack trace.
        try {
            LogUtils.e("注册结果" + result);
            JSONObject json = new JSONObject(result);
            if (json.getString("retCode").equals("1")) {
                ToastUtils.showToastCenter(this, "注册成功");
                logIn(uid, psw, "1");//注册成功后自动登陆
            } else {
                String retMsg = json.getString("retMsg");
                ToastUtils.showToastCenter(this, retMsg);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * 注册
    * */
    private void doRegister() {
        // The checks run in order: phone, then code, then password, and only the first failing
        // check shows a message. An empty number or one whose length is not 11 gets its own
        // message. The code only has to be non-empty here, whatever its length.
        String uid = etloginuid.getText().toString().trim();
        String psw = etregpsw.getText().toString().trim();
        String yzcode = etregyzm.getText().toString().trim();

        if (!ZhengZe.isPhoneNum(uid)) {
            if ("".equals(uid)) {
                ToastUtils.showToastCenter(this, "请输入手机号");
            } else if (uid.length() != 11) {
                ToastUtils.showToastCenter(this, "手机号格式错误");
            }

        } else if (TextUtils.isEmpty(yzcode)) {
            ToastUtils.showToastCenter(this, "请输入6位短信验证码");

        } else if (!ZhengZe.isLicitPassword(psw)) {
            if ("".equals(psw)) {
                ToastUtils.showToastCenter(this, "请输入密码");
            } else if (psw.length() < 6) {
                ToastUtils.showToastCenter(this, "密码格式错误");
            } else {
                ToastUtils.showToastCenter(this, "密码格式错误");
            }
        } else {
            //校验格式通过 去注册
            //判断网络是否可用
            if (AppUtils.isNetAvailable(this)) {
                //网络可用
                registIn();

            } else {
                // Without a connection nothing is posted, and only this message appears.
                ToastUtils.showToastCenter(this, "网络不给力，请稍后再试");
            }

        }

    }

    /**
     * Signs in with the plaintext password and hashes it with MD5Utils before sending, so callers
     * must not pass a value that is already hashed. The push registration ID is sent as
     * deviceToken so the server can tie the login to this device.
     */
    private void logIn(String uid, String psw, String terminalType) {
        //加密
        psw = MD5Utils.md5Password(psw);
        String Device_registration_id = JPushInterface.getRegistrationID(this);
        Log.e("TAG", Device_registration_id + "设备标识");
        RequestParams params = new RequestParams(CZApi.LOGIN_URL);
        params.addBodyParameter("deviceToken", Device_registration_id);
        params.addBodyParameter("userAccount", uid);
        params.addBodyParameter("password", psw);
        params.addBodyParameter("terminalType", terminalType);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int resultCode = json.getInt("retCode");
                    //解析
                    if (resultCode == 1) {
                        //成功后解析内容
                        LogUtils.e("注册注册注册");
                        // On retCode 1 the token is saved first, because registerDevice and later
                        // screens depend on it. Then uid is stored, the device is linked, a
                        // position is saved, and enterMain closes this screen.
                        JSONObject data = json.getJSONObject("data");
                        String accessToken = data.getString("accessToken");
                        SPUtils.put(getApplicationContext(), "accessToken", accessToken);


                        LogUtils.e("accessToken注册");
                        SPUtils.put(getApplication(), "uid", uid);
                        //注册推送设备号
                            registerDevice(accessToken);

                             //注册成功保存地址

                            String locationCity = (String) SPUtils.get(RegisterBackActivity.this, "LocationCity", "");
                            // A city cached by an earlier location fix is reused with its stored
                            // coordinates. If none is cached, initGPS gets a fresh fix and
                            // resolves the city asynchronously. enterMain runs right away in both
                            // cases, so the location save is not awaited.
                            if (!TextUtils.isEmpty(locationCity)){
                                String locationLongitude=(String) SPUtils.get(RegisterBackActivity.this, "LocationLongitude", "");
                                String locationLatitude=(String) SPUtils.get(RegisterBackActivity.this, "LocationLatitude", "");
                                saveLocation(locationLongitude,locationLatitude,locationCity);
                            }else {
                                initGPS();
                            }

                            enterMain();

                    } else {
                        // Any other retCode shows the server message and keeps the user on this
                        // screen, even though the registration call has already succeeded.
                        String retMsg = json.getString("retMsg");
                        ToastUtils.showToastCenter(RegisterBackActivity.this, retMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure during the automatic login shows only a generic toast.
                ToastUtils.showToastCenter(RegisterBackActivity.this, "网络不给力，请稍后再试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fetches a status from SALE_STATUS for the given token and stores the raw response string
     * under "salestauts" without parsing it. Errors go to the default handling in MyCallBack.
     */
    private void checkSalesManStatus(String accessToken) {
        HashMap<String ,String > params=new HashMap<>();
        params.put(CodeMap.accessToken,accessToken);
        HttpUtils.Get(CZApi.SALE_STATUS, params,
                new MyCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        LogUtils.e("获取销售顾问状态"+result);
                        SPUtils.put(RegisterBackActivity.this,"salestauts",result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                    }
                });

    }

    /**
     * Sends the city and coordinates only when the city is non-empty; empty coordinates are still
     * sent if a city is present. The response is only logged, so a failure goes unnoticed.
     */
    private void saveLocation(String locationLongitude,String locationLatitude,String locationCity) {
        if (!TextUtils.isEmpty(locationCity)){
            HashMap<String,String >params=new HashMap<>();
            params.put("cityName",locationCity);
            params.put("longitude",locationLongitude);
            params.put("latitude",locationLatitude);
            DoHttpsUtils.DoGetHttp(saveloctionurl, params,
                    new DoHttpsUtils.MyBackParam() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtils.e("注册saveLocation:"+result);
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

    public void initGPS(){

        // The location service is subclassed inline. A failed fix does nothing, so no position is
        // saved in that case.
        GaoDeLocationService gaoDeLocationService = new GaoDeLocationService(this) {
            //在这里回调进行返回地址名称
            @Override
            protected void locationFail() {

            }

            @Override
            protected void locationSuccessful(double latitude, double longitude) {
                // The coordinates become strings by concatenation, for example latitude 31.2
                // becomes "31.2", and are passed in getCity's longitude-then-latitude order. The
                // service is destroyed after the first fix, so one fix leads to one city lookup.
                getCity(longitude+"",latitude+"");
                destroyLocation();
            }
        };
        gaoDeLocationService.location();
    }

    /**
     * Turns coordinates into a city name through the GEO endpoint. When retCode is 1, it saves the
     * same coordinates with that city. Other codes and parse errors save nothing.
     */
    public void getCity(String longitude, String latitude){
        HashMap<String, String> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        DoHttpsUtils.DoGetHttp(CZApi.BASE_URL + CZApi.GEO, params, new DoHttpsUtils.MyBackParam() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("retCode") == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String cityName = data.getString("cityName");
                        saveLocation(longitude,latitude,cityName);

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

    /**
     * The countdown starts before the request so the button is locked at once. The request posts
     * the number with verifyCodeType "1".
     */
    private void sendMsg(String url, String numb) {
        getTimecunter();
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("mobilePhone", numb);
        params.addBodyParameter("verifyCodeType", "1");
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processGetCode(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToastCenter(RegisterBackActivity.this, "网络不给力，请稍后再试");
                // On a transport error the countdown is cancelled and its finish callback is run
                // by hand to unlock the button. The label is then changed from the resend text
                // back to the initial get-code text.
                timeCout.cancel();
                timeCout.onFinish();
                btregsendmsg.setText("获取验证码");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // The agreement link opens UserAgreementActivity and does not change the checkbox.
        switch (v.getId()) {
            case R.id.bt_reg_sendmsg:
                doSengMsg();
                break;
            case R.id.tv_reg_yonghuxieyi://用户协议
                Intent intent = new Intent(this, UserAgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_reg_sure:
                doRegister();
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void doSengMsg() {
        // Uses the same phone checks as doRegister. The countdown starts only after the number
        // passes and the network is available, so invalid input never locks the button.
        String numb = etloginuid.getText().toString().trim();
        if (!ZhengZe.isPhoneNum(numb)) {
            if ("".equals(numb)) {
                ToastUtils.showToastCenter(this, "请输入手机号");
            } else if (numb.length() != 11) {
                ToastUtils.showToastCenter(this, "手机号格式错误");
            }

        } else {

            //判断网络是否可用
            if (AppUtils.isNetAvailable(this)) {
                //网络可用
                sendMsg(msgckurl, numb);
            } else {
                ToastUtils.showToastCenter(this, "网络不给力，请稍后再试");
            }


        }
    }

    private void getTimecunter() {

        //验证码倒计时
        timeCout = TimeCout.getSingleInstance();
        // The listener is attached before start, so the first tick already updates this button.
        // While counting, the button cannot be clicked and shows each tick string. On finish it
        // shows the resend label and becomes clickable again.
        timeCout.setOnCoutDownListener(new TimeCout.OnCoutListener() {
            @Override
            public void onCout(String m) {
                btregsendmsg.setClickable(false);
                btregsendmsg.setText(m);
            }

            @Override
            public void onFinish() {
                btregsendmsg.setText("重发");
                btregsendmsg.setClickable(true);

            }
        });
        timeCout.start();
    }

    private void registIn() {
        // The phone number fills both userAccount and mobilePhone, and uid and psw are final so
        // the callback can capture them.
        RequestParams params = new RequestParams(sureurl);
        final String uid = etloginuid.getText().toString().trim();  //账号
        final String psw = etregpsw.getText().toString().trim();  //密码

        // The password is hashed for this request, but processSure receives the plaintext psw
        // because logIn hashes it itself. Passing md5Password would hash it twice.
        String md5Password = MD5Utils.md5Password(psw);
        String verifycode = etregyzm.getText().toString().trim(); //验证码
        params.addBodyParameter("userAccount", uid);
        params.addBodyParameter("password", md5Password);
        params.addBodyParameter("mobilePhone", uid);
        params.addBodyParameter("verifyCode", verifycode);
        params.addBodyParameter("terminalType", "1");

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(result);
                processSure(result, uid, psw);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToastCenter(RegisterBackActivity.this, "网络不给力，请稍后再试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void processGetCode(String result) {

        try {

            // retMsg is read before retCode, so a response without retMsg throws and is only
            // printed, even when the code was sent. On success only a toast shows and the
            // countdown keeps running. On failure the countdown is stopped the same way as in
            // sendMsg's error path.
            JSONObject jsonobject = new JSONObject(result);
            String retMsg = jsonobject.getString("retMsg");

            int retCode = jsonobject.getInt("retCode");
            if (retCode == 1) {
                LogUtils.e(retMsg);
                //获取验证码成功  并倒计时

                ToastUtils.showToastCenter(this, "验证码已发送");


            } else {
                ToastUtils.showToastCenter(this, retMsg);
                timeCout.cancel();
                timeCout.onFinish();
                btregsendmsg.setText("获取验证码");


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取所有车辆信息然后登陆
    public void getCarList(String accessToken) {
        // Stored vehicles are deleted before the response is checked, so a reply with null data
        // leaves the local table empty. With data, both flags are set and each vehicle is saved
        // with its id. enterMain runs after parsing in either case, and onError does nothing, so a
        // failed request never leaves this screen.
        RequestParams params = new RequestParams(VEHICLE_QUERY);
        params.addBodyParameter(CodeMap.accessToken, accessToken);
         /*车需要保存的
        1.车牌号
        2.城市
        3.车架号
        4.发动机号
        */
        x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(result);
                Gson gson = new Gson();
                CarListBean carListBean = gson.fromJson(result, CarListBean.class);
                CarInfoDao.deletData();
                if (carListBean.getData() != null) {
                    SPUtils.put(RegisterBackActivity.this, "getCarWashIndexAndWZ", true);
                    SPUtils.put(RegisterBackActivity.this, "HasGetCarList", true);

                    for (CarListBean.DataBean dataBean : carListBean.getData()
                            ) {
                        String provinceName = dataBean.getProvinceName(); //省
                        String cityName = dataBean.getCityName();  //城市
                        String plateNo = dataBean.getPlateNo();  //号码
                        String chassisNo = dataBean.getChassisNo();  //车架号
                        String engineNo = dataBean.getEngineNo();    //发动机编号
                        String vehicleId = dataBean.getVehicleId();


                        CarInfoDao.savaDataVehicleId(provinceName, cityName, plateNo, chassisNo, engineNo, vehicleId);

                    }
                }

                LogUtils.e("获取用户车辆然后登陆");
                enterMain();


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void enterMain() {

        // Tells the home and mine fragments about the login through local broadcasts carrying
        // login="login", and sets Login to true in preferences. It then opens MainActivity and
        // finishes this screen, so pressing back does not return to registration.
        Intent intent = new Intent(MainHomeFragement.ANDROID_MSG_POINT);
        Intent intentmine = new Intent(MainMineFragment.MAIN_MINE_BROADCAST);
        intent.putExtra("login", "login");
        intentmine.putExtra("login", "login");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentmine);
        //登陆成功 存入sp;
        SPUtils.put(this, "Login", true);
        Intent mintent = new Intent(RegisterBackActivity.this, MainActivity.class);
        startActivity(mintent);
        finish();
    }

    //设备关联用户
    private void registerDevice(String accessToken) {
        // Links this device to the new account by sending the push registration ID, terminal type
        // "1", version code and name, the channel name and the access token as a GET request. The
        // response is only logged.
        String registrationID = JPushInterface.getRegistrationID(RegisterBackActivity.this);
        int versionCode = AppUtils.getVersionCode(RegisterBackActivity.this);
        String versionName = AppUtils.getVersionName(RegisterBackActivity.this);
        String umeng_channel = AppUtils.getChannelName(RegisterBackActivity.this, "UMENG_CHANNEL");
        RequestParams params = new RequestParams(Regiser_Device);

        if (umeng_channel != null) {
            params.addBodyParameter("channelCode", umeng_channel);
        }
        params.addBodyParameter("deviceToken", registrationID);
        params.addBodyParameter("terminalType", "1");
        params.addBodyParameter("appVersionCode", "" + versionCode);
        params.addBodyParameter("appVersionName", versionName);
        params.addBodyParameter(CodeMap.accessToken, accessToken);
        params.addBodyParameter("channelCode", umeng_channel);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * onResume and onPause only call through to the base class.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
