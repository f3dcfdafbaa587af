/*
 * Drives the "mine" tab: it shows a login button or a masked user name or phone, toggles a promo
 * row, and shows the salesman row according to the server's application status. A stored "uid"
 * decides logged-in state throughout. initData and checkSalesManStatus run on resume, and again
 * when a local broadcast announces login or logout. Server replies are parsed with Gson and passed
 * to setUser and initPoint, which change view visibility. A per-user "llsaleman" flag, shared with
 * onClick, controls the red dot here and in MainActivity.
 */
package com.rennovia.smallrichman.ui.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.MainActivity;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.fragment.BaseFragment;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.discover.activity.SaleManIntroActivity;
import com.rennovia.smallrichman.ui.discover.mode.UserInfoBean;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.activity.InviteFriendActivity;
import com.rennovia.smallrichman.ui.mine.activity.MoreActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyEarnActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyInsureActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyLoanActivity;
import com.rennovia.smallrichman.ui.mine.activity.OrderActivity;
import com.rennovia.smallrichman.ui.mine.activity.SettingActivity;
import com.rennovia.smallrichman.ui.mine.mode.SaleApplyStatusBean;
import com.rennovia.smallrichman.utils.JumpUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.UIUtils;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_main_mine)
public class MainMineFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Action for the local broadcast that onActivityCreated listens for; senders put "login" or
     * "logout" as extras to trigger a refresh.
     */
    public static String MAIN_MINE_BROADCAST = "main_mine_broadcast";
    @ViewInject(R.id.bt_home_main_mine_top)
    private Button btMineTop;
    @ViewInject(R.id.tv_home_main_mine_top)
    private TextView tvMineTop;
    @ViewInject(R.id.ll_home_main_mine_setting)
    private LinearLayout llMineSetting;
    @ViewInject(R.id.ll_home_main_mine_salesman)
    private LinearLayout llMineSaleMan;
    @ViewInject(R.id.ll_home_main_mine_order)
    private LinearLayout llMineOrder;
    @ViewInject(R.id.ll_home_main_mine_insure)
    private LinearLayout llMineInsure;
    @ViewInject(R.id.ll_home_main_mine_load)
    private LinearLayout llMineLoad;
    @ViewInject(R.id.ll_home_main_mine_ad)
    private LinearLayout llMineAd;
    @ViewInject(R.id.ib_home_main_mine_ad)
    private ImageButton ibMineAd;
    @ViewInject(R.id.tv_home_main_mine_ad)
    private TextView tvMineAd;
    @ViewInject(R.id.ll_home_main_mine_friend)
    private LinearLayout llMineFriend;
    @ViewInject(R.id.bt_home_right)
    private Button bt_right;
    @ViewInject(R.id.tv_home_top)
    private TextView tv_top;
    @ViewInject(R.id.iv_sale_apply_point)
    private ImageView sale_apply_msg_point;
    @ViewInject(R.id.tv_sale_apply_status)
    private TextView tv_sale_apply_status;
    @ViewInject(R.id.iv_sale_apply_status_arrow)
    private ImageView ivSaleArrow;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Starts false and becomes true at the end of the first onResume, so initData is re-run only
     * on later resumes.
     */
    private boolean isFirst;
    /**
     * Host activity, set in onActivityCreated; initPoint and onClick use it to toggle its
     * footnowpush badge and refresh its points.
     */
    private MainActivity mActivity;


    @Override
    protected void initView() {
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setOnClickListener(this);
        btMineTop.setOnClickListener(this);
        llMineSetting.setOnClickListener(this);
        llMineSaleMan.setOnClickListener(this);
        llMineOrder.setOnClickListener(this);
        llMineInsure.setOnClickListener(this);
        llMineLoad.setOnClickListener(this);
        llMineAd.setOnClickListener(this);
        ibMineAd.setOnClickListener(this);
        tvMineAd.setOnClickListener(this);
        llMineFriend.setOnClickListener(this);
        // The top button stays unclickable until initData finds no uid or the user-info request
        // returns retCode 1006.
        btMineTop.setClickable(false);
        tv_top.setText(UIUtils.getString(R.string.main_mine));

    }

    @Override
    protected void initData() {
        // An empty uid is treated as logged out; there is no token check here.
        String uid = (String) SPUtils.get(getActivity(),"uid","");
        if(!TextUtils.isEmpty(uid)) {  //登陆
            getPersonInfo();
            // The ad flag is keyed per user (uid + "ad") and defaults to true, so a new user sees
            // the row until its close button is pressed.
            boolean isShowAd = (boolean) SPUtils.get(getActivity(),uid+"ad",true);
            if(isShowAd) {
                llMineAd.setVisibility(View.VISIBLE);
            }else {
                llMineAd.setVisibility(View.GONE);
            }
        }else {   //未登陆
            btMineTop.setVisibility(View.VISIBLE);
            llMineAd.setVisibility(View.GONE);
            tvMineTop.setVisibility(View.GONE);
            // Re-enables the login button that initView made unclickable.
            btMineTop.setClickable(true);

        }

    }

    /**
     * Takes the raw sale-status JSON that checkSalesManStatus has already accepted with retCode 1,
     * and parses it again to read data.status.
     */
    private void initPoint(String result) {
        String uid = (String) SPUtils.get(getActivity(),"uid","");
        if(!TextUtils.isEmpty(uid)) {
            if (!TextUtils.isEmpty(result)) {
                LogUtils.e(result);
                // True once this user has opened the salesman row; onClick sets it, and it keeps
                // the red dot hidden from then on.
                boolean hasClicked = (boolean) SPUtils.get(getActivity(),uid+"llsaleman",false);
                SaleApplyStatusBean saleApplyStatusBean = new Gson().fromJson(result, SaleApplyStatusBean.class);
                SaleApplyStatusBean.DataBean data = saleApplyStatusBean.data;
                if(data!=null) {
                    // Only status 2 (approved), 0 (pending) and 6 (frozen) show the salesman row;
                    // any other status hides it. A null data leaves every view unchanged.
                    if(data.status == 2||data.status == 0||data.status == 6) {
                        if(data.status == 2) {  //审核通过
                            if (!hasClicked) {
                                sale_apply_msg_point.setVisibility(View.VISIBLE);
                                // Also lights the badge in the host activity's footer, which the
                                // first click on the row clears again.
                                mActivity.footnowpush.setVisibility(View.VISIBLE);
                            } else {
                                sale_apply_msg_point.setVisibility(View.GONE);
                            }
                            tv_sale_apply_status.setText("");
                            llMineSaleMan.setEnabled(true);
                            ivSaleArrow.setVisibility(View.VISIBLE);
                        }if(data.status == 0){  //待审核
                            ivSaleArrow.setVisibility(View.INVISIBLE);
                            tv_sale_apply_status.setText("审核中");
                            // A pending application disables the row and hides its arrow, so
                            // clicks cannot reach MyEarnActivity.
                            llMineSaleMan.setEnabled(false);
                        }else if(data.status == 6) { //冻结
                            tv_sale_apply_status.setText("冻结中");
                            // A frozen account keeps the row clickable and only changes the label.
                            llMineSaleMan.setEnabled(true);
                        }
                        llMineSaleMan.setVisibility(View.VISIBLE);
                    }else {
                        llMineSaleMan.setVisibility(View.GONE);
                    }
                }
            }
        }else {
            llMineSaleMan.setVisibility(View.GONE);
            sale_apply_msg_point.setVisibility(View.GONE);
        }
    }


    /**
     * Sends no request when uid is empty, which is why a logout broadcast hides the salesman row
     * itself.
     */
    private void checkSalesManStatus(String uid) {
        if(!TextUtils.isEmpty(uid)) {
            HashMap<String, String> params = new HashMap<>();
            // The token comes from preferences and is "" when none is stored.
            params.put(CodeMap.accessToken, (String) SPUtils.get(getActivity(), CodeMap.accessToken, ""));
            HttpUtils.Get(CZApi.SALE_STATUS, params, new MyCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e(result + "销售顾问状态");
                    // Caches the raw reply under a per-user key before it is checked, so failed
                    // replies are stored too.
                    SPUtils.put(getActivity(),uid+"salesstatus",result);
                    SaleApplyStatusBean saleApplyStatusBean = new Gson().fromJson(result, SaleApplyStatusBean.class);
                    // Only retCode 1 updates the views; other codes leave the salesman row as it
                    // was.
                    if(saleApplyStatusBean.retCode == 1) {
                            initPoint(result);
                    }
                }
            });
        }
    }

    /**
     * 获取个人信息
     */
    public void getPersonInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put(CodeMap.accessToken, (String) SPUtils.get(getActivity(), CodeMap.accessToken, ""));
        // Reads the same stored access token; the callback updates the header through setUser and
        // caches profile fields for other screens.
        HttpUtils.Get(CZApi.USER_INFO, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("TAG", "个人信息");
                UserInfoBean userInfoBean = new Gson().fromJson(result, UserInfoBean.class);
                if (userInfoBean.retCode == 1) {
                    UserInfoBean.DataBean data = userInfoBean.data;
                    // setUser picks the name first and falls back to the phone, so this must run
                    // before either value is cleared.
                    setUser(data.userName, data.mobilePhone);
                    if (TextUtils.isEmpty(data.userName)) {
                        // Missing values are stored as "" rather than left unchanged, so a
                        // previous user's details are overwritten.
                        SPUtils.put(getActivity(), CodeMap.userNames, "");
                    } else {
                        SPUtils.put(getActivity(), CodeMap.userNames, data.userName);
                    }
                    if (TextUtils.isEmpty(data.idCardNo)) {
                        SPUtils.put(getActivity(), CodeMap.idCard, "");
                    } else {
                        SPUtils.put(getActivity(), CodeMap.idCard, data.idCardNo);
                    }
                    if (TextUtils.isEmpty(data.bankCardNo)) {
                        SPUtils.put(getActivity(), CodeMap.bankCardNo, "");
                    } else {
                        SPUtils.put(getActivity(), CodeMap.bankCardNo, data.bankCardNo);
                    }
                } else if (userInfoBean.retCode == 1006) {
                    // Code 1006 re-enables the top button without changing its visibility.
                    btMineTop.setClickable(true);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts in logged-out appearance; setUser swaps this once the user-info reply arrives.
        btMineTop.setVisibility(View.VISIBLE);
        tvMineTop.setVisibility(View.GONE);
        // The cast requires this fragment to be hosted by MainActivity.
        mActivity = (MainActivity) getActivity();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MAIN_MINE_BROADCAST);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both extras are checked independently, so one intent carrying both runs both
                // refreshes.
                String isLogin = intent.getStringExtra("login");
                if ("login".equals(isLogin)) {
                    initData(); //登入时初始化数据
                    String uid = (String) SPUtils.get(getActivity(),"uid","");
                    checkSalesManStatus(uid);
                    mActivity.initPoint();
                }
                String isLogOut = intent.getStringExtra("logout");
                if ("logout".equals(isLogOut)) {
                    initData(); //退出时初始化数据
                    String uid = (String) SPUtils.get(getActivity(),"uid","");
                    // Hidden explicitly because checkSalesManStatus does nothing once the uid has
                    // been cleared.
                    llMineSaleMan.setVisibility(View.GONE);
                    checkSalesManStatus(uid);
                    mActivity.initPoint();
                }
            }
        };
        // Registered on the local manager only; onDestroy unregisters it with the same manager.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_home_main_mine_top:  //跳转到登陆页面
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.tv_home_main_mine_ad:
                startActivity(new Intent(getActivity(), SaleManIntroActivity.class));
                break;
            case R.id.ib_home_main_mine_ad:
                // Closing the ad saves the per-user flag as false, so initData keeps the row
                // hidden on later visits by that uid.
                String uid1 = (String) SPUtils.get(getActivity(),"uid","");
                SPUtils.put(getActivity(),uid1+"ad",false);
                llMineAd.setVisibility(View.GONE);
                break;
            case R.id.ll_home_main_mine_setting:  //跳转到设置页面
                // Setting, order, insure, loan and invite entries all send the user to
                // LoginActivity when no access token is stored.
                if (TextUtils.isEmpty((String) SPUtils.get(getActivity(),CodeMap.accessToken,""))){
                    JumpUtils.jumpActivity(getContext(),LoginActivity.class,false);
                }else {
                    JumpUtils.jumpActivity(getContext(),SettingActivity.class,false);
                }

                break;
            case R.id.ll_home_main_mine_salesman:  //跳转到我的赚客页面
                // The first click by a logged-in user clears both red dots and persists the flag,
                // so initPoint will not show them again.
                String uid = (String) SPUtils.get(getActivity(),"uid","");
                if(!TextUtils.isEmpty(uid)) {
                    boolean hasClicked = (boolean) SPUtils.get(getActivity(),uid+"llsaleman",false);
                    if (!hasClicked) {
                        sale_apply_msg_point.setVisibility(View.GONE);
                        mActivity.footnowpush.setVisibility(View.GONE);
                        SPUtils.put(getActivity(),uid+"llsaleman",true);
                    }
                }
                // Opens regardless of login state; the row is only visible after an approved,
                // pending or frozen status was loaded.
                startActivity(new Intent(getActivity(),MyEarnActivity.class));
                break;
            case R.id.ll_home_main_mine_order:   //跳转到我的订单页面
                if (TextUtils.isEmpty((String) SPUtils.get(getActivity(),CodeMap.accessToken,""))){
                    JumpUtils.jumpActivity(getContext(),LoginActivity.class,false);
                }else {
                    startActivity(new Intent(getActivity(), OrderActivity.class));
                }
                break;
            case R.id.ll_home_main_mine_insure: //跳转到我的保单页面
                if (TextUtils.isEmpty((String) SPUtils.get(getActivity(),CodeMap.accessToken,""))){
                    JumpUtils.jumpActivity(getContext(),LoginActivity.class,false);
                }else {
                    JumpUtils.jumpActivity(getContext(),MyInsureActivity.class,false);
                }
                break;
            case R.id.ll_home_main_mine_load:   //跳转到我的借款页面
                if (TextUtils.isEmpty((String) SPUtils.get(getActivity(),CodeMap.accessToken,""))){
                    JumpUtils.jumpActivity(getContext(),LoginActivity.class,false);
                }else {
                    JumpUtils.jumpActivity(getContext(),MyLoanActivity.class,false);
                }
                break;
            case R.id.ll_home_main_mine_ad:

                break;
            case R.id.ll_home_main_mine_friend:
                if (TextUtils.isEmpty((String) SPUtils.get(getActivity(),CodeMap.accessToken,""))){
                    JumpUtils.jumpActivity(getContext(),LoginActivity.class,false);
                }else {
                    // Uses the context field supplied by BaseFragment rather than getContext().
                    JumpUtils.jumpFragment(context, InviteFriendActivity.class);
                }
                break;
            case R.id.bt_home_right:
                // The right-hand header button needs no login.
                JumpUtils.jumpActivity(getContext(), MoreActivity.class,false);
                break;
        }
    }

    /**
     * Shows the first character of the name followed by stars, or a phone with its middle digits
     * masked; with neither, it restores the login button.
     */
    private void setUser(String name, String phone) {
        String stars = "*";
        if (!TextUtils.isEmpty(name)) {
            // Stars grow to name length minus one, with at least one: "Alice" (5) gives "A****",
            // while a 1- or 2-character name gives "A*".
            while (stars.length() < name.length() - 1) {
                stars += "*";
            }
            tvMineTop.setVisibility(View.VISIBLE);
            btMineTop.setVisibility(View.GONE);
            tvMineTop.setText(name.substring(0, 1) + stars);
            Log.e("TAG", "设置名字");
        } else if (!TextUtils.isEmpty(phone)) {
            tvMineTop.setVisibility(View.VISIBLE);
            btMineTop.setVisibility(View.GONE);
            // Keeps the first three and the characters at index 7 to 10: "12345678901" becomes
            // "123****8901".
            tvMineTop.setText(phone.substring(0, 3) + "****" + phone.substring(7, 11));
            Log.e("TAG", "设置手机号");
        }
        else {
            tvMineTop.setVisibility(View.GONE);
            btMineTop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //防止第一次进入app就执行initData()方法两次
        if (isFirst) {
            initData();
        }
        String uid = (String) SPUtils.get(getActivity(),"uid","");
        // Re-checks the salesman status on every resume, including the first, so the row follows
        // server changes made while away.
        checkSalesManStatus(uid);
        isFirst = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //关闭我的fragment监听
        localBroadcastManager.unregisterReceiver(broadcastReceiver);

    }

}
