/*
 * Two-tab screen for the consultant's commissions: a ViewPager shows MyEarningFragment and
 * MyEarnedFragment, and a TabLayout above it takes its tab titles from the R.array.my_earn
 * strings. initView gets the fragment manager and views, then initData builds the titles and
 * fragments, attaches the adapter and links the tabs to the pager.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.fragment.BaseLoadFragment;
import com.rennovia.smallrichman.ui.mine.fragment.MyEarnedFragment;
import com.rennovia.smallrichman.ui.mine.fragment.MyEarningFragment;
import com.rennovia.smallrichman.utils.BaseTopInit;

import java.util.ArrayList;

public class MyEarnMenuActivity extends AppCompatActivity {

    private FragmentManager supportFragmentManager;
    private TabLayout tlmyordercommit;
    private ViewPager vpmyordercommit;
    /**
     * Position 0 is MyEarningFragment and position 1 is MyEarnedFragment; tab order follows this
     * list.
     */
    private ArrayList<BaseLoadFragment> fragmentArrayList;
    private String[] stringArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earn_menu);
        BaseTopInit.initSalesBar(MyEarnMenuActivity.this,false,getResources().getString(R.string.sales_consultant_my_win),"");
        initView();
        initData();
        initListener();
    }

    private void initListener() {
    }

    private void initData() {
        // The titles and the fragment list are both filled before the adapter is attached, because
        // the adapter reads them straight away.
        stringArray = getResources().getStringArray(R.array.my_earn);
        fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(new MyEarningFragment());
        fragmentArrayList.add(new MyEarnedFragment());
        vpmyordercommit.setAdapter(new MyFragmentAdapter(supportFragmentManager));
        // Linked after setAdapter, so the tabs are built from the adapter's page titles.
        tlmyordercommit.setupWithViewPager(vpmyordercommit);
    }

    private void initView() {
        supportFragmentManager = getSupportFragmentManager();
        vpmyordercommit = (ViewPager) findViewById(R.id.vp_my_order_commit);
        tlmyordercommit = (TabLayout) findViewById(R.id.tl_my_order_commit);
    }

    /**
     * Pages come from fragmentArrayList and titles from stringArray, index for index.
     */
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
            // The page count comes from the title array, not from the list, so the two must have
            // the same length for getItem to stay in range.
            return stringArray.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return stringArray[position];
        }
    }

}
