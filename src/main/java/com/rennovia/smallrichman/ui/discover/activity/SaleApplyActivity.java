/*
 * Hosts a two-step sales consultant application in one container: initData shows the personal-info
 * fragment, and switchFragment swaps in the bank-info fragment with a slide animation. initView
 * must run before initData, because initData commits through the fragment manager that initView
 * stores. The request parameter map starts with the saved access token, is built in initData and
 * is handed out through getRequsetParams.
 */
package com.rennovia.smallrichman.ui.discover.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.BaseActivity;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.ui.discover.fragment.SaleApplyBanckInfo;
import com.rennovia.smallrichman.ui.discover.fragment.SaleApplyPersonalInfo;
import com.rennovia.smallrichman.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sale_apply)
public class SaleApplyActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_sales_left)
    private ImageView iv_left;
    @ViewInject(R.id.tv_sales_top)
    private TextView tv_top;
    @ViewInject(R.id.bt_sales_right)
    private Button bt_right;
    public FragmentManager supportFragmentManager;
    private HashMap<String, String> params;
    /**
     * Index 0 is the personal-info step and index 1 the bank-info step, and switchFragment depends
     * on this order.
     */
    private ArrayList<Fragment> list;
    @Override
    public void initView() {
        tv_top.setText("销售顾问申请");
        bt_right.setVisibility(View.GONE);
        supportFragmentManager = getSupportFragmentManager();
        iv_left.setOnClickListener(this);
    }

    @Override
    public void initData() {
        params = new HashMap<String, String>();
        // An empty string is stored when no token is saved, so the map always holds the access
        // token key.
        String accessToken = (String) SPUtils.get(this, CodeMap.accessToken, "");
        params.put(CodeMap.accessToken,accessToken);
        list = new ArrayList<Fragment>();
        list.add(new SaleApplyPersonalInfo());
        list.add(new SaleApplyBanckInfo());
        supportFragmentManager.beginTransaction().replace(R.id.fl_sale_apply_content,list.get(0)).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sales_left:
                onBackPressed();
                break;

        }
    }
    /**
     * Requires initData to have filled the list first. Adding the transaction to the back stack
     * lets the back button return to the personal-info step instead of leaving the activity.
     */
    public void switchFragment(){
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.base_slide_right_in, R.anim.base_slide_remain)
                .replace(R.id.fl_sale_apply_content,list.get(1))
                .addToBackStack(null)
                .commit();
    }
    public HashMap<String, String> getRequsetParams(){
        return params;
    }
}
