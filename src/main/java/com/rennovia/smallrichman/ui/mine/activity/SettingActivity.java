/*
 * Shows the signed-in user's account settings and handles logout. Each time the screen starts it
 * reads the token, phone number, name, ID number and bank card from SharedPreferences via SPUtils
 * and shows them masked. Tapping the name or ID row opens an editor when the value is missing, and
 * the new value comes back through onActivityResult; when a value is already set, or for the phone
 * row, it offers to dial the support hotline instead. Logout deletes local car data and calls the
 * logout API with the stored token; on code 1 or 1006 it resets the saved session keys, broadcasts
 * a logout notice locally and returns to the login screen.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.SwipeBackActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.db.CarInfoDao;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.index.MainHomeFragement;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.MainMineFragment;
import com.rennovia.smallrichman.ui.mine.mode.SaleApplyStatusBean;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.JumpUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from the xUtils ContentView annotation, and the ViewInject fields below are
 * bound to views in that layout by xUtils view injection, so they need no findViewById.
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Both request codes are matched in onActivityResult, where only result code 101 from the
     * editor counts as a saved value.
     */
    private final int REQUEST_CODE = 1;  // 修改姓名的requestCode
    private final int REQUEST_CODECARD = 2;  // 修改身份证的requestCode
    @ViewInject(R.id.bt_more_logout)
    private Button btLoginOut;
    @ViewInject(R.id.ll_setting_bing_card)
    private LinearLayout llBankCard;     // 绑定银行卡
    @ViewInject(R.id.tv_bank_card)
    private TextView tvBankCard;
    @ViewInject(R.id.ll_setting_nickName)
    private LinearLayout llNickName;   // 设置姓名
    @ViewInject(R.id.ll_setting_idCard)
    private LinearLayout llIdCard;    // 身份证信息
    @ViewInject(R.id.ll_setting_change_phonenum)
    private LinearLayout llPhoneNum;   // 更换手机号码layout

    @ViewInject(R.id.ll_setting_change_psw)
    private LinearLayout llChangePsd;
    @ViewInject(R.id.tv_setting_name)
    private TextView tvNickName;  // 用户姓名
    @ViewInject(R.id.tv_setting_idCard)
    private TextView tvIdCard;    // 用户身份证
    @ViewInject(R.id.tv_setting_phonenum)
    private TextView tvphonenum;  // 用户手机号
    /**
     * Loaded from preferences in initData and sent by logOut; it is an empty string when no token
     * is saved.
     */
    private String accessToken; // 验证token
    @ViewInject(R.id.setName_cardIv)
    private ImageView cardIv;    // 修改身份证的小图标
    @ViewInject(R.id.setName_nameIv)
    private ImageView nameIv;        // 修改姓名的小图标
    @ViewInject(R.id.setName_titleName)
    private TextView titleName;
    @ViewInject(R.id.setName_titleIdCard)
    private TextView titleIdCard;

    /**
     * These hold the last known values; onClick checks whether they are empty to choose between
     * opening an editor and offering the hotline.
     */
    private String name;// 姓名
    private String idCard;// 身份证号


    /**
     * Runs on every return to the foreground, not just once, so the saved profile is re-read each
     * time and picks up values changed on other screens.
     */
    @Override
    protected void onStart() {
        super.onStart();

        initView();
        initData();
    }

    /**
     * Listeners are attached again on each onStart; setting a click listener replaces the earlier
     * one rather than adding a second.
     */
    private void initView() {

        llNickName.setOnClickListener(this);

        llIdCard.setOnClickListener(this);

        btLoginOut.setOnClickListener(this);

        llPhoneNum.setOnClickListener(this);

        llChangePsd.setOnClickListener(this);

        findViewById(R.id.ll_setting_change_personal_info).setOnClickListener(this);



    }

    private void initData() {
        BaseTopInit.initTop(SettingActivity.this, true, "设置");
        accessToken = (String) SPUtils.get(SettingActivity.this, CodeMap.accessToken, "");
        String uid = (String) SPUtils.get(SettingActivity.this, "uid", "");
        if (!TextUtils.isEmpty(uid)) {
            // Masks the phone number by keeping characters 0-2 and 7-10, which needs a uid of at
            // least 11 characters, e.g. 12345678901 shows as 123****8901. The logout button is
            // only made visible when a uid is stored.
            tvphonenum.setText(uid.substring(0, 3) + "****" + uid.substring(7, 11));
            // 显示退出登录按钮
            btLoginOut.setVisibility(View.VISIBLE);
        }
        getPersonInfo();

    }

    /**
     * Missing keys come back as the empty-string default, so name and idCard are never null after
     * this. The bank card row is only shown, formatted by NumberUtils, when a card number is
     * stored.
     */
    public void getPersonInfo() {
        String bankCardNo = (String) SPUtils.get(SettingActivity.this, CodeMap.bankCardNo, "");
        name = (String) SPUtils.get(SettingActivity.this, CodeMap.userNames, "");
        idCard = (String) SPUtils.get(SettingActivity.this, CodeMap.idCard, "");
        //姓名
        setName(name);
        //身份证号设置
        setIdCard(idCard);
        //银行卡号设置
        if (!TextUtils.isEmpty(bankCardNo)) {
            llBankCard.setVisibility(View.VISIBLE);
            tvBankCard.setText(NumberUtils.bankcardFormat(bankCardNo));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting_nickName://设置姓名
                // With no name saved, the user may set one in SetNameActivity; once a name is set,
                // changes go only through the support hotline dialog.
                if (TextUtils.isEmpty(name)) {
                    JumpUtils.jumpActivityForResult(SettingActivity.this, SetNameActivity.class, REQUEST_CODE);
                } else {
                    dialog("如需修改姓名请与客服联系，是否确定要修改？");
                }

                break;
            case R.id.ll_setting_idCard: //设置身份证
                if (TextUtils.isEmpty(idCard)) {
                    JumpUtils.jumpActivityForResult(SettingActivity.this, SetIdCardActivity.class, REQUEST_CODECARD);
                } else {
                    dialog("如需修改身份证请与客服联系，是否确定要修改？");
                }
                break;
            case R.id.ll_setting_change_phonenum: //更换手机号码
                // The phone number can't be changed in the app; the dialog only offers to dial
                // support.
                dialog("如需更换手机号请与客服联系，是否确定要更换？");
                break;
            case R.id.ll_setting_change_personal_info: //销售人员个人信息变更
                startActivity(new Intent(SettingActivity.this, SalePersonInfoActivity.class));
                break;
            case R.id.ll_setting_change_psw://修改密码
                Intent intent = new Intent(SettingActivity.this, ResetPSWActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_more_logout://点击退出登录
                logoutDialog();
                break;
        }
    }


    /**
     * Asks for confirmation before logging out; the dialog is not cancelable, so back and outside
     * taps don't close it and the user must pick 确认 or 取消.
     */
    protected void logoutDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(SettingActivity.this);
        builder.setMessage("你确定要退出吗？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logOut();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        CustomDialog customDialog = builder.create();
        customDialog.setCancelable(false);
        customDialog.show();
    }

    //退出
    protected void logOut() {
        // Local car data is removed before the request is sent, so it is gone even if the server
        // call fails or returns an error code.
        CarInfoDao.deletData();  //清除本地车辆信息
        String url = CZApi.LOGINOUT;
        HashMap<String, String> params = new HashMap<>();
        params.put(CodeMap.accessToken, accessToken);
        // The token is sent as a request parameter. Only onSuccess is overridden here, so network
        // failures are left to MyCallBack's own handling.
        HttpUtils.Get(url, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    LogUtils.e(result);
                    int retCode = jsonObject.getInt("retCode");

                    // Code 1 and code 1006, which SuggestActivity treats as an expired login, both
                    // lead to the same local reset. clearData runs before startActivity, so the
                    // login screen and the broadcast receivers already see the logged-out
                    // preferences.
                    if (retCode == 1) {
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        clearData();
                        startActivity(intent);
                        finish();
                    } else if (retCode == 1006) {
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        clearData();
                        startActivity(intent);
                        finish();
                    } else {
                        // Any other code shows the server's retMsg. A body that isn't valid JSON
                        // or has no retCode only prints a stack trace, and the user stays on this
                        // screen.
                        String retMsg = jsonObject.getString("retMsg");
                        ToastUtils.showToast(SettingActivity.this, retMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Writes logged-out defaults to the session-related preference keys; getCarWashIndexAndWZ is
     * set to true rather than cleared. It then sends two local broadcasts with extra
     * logout=logout, on MainHomeFragement's ANDROID_MSG_POINT and MainMineFragment's
     * MAIN_MINE_BROADCAST actions, so receivers registered for them learn of the logout.
     */
    private void clearData() {
        SPUtils.put(SettingActivity.this, CodeMap.accessToken, ""); // 清除token
        SPUtils.put(SettingActivity.this, "uid", "");
        SPUtils.put(SettingActivity.this, "time", 0l);
        SPUtils.put(SettingActivity.this, "HasGetCarList", false);
        SPUtils.put(SettingActivity.this, "newmsg", false);
        SPUtils.put(SettingActivity.this, "getCarWashIndexAndWZ", true);
        SPUtils.put(SettingActivity.this, "choseplatNo", "");  //  退出登录,清除已选车牌号

        SPUtils.put(SettingActivity.this, "salestauts", ""); // 清除销售人员审核状态
        Intent intent = new Intent(MainHomeFragement.ANDROID_MSG_POINT);
        Intent intent1 = new Intent(MainMineFragment.MAIN_MINE_BROADCAST);
        intent.putExtra("logout", "logout");
        intent1.putExtra("logout", "logout");
        LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(intent);
        LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(intent1);
    }


    /**
     * Fetches the sales-person review status, caches the raw response under salestauts (clearData
     * empties it again) and passes it to salesManStatsProcess.
     */
    private void checkSalesManStatus() {
        String url = CZApi.SALE_STATUS;
        HashMap<String, String> params = new HashMap<>();
        params.put(CodeMap.accessToken, accessToken);

        HttpUtils.Get(url, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e("checkSalesManStatus" + result);
                SPUtils.put(SettingActivity.this, "salestauts", result); // 保存销售人员审核状态
                salesManStatsProcess(false, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

            }

        });
    }


    /**
     * When isInit is true and no result is given, it falls back to the cached salestauts string. A
     * non-empty string is parsed with Gson, and the status is read only when retCode is 1 and data
     * is non-null.
     */
    private void salesManStatsProcess(boolean isInit, String result) {
        if (TextUtils.isEmpty(result) && isInit) {
            result = (String) SPUtils.get(SettingActivity.this, "salestauts", "");
            LogUtils.e("初始化" + result);
        }
        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            SaleApplyStatusBean saleApplyStatusBean = gson.fromJson(result, SaleApplyStatusBean.class);
            if (saleApplyStatusBean.retCode == 1) {
                SaleApplyStatusBean.DataBean data = saleApplyStatusBean.data;
                if (data != null) {
                    int status = data.status;

                }
            }
        }
    }


    /**
     * Shared prompt for values that can only be changed through support. 确认 opens the dialer with
     * the hotline from R.string.hotline filled in (ACTION_DIAL does not place the call) and 取消
     * just closes it; the dialog can't be cancelled by back or an outside tap.
     */
    protected void dialog(String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(SettingActivity.this);
        builder.setMessage(msg);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("tel:" + getResources().getString(R.string.hotline));
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(it);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        CustomDialog customDialog = builder.create();
        customDialog.setCancelable(false);
        customDialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page name page12 must match the name passed to onPageEnd in onPause so that the
        // start and end of the visit pair up.
        MobclickAgent.onPageStart("page12");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page12"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        Log.e("TAG", "RequestCode--" + requestCode + "---" + resultCode);
        // A null Intent, such as when the editor is closed without returning data, leaves the
        // shown values untouched.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CODE:
                    if (resultCode == 101) {
                        // Updating the field as well as the view means a later tap on the row goes
                        // to the hotline dialog instead of the editor.
                        name = data.getStringExtra("nickName");
                        setName(name);
                    }
                    break;
                case REQUEST_CODECARD:
                    if (resultCode == 101) {
                        idCard = data.getStringExtra("idCard");
                        setIdCard(idCard);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //设置身份证信息
    private void setIdCard(String idCard) {
        // Keeps the first and last characters around a fixed run of stars: 13 stars for IDs of up
        // to 16 characters and 16 stars for longer ones. For example, an 18-character number shows
        // as first char, 16 stars, last char, and a 15-character one as first char, 13 stars, last
        // char. Both branches leave the row clickable with its edit icon visible.
        if (!TextUtils.isEmpty(idCard)) {
            String idCardz = idCard.substring(0, 1);
            String xin = "*************";
            String finIdCard = idCard.substring(idCard.length() - 1, idCard.length());
            if (idCard.length() > 16) {
                xin = "****************";
            }
            cardIv.setVisibility(View.VISIBLE);
            llIdCard.setClickable(true);
            tvIdCard.setText(idCardz + xin + finIdCard);
            titleIdCard.setText("修改身份证");
        } else {
            cardIv.setVisibility(View.VISIBLE);//可修改身份证
            llIdCard.setClickable(true); // 可点击
        }
    }

    //设置姓名信息
    private void setName(String name) {
        // Keeps the first character and pads stars up to the name length minus one, with at least
        // one star: ABC becomes A** and a single A becomes A*.
        if (name != null && !name.equals("")) {
            String x = "*";
            while (x.length() < name.length() - 1) {
                x += "*";
            }
            tvNickName.setText(name.substring(0, 1) + x);
            titleName.setText("修改姓名");
        } else {
            nameIv.setVisibility(View.VISIBLE);//可修改姓名
            llNickName.setClickable(true); // 可点击
        }
    }


}
