/*
 * Builds a two-tab screen for current and past loans. The fragments and their titles go into two
 * parallel lists, and LazyFragmentAdapter pairs them for the ViewPager. setupWithViewPager then
 * builds the tabs from that pager.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.adapter.LazyFragmentAdapter;
import com.rennovia.smallrichman.ui.mine.fragment.MyloanCurrentFragment;
import com.rennovia.smallrichman.ui.mine.fragment.MyloanHistoryFragment;
import com.rennovia.smallrichman.utils.BaseTopInit;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的贷款：当前贷款和历史贷款两个标签页
 */
public class MyLoanActivity extends AppCompatActivity {

    private TabLayout myloantablayout;
    private ViewPager myloanviewpager;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<String> mTitleList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_loan);
        BaseTopInit.initTop(this, true, "我的贷款");
        myloanviewpager = (ViewPager) findViewById(R.id.my_loan_view_pager);
        myloantablayout = (TabLayout) findViewById(R.id.my_loan_tab_layout);

        // Fragments and titles are matched by index, so both lists must be filled in the same
        // order; here index 0 is current loans and index 1 is history.
        mFragmentList.add(new MyloanCurrentFragment());
        mFragmentList.add(new MyloanHistoryFragment());
        mTitleList.add("当前贷款");
        mTitleList.add("历史贷款");

        myloanviewpager.setAdapter(new LazyFragmentAdapter(getSupportFragmentManager(), mFragmentList, mTitleList));
        myloantablayout.setupWithViewPager(myloanviewpager);
        // Fixed mode shows both tabs at once and shares the bar width between them, with no
        // scrolling.
        myloantablayout.setTabMode(TabLayout.MODE_FIXED);
    }
}
