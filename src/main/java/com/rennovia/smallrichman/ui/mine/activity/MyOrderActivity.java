/*
 * Shows the user's orders in two swipeable tabs, current and history, with one fragment per tab.
 * onCreate sets the layout and title bar. initView then looks up the views and fragment manager,
 * and initData builds the fragments, attaches the pager adapter and links the tab bar to the
 * pager. This order matters because initData uses what initView fetched.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.fragment.BaseLoadFragment;
import com.rennovia.smallrichman.ui.mine.fragment.MyCurrentOrderFragment;
import com.rennovia.smallrichman.ui.mine.fragment.MyHistoryOrderFragment;
import com.rennovia.smallrichman.utils.BaseTopInit;

import java.util.ArrayList;

public class MyOrderActivity extends AppCompatActivity implements View.OnClickListener {
    private TabLayout tl_my_order;
    private FragmentManager supportFragmentManager;
    private ViewPager vp_my_order;
    private String[] stringArray;
    private ArrayList<BaseLoadFragment> fragmentArrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        BaseTopInit.initSalesBar(this, false, "我的订单", "");
        initView();
        initData();
        initListener();
    }

    private void initListener() {

    }

    private void initData() {
        stringArray = getResources().getStringArray(R.array.my_order);
        fragmentArrayList = new ArrayList<BaseLoadFragment>();
        fragmentArrayList.add(new MyCurrentOrderFragment());
        fragmentArrayList.add(new MyHistoryOrderFragment());
        // The adapter takes its page count and titles from stringArray and its pages from
        // fragmentArrayList, so the my_order array must not have more entries than the two
        // fragments added here.
        vp_my_order.setAdapter(new MyFragmentAdapter(supportFragmentManager));

        // Called after setAdapter so the tabs are built from the adapter's page titles.
        tl_my_order.setupWithViewPager(vp_my_order);
    }

    private void initView() {
        supportFragmentManager = this.getSupportFragmentManager();
        tl_my_order = (TabLayout) findViewById(R.id.tl_my_order);
        vp_my_order = (ViewPager) findViewById(R.id.vp_my_order);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    class MyFragmentAdapter extends FragmentPagerAdapter{

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentArrayList.get(position);
        }

        @Override
        public int getCount() {
            // The count follows the title array, not the fragment list, and getItem indexes the
            // list with the same positions.
            return stringArray.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return stringArray[position];
        }
    }
}
