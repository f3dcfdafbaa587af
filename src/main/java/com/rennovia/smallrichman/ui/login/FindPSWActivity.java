/*
 * Drives the forgot-password screen: the user enters a phone number, asks for an SMS code, types a
 * new password and submits, and the server resets the password. The phone field's watcher mirrors
 * the typed number into a spaced 3-4-4 display. A code request starts the shared TimeCout
 * countdown on the send button before the request goes out, and a failed request cancels it again.
 * A successful reset returns to LoginActivity. A separate login path fetches an access token,
 * stores it, reloads the local car list and opens MainActivity.
 */
package com.rennovia.smallrichman.ui.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.MainActivity;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.BaseActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.db.CarInfoDao;
import com.rennovia.smallrichman.ui.mine.mode.CarListBean;
import com.rennovia.smallrichman.utils.AppManager;
import com.rennovia.smallrichman.utils.AppUtils;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.MD5Utils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.TimeCout;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.utils.ZhengZe;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_find_psw)
public class FindPSWActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.et_findpsw_uid)
    private EditText etfindpswuid;
    @ViewInject(R.id.et_findpsw_psw)
    private EditText etfindpswpsw;
    @ViewInject(R.id.iv_login_clear_uid)
    private ImageView ivloginclearuid;
    @ViewInject(R.id.tv_find_psw_bansui)
    private TextView tvbansui;
    @ViewInject(R.id.iv_findpsw_clear_psw)
    private ImageView ivfindpswclearpsw;
    @ViewInject(R.id.et_findpsw_code)
    private EditText etfindpswcode;
    @ViewInject(R.id.tv_uid)
    private TextView tvuid;
    @ViewInject(R.id.tv_psw)
    private TextView tvpsw;
    @ViewInject(R.id.bt_findpsw_sdcode)
    private Button btfindpswsdcode;
    @ViewInject(R.id.tv_flogin_numcode)
    private TextView tvfloginnumcode;
    @ViewInject(R.id.bt_flogin)
    private Button btflogin;

    /**
     * Holds the process-wide TimeCout instance; getCode reads it, so getTimecunter must have run
     * first, as doSendMSG ensures.
     */
    private TimeCout timeCout;

    /**
     * Each endpoint is BASE_URL plus a path, fixed when the activity is constructed.
     */
    private String forgotPswUrl = CZApi.BASE_URL + "user/forget/loginPassword";
    private String codeurl = CZApi.BASE_URL + CZApi.MSG_CODE;
    private String VEHICLE_QUERY = CZApi.BASE_URL + CZApi.VEHICLE_QUERY;

    private void initListener() {
        btflogin.setOnClickListener(this);
        btfindpswsdcode.setOnClickListener(this);

        etfindpswuid.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                            int count) {
                // start is where the change began, and s is already updated; it has at least start
                // characters, so each subSequence end stays in range. Typing "1381" leaves start
                // 3, which shows "138 1 ".
                if (start > 2 && start < 7) {
                    CharSequence term1 = s.subSequence(0, 3) + " ";
                    CharSequence term2 = s.subSequence(3, s.length()) + " ";
                    CharSequence text = "" + term1 + term2;
                    tvbansui.setText(text);
                } else if (start > 6) {
                    CharSequence term1 = s.subSequence(0, 3) + " ";
                    CharSequence term2 = s.subSequence(3, 7) + " ";
                    CharSequence term3 = s.subSequence(7, s.length()) + " ";
                    CharSequence term4 = s.subSequence(start, s.length());


                    CharSequence text = "" + term1 + term2 + term3;
                    tvbansui.setText(text);

                } else {
                    tvbansui.setText(s);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                            int after) {
                // Clears the mirror before every edit so onTextChanged rebuilds it from scratch.
                tvbansui.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etfindpswuid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change, gained or lost, hides the spaced number.
                tvbansui.setText("");

            }
        });
        etfindpswpsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear-password icon is only visible while the password field has focus.
                ivfindpswclearpsw.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });
        ivfindpswclearpsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etfindpswpsw.setText("");
            }
        });
    }

    @Override
    public void initView() {
        BaseTopInit.initTop(this, true, "找回密码");
        initListener();

    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in initListener reach this switch.
        switch (v.getId()) {
            case R.id.bt_findpsw_sdcode:
                doSendMSG();
                break;
            case R.id.bt_flogin:
                doFindPSW();
                break;

            default:
                break;
        }
    }

    /**
     * Runs after login with the new token; its result replaces the locally stored car list and
     * then opens MainActivity.
     */
    public void getCarList(String accessToken){
        RequestParams params = new RequestParams(VEHICLE_QUERY);
        params.addBodyParameter(CodeMap.accessToken,accessToken);
        x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(result);
                Gson gson=new Gson();
                CarListBean carListBean =gson.fromJson(result, CarListBean.class);
                // Local car rows are deleted before the null check, so a reply without data leaves
                // the table empty.
                CarInfoDao.deletData();
                if (carListBean.getData()!=null) {
                    // Both flags are set only when the server returned a car list.
                    SPUtils.put(FindPSWActivity.this, "getCarWashIndexAndWZ", true);
                    SPUtils.put(FindPSWActivity.this, "HasGetCarList", true);
                    for (CarListBean.DataBean dataBean : carListBean.getData()) {
                        CarInfoDao.savaData(dataBean.getProvinceName(), dataBean
                                .getCityName(), dataBean.getPlateNo(), dataBean
                                        .getChassisNo(),
                                dataBean.getEngineNo());
                    }
                }
                // MainActivity opens on every successful reply, whether or not cars came back;
                // errors and cancellations do nothing.
                enterMain();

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
    private void doSendMSG() {
        String uid = etfindpswuid.getText().toString().trim();
        // When the pattern check fails, only an empty value or a wrong length gets a message; an
        // 11-character value that fails the pattern falls through both branches without a toast.
        if (!ZhengZe.isPhoneNum(uid)) {
            if ("".equals(uid)) {
                ToastUtils.showToastCenter(FindPSWActivity.this, "请输入手机号");
            } else if (uid.length() != 11) {
                ToastUtils.showToastCenter(FindPSWActivity.this, "手机号格式错误");
            }
        } else if (AppUtils.isNetAvailable(FindPSWActivity.this)) {
            // The countdown starts before the request so the button is blocked at once; getCode
            // resets it if the request fails.
            getTimecunter();
            getCode();

        } else {
            ToastUtils.showToastCenter(FindPSWActivity.this, "网络不可用");
        }
    }

    /**
     * 找回密码
     */
    private void doFindPSW() {
        String uid = etfindpswuid.getText().toString().trim();
        String psw = etfindpswpsw.getText().toString().trim();
        String code = etfindpswcode.getText().toString().trim();


        // The checks run in a fixed order: phone, code, empty password, password pattern, then
        // network. Only the first failure is shown, and resetPsw runs only when all pass.
        if (!ZhengZe.isPhoneNum(uid)) {
            if ("".equals(uid)) {
                ToastUtils.showToastCenter(FindPSWActivity.this, "请输入手机号");
            } else if (uid.length() != 11) {
                ToastUtils.showToastCenter(FindPSWActivity.this, "手机号格式错误");
            }
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showToastCenter(FindPSWActivity.this, "请输入6位短信验证码");
        } else if (TextUtils.isEmpty(psw)) {
            ToastUtils.showToastCenter(FindPSWActivity.this, "请输入密码");
        } else if (!ZhengZe.isLicitPassword(psw)) {
            if ("".equals(psw)) {
                ToastUtils.showToastCenter(FindPSWActivity.this, "请输入密码");
            } else if (psw.length() < 6) {
                ToastUtils.showToastCenter(FindPSWActivity.this, "密码格式错误");
            } else {
                ToastUtils.showToastCenter(FindPSWActivity.this, "密码格式错误");
            }
        } else if (AppUtils.isNetAvailable(FindPSWActivity.this)) {

            resetPsw();
        } else {
            ToastUtils.showToastCenter(FindPSWActivity.this, "网络不给力,请稍后再试！");
        }

    }

    /**
     * 重置密码方法
     */
    private void resetPsw() {
        // Re-reads all three fields instead of taking them from doFindPSW, so it sends whatever
        // they hold at call time.
        String uid = etfindpswuid.getText().toString().trim();
        String code = etfindpswcode.getText().toString().trim();
        String psw = etfindpswpsw.getText().toString().trim();
        // The new password is sent as the hash from MD5Utils, in the same form logIn sends it.
        String md5psw = MD5Utils.md5Password(psw);
        RequestParams requestparams = new RequestParams(forgotPswUrl);
        requestparams.addBodyParameter("verifyCode", code);
        requestparams.addBodyParameter("mobilePhone", uid);
        requestparams.addBodyParameter("newPassword", md5psw);

        x.http().request(HttpMethod.POST, requestparams,
                new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        LogUtils.e(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String retMsg = jsonObject.getString("retMsg");
                            int retCode = jsonObject.getInt("retCode");
                            // A retCode of 1 means success; any other value shows the server's
                            // retMsg and leaves the screen open.
                            if (retCode == 1) {

                                ToastUtils.showToastCenter(FindPSWActivity.this,"重置成功");

                                // A new LoginActivity is started and this screen finishes.
                                // AppManager is then asked to finish LoginActivity by class, so
                                // the user lands on a login screen rather than the reset form.
                                Intent intent = new Intent(FindPSWActivity.this, LoginActivity.class);
                                FindPSWActivity.this.startActivity(intent);
                                FindPSWActivity.this.finish();
                                AppManager.getAppManager().finishActivity(LoginActivity.class);
                            } else {
                                ToastUtils.showToast(FindPSWActivity.this, retMsg);

                            }

                        } catch (JSONException e) {
                            // A reply missing retMsg or retCode, or one that isn't JSON, lands
                            // here.
                            e.printStackTrace();
                            ToastUtils.showToast(FindPSWActivity.this, "数据解析错误");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.showToast(FindPSWActivity.this, "网络不给力,请稍后再试！");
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
     * 验证码重发倒计时
     */
    private void getTimecunter() {


        // TimeCout is a singleton, so each call replaces its listener with one bound to this
        // activity's send button.
        timeCout = TimeCout.getSingleInstance();
        timeCout.setOnCoutDownListener(new TimeCout.OnCoutListener() {

            @Override
            public void onCout(String time) {
                // While ticking, the button is unclickable and shows the remaining time text
                // supplied by TimeCout.
                btfindpswsdcode.setClickable(false);
                btfindpswsdcode.setText(time);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button is re-enabled with the resend label.
                btfindpswsdcode.setText("重发");
                btfindpswsdcode.setClickable(true);
            }
        });

        timeCout.start();
    }

    public void getCode() {

        String phone = etfindpswuid.getText().toString().trim();

        RequestParams requestParams = new RequestParams(codeurl);
        // The request type is the fixed value "2", sent with the trimmed phone number.
        requestParams.addBodyParameter("verifyCodeType", "2");
        requestParams.addBodyParameter("mobilePhone", phone);//用户手机号码
        x.http().request(HttpMethod.GET, requestParams, new Callback
                .CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String retMsg = jsonObject.getString("retMsg");
                    int retCode = jsonObject.getInt("retCode");
                    // Success needs no action because the countdown is already running.
                    if (retCode == 1) {
                    } else {
                        ToastUtils.showToast(FindPSWActivity.this, retMsg);
                        // cancel stops the ticks, and the manual onFinish call re-enables the
                        // button. The label is then overwritten so it reads as a first request
                        // instead of a resend.
                        timeCout.cancel();
                        timeCout.onFinish();
                        btfindpswsdcode.setText("获取验证码");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure reuses the network error path, so the user sees the same
                    // toast and the countdown resets the same way.
                    onError(e, true);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast(FindPSWActivity.this, "网络不给力,请稍后再试！");
                timeCout.cancel();
                timeCout.onFinish();
                btfindpswsdcode.setText("获取验证码");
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
     * Logs in with the phone number and hashed password; processResult handles the reply.
     */
    private void logIn() {
        final String uid = etfindpswuid.getText().toString().trim();
        final String psw = etfindpswpsw.getText().toString().trim();

        String md5Password = MD5Utils.md5Password(psw);

        RequestParams requestparams = new RequestParams(CZApi.LOGIN_URL);
        requestparams.addBodyParameter("userAccount", uid);//用户名
        requestparams.addBodyParameter("password", md5Password);//MD5加密后的密码
        // The terminal type is sent as the fixed value "1".
        requestparams.addBodyParameter("terminalType", "1");//终端类型

        x.http().request(HttpMethod.POST, requestparams, new Callback
                .CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                processResult(result);

            }

            // Network errors and cancellations are not reported to the user on this path.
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
     * 对登录结果的解析
     *
     * @param result
     */
    private void processResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // retCode is read as a string here and compared to "1", while the other replies read
            // it as an int.
            String retCode = json.getString("retCode");
            String retMsg = json.getString("retMsg");
            LogUtils.e(retCode);
            if (retCode.equals("1")) {
                JSONObject dataObject = json.getJSONObject("data");
                String accessToken = dataObject.getString("accessToken");
                // getCarList runs asynchronously and calls enterMain on its own success, while
                // enterMain below runs right away. MainActivity can therefore be started twice,
                // once here and once when the car list arrives.
                getCarList(accessToken);
                // The token is saved in shared preferences for later requests.
                SPUtils.put(FindPSWActivity.this,"accessToken",accessToken);
                ToastUtils.showToastCenter(FindPSWActivity.this, "找回密码成功！");
                enterMain();

            } else {
                ToastUtils.showToastCenter(FindPSWActivity.this, retMsg);
            }
        } catch (JSONException e) {
            // A malformed login reply is only logged; the user gets no message.
            e.printStackTrace();
        }
    }

    /**
     * 进入主页面
     */
    private void enterMain() {
        // Opens the main screen and finishes this one so Back does not return to it.
        Intent intent = new Intent(FindPSWActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking opens "page4" on resume; onPause closes the same page name, so the
        // start and end calls stay paired.
        MobclickAgent.onPageStart("page4");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the "page4" timing started in onResume.
        MobclickAgent.onPageEnd("page4");
        MobclickAgent.onPause(this);
    }
}
