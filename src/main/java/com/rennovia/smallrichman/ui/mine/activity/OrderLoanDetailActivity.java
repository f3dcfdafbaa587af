/*
 * Loads one loan product order from the server and fills a read-only detail screen with it.
 * Callers open the screen through startOrderLoanDetailActivity, which puts the order id in the
 * intent. onCreate binds the views, reads that id and posts the request. The callback parses the
 * JSON with Gson and then takes one of three paths: it calls showData and success, sends the user
 * to LoginActivity for code 1006, or calls fail with a message. reLoad repeats the request, and
 * onDestroy cancels any request still pending.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.WaitActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.mode.LoanProductOrderDetail;
import com.rennovia.smallrichman.utils.DateUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.UIUtils;

import java.text.DecimalFormat;

import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderLoanDetailActivity extends WaitActivity {

    /**
     * Intent extra key. startOrderLoanDetailActivity writes it and onCreate reads it, so both must
     * use this same constant.
     */
    public static String ORDER_ID = "orderId";
    String orderId;
    /**
     * Handle of the last posted request, kept so onDestroy can cancel it.
     */
    Cancelable mCancelable;
    private TextView numberText;
    private TextView productText;
    private TextView exceptMoneyText;
    private TextView realMoneyText;
    private TextView limitTimeText;
    private TextView commitTimeText;
    private TextView statuesText;
    private LinearLayout realMoneyLayout;
    /**
     * Pattern ".00" always prints two decimals and no forced integer digit, e.g. 1500 becomes
     * "1500.00" and 0.5 becomes ".50".
     */
    DecimalFormat decimalFormat;

    private TextView mTimeTypeText;

    /**
     * Starts this screen for one order; the id travels as the ORDER_ID extra.
     */
    public static void startOrderLoanDetailActivity(Context mContext, String orderId) {
        Intent mIntent = new Intent(mContext, OrderLoanDetailActivity.class);
        mIntent.putExtra(ORDER_ID, orderId);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        decimalFormat = new DecimalFormat(".00");
        numberText = (TextView) findViewById(R.id.loan_order_detail_number);
        productText = (TextView) findViewById(R.id.loan_order_detail_product);
        exceptMoneyText = (TextView) findViewById(R.id.loan_order_detail_except_money);
        realMoneyText = (TextView) findViewById(R.id.loan_order_detail_real_money);
        limitTimeText = (TextView) findViewById(R.id.loan_order_detail_limit_time);
        commitTimeText = (TextView) findViewById(R.id.loan_order_detail_commit_time);
        statuesText = (TextView) findViewById(R.id.loan_order_detail_statues);
        realMoneyLayout = (LinearLayout) findViewById(R.id.loan_order_detail_real_money_layout);
        mTimeTypeText = (TextView) findViewById(R.id.loan_order_detail_commit_time_text);
        // Read before the request because getLoanProductOrderDetail sends this field; it is null
        // when the extra was not supplied.
        orderId = getIntent().getStringExtra(ORDER_ID);
        getLoanProductOrderDetail();
    }

    @Override
    protected String setTitle() {
        return "订单详情";
    }

    @Override
    protected int setContentID() {
        return R.layout.activity_order_loan_detail;
    }

    @Override
    protected void reLoad() {
        // Shows the wait animation again and repeats the same request with the stored orderId.
        showWaitAnimation();
        getLoanProductOrderDetail();
    }


    private void getLoanProductOrderDetail() {
        // The body carries the order id and the access token saved in SharedPreferences, which
        // falls back to "" when none is stored.
        RequestParams requestParams = new RequestParams(CZApi.LOAN_PRODUCT_ORDER_DETAIL);
        requestParams.addBodyParameter("orderId", orderId);
        requestParams.addBodyParameter(CodeMap.accessToken, (String) SPUtils.get(UIUtils.getContext(), CodeMap.accessToken, ""));
        mCancelable = x.http().post(requestParams, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(result);
                LoanProductOrderDetail mLoanProductOrderDetail = new Gson().fromJson(result, LoanProductOrderDetail.class);
                // Gson returns null for an empty body, and that case is reported as a network
                // error.
                if (null == mLoanProductOrderDetail) {
                    fail(getString(R.string.net_error_message));
                    return;
                }
                // Success is retCode 1, compared as text. Code 1006 opens the login screen with
                // request code 1 and shows no failure; every other code shows the server's retMsg.
                if (!("" + 1).equals("" + mLoanProductOrderDetail.retCode)) {
                    if (1006 == mLoanProductOrderDetail.retCode) {
                        startActivityForResult(new Intent(OrderLoanDetailActivity.this, LoginActivity.class), 1);
                        return;
                    }
                    fail(mLoanProductOrderDetail.retMsg);
                    return;
                }
                LoanProductOrderDetail.DataBean data = mLoanProductOrderDetail.data;
                // The views are filled before success() is called, so the content is ready when
                // the wait state ends.
                showData(data);
                success();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                fail(getString(R.string.net_error_message));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void showData(LoanProductOrderDetail.DataBean data) {
        numberText.setText(data.orderId);
        productText.setText(data.productName);
        // The amount is formatted and given the yuan suffix, e.g. 2000 becomes "2000.00元".
        exceptMoneyText.setText(decimalFormat.format(data.expectAmount) + "元");
        limitTimeText.setText(data.period + "期");
        statuesText.setText(data.statusText);
        // The actual loan amount row is visible only for status 8 and is hidden for every other
        // status.
        if (8 == data.status) {
            realMoneyLayout.setVisibility(View.VISIBLE);
            realMoneyText.setText(decimalFormat.format(data.loanAmount) + "元");
        } else {
            realMoneyLayout.setVisibility(View.GONE);
        }
        // The status picks the time label and the field shown. Statuses 0 and 2 show createTime as
        // the submit time, 4 shows processTime as the accept time, 6 shows processTime and 8 shows
        // tradeTime as the trade time. Any other status leaves both views as they were.
        switch (data.status) {
            case 0:
                mTimeTypeText.setText("提交时间");
                commitTimeText.setText(DateUtils.dateFormat(data.createTime));
                break;
            case 2:
                mTimeTypeText.setText("提交时间");
                commitTimeText.setText(DateUtils.dateFormat(data.createTime));
                break;
            case 4:
                mTimeTypeText.setText("受理时间");
                commitTimeText.setText(DateUtils.dateFormat(data.processTime));
                break;
            case 6:
                mTimeTypeText.setText("交易时间");
                commitTimeText.setText(DateUtils.dateFormat(data.processTime));
                break;
            case 8:
                mTimeTypeText.setText("交易时间");
                commitTimeText.setText(DateUtils.dateFormat(data.tradeTime));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending request when the screen is destroyed, so its callback stops once the
        // screen is gone.
        if (null != mCancelable) {
            mCancelable.cancel();
        }
    }
}
