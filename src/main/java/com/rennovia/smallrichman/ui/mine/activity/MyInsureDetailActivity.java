/*
 * Starts the CommercialActivity screen under this subclass with only the KIND_ID extra set. The
 * context passed has to be able to start activities, for example an Activity.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 我的车险里的商业险明细：就是 CommercialActivity 的页面，只带险种 kindId（没有订单号）。
 */
public class MyInsureDetailActivity extends CommercialActivity {

    public static void startInsureDetail(Context mContext, String kindId) {
        Intent intent = new Intent(mContext, MyInsureDetailActivity.class);
        intent.putExtra(KIND_ID, kindId);
        mContext.startActivity(intent);
    }
}
