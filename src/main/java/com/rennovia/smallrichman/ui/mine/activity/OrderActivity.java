/*
 * Hosts a two-tab order list: a ViewPager, fed by LazyFragmentAdapter, holds a loan-order fragment
 * and a car-insurance-order fragment, and a TabLayout is linked to it for the tab titles.
 * mFragmentList and mTitleList are filled in parallel, so each index pairs a fragment with its
 * title. The back button in the top bar finishes the activity.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.adapter.LazyFragmentAdapter;
import com.rennovia.smallrichman.ui.mine.fragment.OrderCarFragment;
import com.rennovia.smallrichman.ui.mine.fragment.OrderLoanFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends AppCompatActivity {

    private View ordertopbar;
    private TabLayout ordertablayout;
    private ViewPager orderviewpager;

    /**
     * These two lists must keep the same length and order, because the adapter gets both of them.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<String> mTitleList = new ArrayList<>();
    private ImageButton leftBtn;
    private TextView titleText;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order);

        orderviewpager = (ViewPager) findViewById(R.id.order_view_pager);
        ordertablayout = (TabLayout) findViewById(R.id.order_tab_layout);


        ordertopbar = findViewById(R.id.order_top_bar);

        // The button and title are looked up inside the included top bar view, not the activity
        // root.
        leftBtn = (ImageButton) ordertopbar.findViewById(R.id.iv_left);
        titleText = (TextView) ordertopbar.findViewById(R.id.tv_top);

        titleText.setText("我的订单");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The order of these adds fixes the tab order: loans at index 0, car insurance at index 1.
        mFragmentList.add(new OrderLoanFragment());
        mFragmentList.add(new OrderCarFragment());
        mTitleList.add("贷款订单");
        mTitleList.add("车险订单");

        LazyFragmentAdapter myFragmentAdapter = new LazyFragmentAdapter(getSupportFragmentManager(), mFragmentList, mTitleList);

        // With only two pages, any limit of 1 or more keeps both fragments alive once they are
        // created.
        orderviewpager.setOffscreenPageLimit(3);
        orderviewpager.setAdapter(myFragmentAdapter);
        // The tabs are linked after setAdapter, so their text comes from the adapter's page
        // titles.
        ordertablayout.setupWithViewPager(orderviewpager);
        ordertablayout.setTabMode(TabLayout.MODE_FIXED);
    }
}
