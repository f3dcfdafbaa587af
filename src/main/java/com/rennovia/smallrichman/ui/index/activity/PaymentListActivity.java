/*
 * Lists the repayments passed in the starting intent under "FastPay". When a row is tapped, it
 * asks the server for that loan's card authentication status. The reply picks the next screen:
 * credit card binding first, then bank card binding, then payment. A 1006 reply opens login
 * instead. The two status fields are overwritten by each reply, and onClick is empty because taps
 * arrive through the list's item listener.
 */
package com.rennovia.smallrichman.ui.index.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.BaseActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.index.adapter.PaymentListAdapter;
import com.rennovia.smallrichman.ui.index.mode.FastPayBean;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.activity.BoundBankCardActivity;
import com.rennovia.smallrichman.ui.mine.activity.BoundCreditCardActivity;
import com.rennovia.smallrichman.ui.mine.activity.PayInsureActivity;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页中的一键还贷页面
 */
@ContentView(R.layout.activity_payment_list)
public class PaymentListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.paymentList_lv)
    private ListView listView;

    private PaymentListAdapter adapter;
    /**
     * This is the same list handed to the adapter, and onItemClick indexes it by the tapped
     * position, so the two must stay in step.
     */
    private List<FastPayBean.DataBean> data;

    /**
     * Both statuses start at 10, the value the reply handling treats as "no status" when it
     * appears on both cards.
     */
    private int bankCardAuthStatus = 10;
    private int creditCardAuthStatus = 10;

    /**
     * Request code passed when the login screen is opened after a 1006 reply.
     */
    private int PAY_PLAN_REQUEST = 8;

    @Override
    public void initView() {
        BaseTopInit.initTop(this, true, "一键还贷");
        listView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        adapter = new PaymentListAdapter(this, R.layout.payment_item);
        listView.setAdapter(adapter);
        Intent intent = getIntent();
        if (intent != null) {
            // getParcelableArrayListExtra returns null when the "FastPay" extra is absent.
            data = intent.getParcelableArrayListExtra("FastPay");
            adapter.updateRes(data);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.e("TAG", position + "item");
        // The row position maps directly to an index in data, and only that row's loan id is sent.
        getPaymentInfo(data.get(position).getLoanId());
    }

    /*
     * 获取贷款用户鉴权
     * */
    public void getPaymentInfo(final String loadId) {
        HashMap<String, String> params = new HashMap<>();
        params.put(CodeMap.loanId, loadId);
        params.put(CodeMap.accessToken, (String) SPUtils.get(PaymentListActivity.this, CodeMap.accessToken, ""));
        HttpUtils.Get(CZApi.REPAYMENT_GET, params, new MyCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Log.e("TAG", "认真状态" + result);
                // The reply is parsed into the PaymentBean type nested in PayInsureActivity, and
                // its data object is handed on unchanged to whichever screen is opened next,
                // together with the loan id.
                PayInsureActivity.PaymentBean paymentBean = gson.fromJson(result, PayInsureActivity.PaymentBean.class);
                if (paymentBean == null) {
                    ToastUtils.displayTextShort(PaymentListActivity.this, "数据解析错误");
                } else if (paymentBean.retCode == 1) {
                    PayInsureActivity.PaymentBean.DataBean data = paymentBean.data;
                    bankCardAuthStatus = data.bankCardAuthStatus;
                    creditCardAuthStatus = data.creditCardAuthStatus;

                    // When both statuses are 10, nothing happens. Otherwise the credit card is
                    // checked first. Example: credit 0 opens credit card binding whatever the bank
                    // status is; credit 2 with bank 1 opens bank card binding; credit 2 with bank
                    // 2 opens payment.
                    if (creditCardAuthStatus != 10 || bankCardAuthStatus != 10) {
                        if (creditCardAuthStatus != 2) {
                            LogUtils.e("信用卡认证状态" + creditCardAuthStatus);
                            //跳转到信用卡认证页面
                            BoundCreditCardActivity.startBounCreditCardActivity(data, PaymentListActivity.this, loadId);
                        } else {
                            //绑定银行卡
                            if (bankCardAuthStatus != 2) {
                                //跳转绑定银行卡页面
                                LogUtils.e("银行卡卡认证状态" + bankCardAuthStatus);
                                BoundBankCardActivity.startBoundBankCardActivity(data, PaymentListActivity.this, loadId);
                            } else {
                                //跳转到支付页面
                                PayInsureActivity.startPayInsureActivity(PaymentListActivity.this, data, loadId);
                            }
                        }
                    }

                } else if (paymentBean.retCode == 1006) {
                    // A 1006 reply opens login with request code 8 instead of moving on.
                    startActivityForResult(new Intent(PaymentListActivity.this, LoginActivity.class), PAY_PLAN_REQUEST);
                } else {
                    // Other codes are only logged, and the user gets no feedback.
                    LogUtils.e(paymentBean.retMsg);
                }
            }
        });
    }

}
