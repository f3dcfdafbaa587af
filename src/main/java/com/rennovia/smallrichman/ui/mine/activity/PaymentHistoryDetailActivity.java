/*
 * Shows the details of one repayment order. The static launcher puts the order id into the Intent,
 * and onCreate binds the views, reads that id back and fetches the order through DoHttpsUtils. The
 * success callback parses the JSON with Gson and fills the text views. When the id is empty, no
 * request is made and the views keep their layout contents. Tapping the amount-warning text shows
 * a toast about the third-party fee, and Umeng page tracking is started in onResume and ended in
 * onPause.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.http.DoHttpsUtils;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.DateUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class PaymentHistoryDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvpaymenthistorydetailamountwarning;
    private TextView tvpaymenthistorydetailamount;
    private TextView tvpaymenthistorydetailfee;
    private TextView tvpaymenthistorydetailstatus;
    private TextView tvpaymenthistorydetailpayamount;
    private TextView tvpaymenthistorydetailid;
    private TextView tvpaymenthistorydetailtime;
    private LinearLayout llpayinsureroot;
    private TextView tvpaymenthistorydetailtimedsc;
    private TextView tvpaymenthistorydetailstatusdsc;

    /**
     * Launches this screen, passing the order id under the extra key "orderId"; onCreate reads it
     * back with the same key, so the two strings must change together.
     */
    public static void startPaymentHistoryDetail(Activity context, String orderId){
        Intent intent = new Intent(context, PaymentHistoryDetailActivity.class);
        intent.putExtra("orderId",orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData and initListener because it calls setContentView and
        // binds every field that the response callback and the click listener later use.
        initView();
        String orderId = getIntent().getStringExtra("orderId");
        initData(orderId);
        initListener();
    }

    private void initListener() {
        tvpaymenthistorydetailamountwarning.setOnClickListener(this);
    }

    private void initView() {
        setContentView(R.layout.activity_payment_history_detail);
        BaseTopInit.initTop(this,false,"订单详情");
        llpayinsureroot = (LinearLayout) findViewById(R.id.ll_pay_insure_root);
        tvpaymenthistorydetailtime = (TextView) findViewById(R.id.tv_payment_history_detail_time);
        tvpaymenthistorydetailamountwarning = (TextView) findViewById(R.id.tv_payment_history_detail_amount_warning);
        tvpaymenthistorydetailamount = (TextView) findViewById(R.id.tv_payment_history_detail_amount);
        tvpaymenthistorydetailfee = (TextView) findViewById(R.id.tv_payment_history_detail_fee);
        tvpaymenthistorydetailstatus = (TextView) findViewById(R.id.tv_payment_history_detail_status);
        tvpaymenthistorydetailpayamount = (TextView) findViewById(R.id.tv_payment_history_detail_pay_amount);
        tvpaymenthistorydetailid = (TextView) findViewById(R.id.tv_payment_history_detail_id);
        tvpaymenthistorydetailtimedsc = (TextView) findViewById(R.id.tv_payment_history_detail_time_dsc);
        tvpaymenthistorydetailstatusdsc = (TextView) findViewById(R.id.tv_payment_history_detail_status_dsc);
    }

    /**
     * Sends a GET to CZApi.REPAYMENT_PAY_ORDER_GET whose only parameter is orderId; for a null or
     * empty id the method returns without any request.
     */
    public void initData(String orderId) {
        HashMap<String, String> params = new HashMap<String, String>();
        if(!TextUtils.isEmpty(orderId)){
            params.put("orderId",orderId);
            DoHttpsUtils.DoGetHttp(CZApi.REPAYMENT_PAY_ORDER_GET, params, new DoHttpsUtils.MyBackParam() {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onSuccess(String string) {
                    LogUtils.e(string);
                    Gson gson = new Gson();
                    PaymentHistoryDetailBean paymentHistoryDetailBean = gson.fromJson(string, PaymentHistoryDetailBean.class);
                    // The screen is filled only when retCode is 1 and data is non-null; any other
                    // response leaves every view as it was laid out.
                    if(paymentHistoryDetailBean.retCode == 1){
                        PaymentHistoryDetailBean.DataBean data = paymentHistoryDetailBean.data;
                        if(data != null){
                            tvpaymenthistorydetailid.setText(data.orderId);
                            // The paid amount goes through NumberUtils.numGeshi, while fee and
                            // total go through NumberUtils.moneyGeshi, so the two kinds of figures
                            // can be formatted differently.
                            tvpaymenthistorydetailpayamount.setText(NumberUtils.numGeshi(data.amount));
                            tvpaymenthistorydetailstatus.setText(data.statusText);
                            tvpaymenthistorydetailfee.setText(NumberUtils.moneyGeshi(data.fee));
                            tvpaymenthistorydetailamount.setText(NumberUtils.moneyGeshi(data.total));
                            // When refundStatus is 4, both caption views are relabelled to refund
                            // status and refund time and the time view shows refundTime; for any
                            // other value the captions keep their layout text and createTime is
                            // shown.
                            if(data.refundStatus == 4){
                                tvpaymenthistorydetailstatusdsc.setText("退款状态");
                                tvpaymenthistorydetailtimedsc.setText("退款时间");
                                tvpaymenthistorydetailtime.setText(DateUtils.dateFormat(data.refundTime));
                            }else {
                                tvpaymenthistorydetailtime.setText(DateUtils.dateFormat(data.createTime));
                            }

                        }

                    }
                }

                @Override
                public void onFinished() {

                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_payment_history_detail_amount_warning:
                ToastUtils.showToastCenter(PaymentHistoryDetailActivity.this,"第三方支付公司\n收取的手续费。");
                break;
        }
    }

    /**
     * Gson target for the order response, mapped by field name, so each field must match its JSON
     * key exactly; the numeric fields take the JSON numbers directly.
     */
    class PaymentHistoryDetailBean {
        public int retCode;
        public String retMsg;
        public DataBean data;
        public class DataBean {
            public String orderId;
            public double amount;
            public double fee;
            public double total;
            public int status;
            public String statusText;
            public long createTime;
            public long paymentTime;
            public int refundStatus;
            public long refundTime;
            public String typeText;

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The name given to onPageStart here must equal the one given to onPageEnd in onPause, so
        // that the analytics start and end for this screen pair up.
        MobclickAgent.onPageStart("page31");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page31");
        MobclickAgent.onPause(this);
    }
}
