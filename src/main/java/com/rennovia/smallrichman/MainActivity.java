/*
 * Hosts the five bottom tabs of the app and swaps their fragments inside one container. initData
 * builds the tab list, selects the first tab and attaches its fragment, then initPoint decides
 * whether a red dot shows on the footer, fetching the sales-adviser status over HTTP when no
 * usable copy is cached in SPUtils. A click sets index, and initFootButton compares it with
 * currentIndex to switch fragments through showFragment and changeFragment, which keep
 * mCurrentFragment in step with what is shown. Key presses go first to an insurance fragment, then
 * to a double-press exit.
 */
package com.rennovia.smallrichman;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.base.activity.BaseActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.carInsurance.MainInsureFragement;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.mode.SaleApplyStatusBean;
import com.rennovia.smallrichman.utils.JumpUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.MainFragmentFactory;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main2)
public  class MainActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.btn_main_main)
    private Button btIndex;

    @ViewInject(R.id.btn_main_load)
    private Button btLoad;

    @ViewInject(R.id.btn_main_insure)
    private Button btInsure;

    @ViewInject(R.id.btn_main_discover)
    private Button btDiscover;

    @ViewInject(R.id.btn_main_mine)
    private Button btMine;
    /**
     * Read once in initView; onClick does not use this copy and reads the token from SPUtils
     * again.
     */
    private String token;
    @ViewInject(R.id.foot_now_push)
    public ImageView footnowpush;

    /**
     * 再按一次退出程序时间
     */
    private long mExitTime = 0;

    /**
     * The list order gives each tab its number, 0 main, 1 load, 2 insure, 3 discover and 4 mine,
     * the same numbers used by onClick and showFragment.
     */
    public ArrayList<Button> mTabs;
    /**
     * 当前选择的button
     */
    private int currentIndex = 0;
    /**
     * The tab asked for by the last click; it equals currentIndex again once initFootButton has
     * run, and it also stays equal when a click is refused.
     */
    public int index = 0;
    private Fragment mCurrentFragment = null;
    private FragmentManager mManager;


    /**
     * Fragment的tag
     */
    public static final String TAG = "tag";

    @Override
    public void initView() {
        btDiscover.setOnClickListener(this);
        btIndex.setOnClickListener(this);
        btInsure.setOnClickListener(this);
        btLoad.setOnClickListener(this);
        btMine.setOnClickListener(this);
        // Not what the insure tab checks: onClick re-reads SPUtils, so a login made after start is
        // seen there.
        token = (String) SPUtils.get(this, CodeMap.accessToken, "");


    }

    @Override
    public void initData() {
        mTabs = new ArrayList<>();
        mTabs.add(btIndex);
        mTabs.add(btLoad);
        mTabs.add(btInsure);
        mTabs.add(btDiscover);
        mTabs.add(btMine);
        // Both indices are 0 here, so this only marks the first button selected; mTabs must be
        // filled first or get() fails, and the first fragment is attached below rather than
        // through showFragment.
        initFootButton(currentIndex, index);
        mManager = getSupportFragmentManager();
        // After the activity is recreated the manager may still hold a fragment under TAG, and
        // reusing it avoids adding a second first-tab fragment on top.
        Fragment mFragment = mManager.findFragmentByTag(TAG);
        if (mFragment != null) {
            mCurrentFragment = mFragment;
        } else {
            mCurrentFragment = MainFragmentFactory.createFragment(currentIndex);
            mManager.beginTransaction().add(R.id.content, mCurrentFragment, TAG).commitAllowingStateLoss();
        }


        initPoint();


    }

    /**
     * Red dot rule: it is shown only when the cached status has retCode 1, the user is not flagged
     * llsaleman, and data.status is 2. It is hidden first, so it follows the user now logged in.
     */
    public void initPoint() {
        footnowpush.setVisibility(View.GONE);
        final String uid = (String) SPUtils.get(this, "uid", "");
        if (!TextUtils.isEmpty(uid)) {
            // Both the status and the llsaleman flag are stored under keys prefixed with the uid,
            // so each user keeps a separate copy.
            String saleStatus = (String) SPUtils.get(this, uid + "saleStatus", "");
            LogUtils.e("主页红点" + saleStatus);
            if (!TextUtils.isEmpty(saleStatus)) {
                boolean llsaleman = (boolean) SPUtils.get(this, uid + "llsaleman", false);
                SaleApplyStatusBean saleApplyStatusBean = new Gson().fromJson(saleStatus, SaleApplyStatusBean.class);
                SaleApplyStatusBean.DataBean data = saleApplyStatusBean.data;
                // A cached reply with another retCode, or no cache at all, leads to a fresh
                // request instead of a decision.
                if (saleApplyStatusBean.retCode == 1) {
                    LogUtils.e("初始化红点" + llsaleman);
                    if (!llsaleman) {
                        if (data != null && data.status == 2) {
                            LogUtils.e("初始化红点data.status" + data.status);
                            footnowpush.setVisibility(View.VISIBLE);
                        }
                    } else {

                        footnowpush.setVisibility(View.GONE);

                    }
                } else {

                    checkSalesManStatus(uid);
                }
            } else {

                checkSalesManStatus(uid);
            }
        }
    }

    /**
     * Asks the server for the status with the stored access token and caches the raw reply under
     * uid plus "saleStatus" whatever its retCode, then reruns initPoint only when retCode is 1.
     * That rerun finds retCode 1 in the cache and decides without another request, so it does not
     * loop; a reply with another retCode stays cached and causes a new request on the next
     * initPoint call.
     */
    private void checkSalesManStatus(final String uid) {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put(CodeMap.accessToken, (String) SPUtils.get(this, CodeMap.accessToken, ""));
        HttpUtils.Get(CZApi.SALE_STATUS, parameter, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(result + "销售顾问状态");
                SPUtils.put(MainActivity.this, uid + "saleStatus", result);
                SaleApplyStatusBean saleApplyStatusBean = new Gson().fromJson(result, SaleApplyStatusBean.class);
                if (saleApplyStatusBean.retCode == 1) {

                    initPoint();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_main_main:
                index = 0;
                break;
            case R.id.btn_main_load:
                index = 1;
                break;
            case R.id.btn_main_insure:
                // Without a stored token, index keeps its last value while LoginActivity opens.
                // Example: on tab 1, tapping insure while logged out leaves index at 1, so
                // initFootButton only reselects tab 1.
                String token = (String) SPUtils.get(this, CodeMap.accessToken, "");
                if (!TextUtils.isEmpty(token)) {
                    index = 2;
                } else {
                    JumpUtils.jumpActivity(this, LoginActivity.class, false);
                }
                break;
            case R.id.btn_main_discover:
                index = 3;
                break;
            case R.id.btn_main_mine:
                index = 4;
                break;
        }
        // Every click passes through here, including a click on the tab already selected.
        initFootButton(currentIndex, index);
    }


    /**
     * 点击跳转页面 处理重复点击、区域变色
     *
     * @param currentIndex
     * @param index
     */
    private void initFootButton(int currentIndex, int index) {
        // Reads the fields, not its parameters. Example: currentIndex 0 and index 3 shows fragment
        // 3, unselects button 0, sets currentIndex to 3 and selects button 3; when both are equal
        // only the selection is applied again.
        if (this.currentIndex != this.index) {
            showFragment(this.index);
        }
        mTabs.get(this.currentIndex).setSelected(false);
        this.currentIndex = this.index;
        mTabs.get(this.index).setSelected(true);
    }


    /**
     * Null until initData has assigned mManager.
     */
    public FragmentManager getFragmentSupport() {
        return mManager;
    }

    /**
     * 点击跳转页面 选择相应fragment处理
     *
     * @param position
     */
    public void showFragment(int position) {
        // Positions outside 0 to 4 do nothing, and a null from the factory becomes a toast in
        // changeFragment.
        switch (position) {
            case 0:
                changeFragment(mCurrentFragment, MainFragmentFactory.createFragment(0));
                break;
            case 1:
                changeFragment(mCurrentFragment, MainFragmentFactory.createFragment(1));
                break;
            case 2:
                changeFragment(mCurrentFragment, MainFragmentFactory.createFragment(2));

                break;
            case 3:
                changeFragment(mCurrentFragment, MainFragmentFactory.createFragment(3));
                break;
            case 4:
                changeFragment(mCurrentFragment, MainFragmentFactory.createFragment(4));

                break;
        }
    }

    /**
     * 替换fragment
     *
     * @param from non-null   隐藏自己 进Fragment
     * @param to   非null   显示自己 出Fragment
     */
    public void changeFragment(Fragment from, Fragment to) {
        if (to == null) {
            ToastUtils.showToastCenter(this, "暂未开放");
        } else if (mCurrentFragment != to) {
            mCurrentFragment = to;
            if (!to.isAdded()) {    // 先判断是否被add过
                // A fragment not yet added is added under TAG while the old one is hidden, then a
                // second transaction hides the old one and shows the new one.
                mManager.beginTransaction().hide(from).add(R.id.content, to, TAG).commitAllowingStateLoss();
                mManager.beginTransaction().hide(from).show(to).commitAllowingStateLoss();

            } else {
                mManager.beginTransaction().hide(from).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
                // hide and show do not run the fragments' onPause or onResume, so they are called
                // by hand to tell each fragment it left or entered view.
                from.onPause();
                to.onResume();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The insurance fragment sees the key first; when its onKeyDown returns true, the back key
        // never reaches exit.
        if (mCurrentFragment instanceof MainInsureFragement
                && ((MainInsureFragement) mCurrentFragment).onKeyDown(keyCode)) {
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 退出方法
     */
    public void exit() {
        // mExitTime starts at 0, so the first press always shows the toast. Example: a press at
        // time t stores t; a second press at t+1500 falls within 2000 ms and ends the process,
        // while one at t+2500 shows the toast again and stores the new time.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtils.showToast(this, "再按一次退出程序");
            mExitTime = System.currentTimeMillis();
        } else {
            // Ends the whole process, not only this activity.
            System.exit(0);
        }
    }
}
