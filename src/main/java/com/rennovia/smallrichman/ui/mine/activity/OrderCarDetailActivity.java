/*
 * Shows one car-insurance order. It takes the order id from an intent extra, posts it with the
 * access token through xUtils, parses the JSON into VehicleInsureOrderDetail, fills the views in
 * showData and reports the outcome through WaitActivity's success() and fail(). The reLoad
 * override restarts the wait animation and posts again. The request handle is kept in mCancelable
 * and cancelled in onDestroy. When the status is 0, a button opens the pay URL in
 * InsureWebActivity. The commercial-insurance row opens CommercialActivity.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.WaitActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.mode.InsureData;
import com.rennovia.smallrichman.ui.mine.mode.VehicleInsureOrderDetail;
import com.rennovia.smallrichman.utils.DateUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.UIUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderCarDetailActivity extends WaitActivity {
    private TextView hostNameTxet;
    private TextView phoneText;
    private TextView hostCredentialsText;
    private TextView drivingLicenseText;
    private TextView engineTxet;
    private TextView carTypeText;
    private TextView carPlate;
    private TextView carInsuranceText;
    private TextView insuranceCompanyText;
    private TextView insuranceMoneyText;
    private TextView carInsurance;
    private TextView insuranceCompany;
    private TextView insuranceMoney;
    private TextView policyHolder;
    private TextView orderNumberText;
    private TextView commitTime;
    private TextView totalMoney;
    private TextView orderStatues;
    private Button commitBtn;

    /**
     * Intent extra key used both by the static starter and by onCreate.
     */
    public static String ORDER_ID = "orderId";
    String orderId;
    /**
     * Holds only the latest request, because each getOrderDetail call overwrites it; onDestroy
     * cancels that one.
     */
    org.xutils.common.Callback.Cancelable mCancelable;
    private TextView carShepMoney;
    private ImageView carInsuranceImage;
    private LinearLayout carInsuranceLayout;

    /**
     * Activity static start method
     *
     * @param mContext context to start the activity from
     */
    public static void startOrderCarDetailActivity(Context mContext, String orderId) {
        // The id goes under ORDER_ID so that onCreate reads it back with the same key.
        Intent mIntent = new Intent(mContext, OrderCarDetailActivity.class);
        mIntent.putExtra(ORDER_ID, orderId);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById runs right after super.onCreate, so this relies on the layout from
        // setContentID already being inflated there.
        hostNameTxet = (TextView) findViewById(R.id.order_car_detail_host_name);
        phoneText = (TextView) findViewById(R.id.order_car_detail_phone);
        hostCredentialsText = (TextView) findViewById(R.id.order_car_detail_host_credentials);
        drivingLicenseText = (TextView) findViewById(R.id.loan_order_detail_driving_license);
        engineTxet = (TextView) findViewById(R.id.loan_order_detail_engine);
        carTypeText = (TextView) findViewById(R.id.loan_order_detail_car_type);
        carPlate = (TextView) findViewById(R.id.loan_order_detail_car_plate);
        carInsuranceLayout=(LinearLayout) findViewById(R.id.loan_order_detail_car_insurance_layout);
        carInsuranceText = (TextView) findViewById(R.id.loan_order_detail_car_insurance);
        carInsuranceImage=(ImageView)findViewById(R.id.loan_order_detail_car_insurance_image);
        insuranceCompanyText = (TextView) findViewById(R.id.loan_order_detail_insurance_company);
        insuranceMoneyText = (TextView) findViewById(R.id.loan_order_detail_insurance_money);
        carInsurance = (TextView) findViewById(R.id.loan_order_detail_car_insurance2);
        insuranceCompany = (TextView) findViewById(R.id.loan_order_detail_insurance_company2);
        insuranceMoney = (TextView) findViewById(R.id.loan_order_detail_insurance_money2);
        carShepMoney = (TextView) findViewById(R.id.loan_order_detail_car_shep_money);
        policyHolder = (TextView) findViewById(R.id.loan_order_detail_policy_holder);
        orderNumberText = (TextView) findViewById(R.id.loan_order_detail_order_number);
        commitTime = (TextView) findViewById(R.id.loan_order_detail_commit_time);
        totalMoney = (TextView) findViewById(R.id.loan_order_detail_total_money);
        orderStatues = (TextView) findViewById(R.id.loan_order_detail_order_statues);
        commitBtn = (Button) findViewById(R.id.loan_order_detail_commit_btn);
        // The id must be set before the first request; it is null if the activity was launched
        // without the extra.
        orderId = getIntent().getStringExtra(ORDER_ID);
        getOrderDetail();
    }

    @Override
    protected String setTitle() {
        return "订单详情";
    }

    @Override
    protected int setContentID() {
        return R.layout.activity_order_car_detail;
    }

    @Override
    protected void reLoad() {
        showWaitAnimation();
        getOrderDetail();
    }

    private void getOrderDetail() {
        RequestParams requestParams = new RequestParams(CZApi.VEHICLE_INSURE_ORDER_DETAIL);
        requestParams.addBodyParameter("orderId", orderId);
        // The token is read through the application context from UIUtils, not from this activity.
        requestParams.addBodyParameter(CodeMap.accessToken, (String) SPUtils.get(UIUtils.getContext(), CodeMap.accessToken, ""));

        mCancelable = x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(result);
                VehicleInsureOrderDetail mVehicleInsureOrderDetail = new Gson().fromJson(result, VehicleInsureOrderDetail.class);
                // Gson returns null for an empty reply, and that case gets the generic network
                // message.
                if (mVehicleInsureOrderDetail == null) {
                    fail(getString(R.string.net_error_message));
                } else if (!"1".equals(mVehicleInsureOrderDetail.retCode + "")) {
                    if (1006 == mVehicleInsureOrderDetail.retCode) {//未登录
                        // Neither success() nor fail() is called on this branch; the login screen
                        // is started with request code 1.
                        startActivityForResult(new Intent(OrderCarDetailActivity.this, LoginActivity.class), 1);
                    } else {
                        fail(mVehicleInsureOrderDetail.retMsg);
                    }
                } else {
                    final VehicleInsureOrderDetail.DataBean data = mVehicleInsureOrderDetail.data;
                    // The views are filled before success() is reported.
                    showData(data);
                    success();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every transport failure shows the same network error string, whatever the
                // exception is.
                fail(getString(R.string.net_error_message));
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * show data
     */
    private void showData(final VehicleInsureOrderDetail.DataBean data) {
        hostNameTxet.setText(data.userName);
        phoneText.setText(data.mobilePhone);
        hostCredentialsText.setText(data.idNo);
        drivingLicenseText.setText(data.chassisNo);
        engineTxet.setText(data.engineNo);
        carTypeText.setText(data.modelType);
        carPlate.setText(data.plateNo);

        // Without commercial insurance only the image is hidden; the company and money texts keep
        // their layout defaults.
        InsureData commercial = data.commercial;
        if (commercial != null) {
            insuranceCompanyText.setText(commercial.getInsureCompany());
            // Each amount is formatted by NumberUtils.moneyGeshi, and the yuan sign is appended
            // here.
            insuranceMoneyText.setText(NumberUtils.moneyGeshi(commercial.getInsureExpense()) + "元");
        }else {
            carInsuranceImage.setVisibility(View.GONE);
        }

        InsureData complusory = data.complusory;
        // A missing compulsory policy hides nothing, unlike the commercial one above.
        if (complusory != null) {
            insuranceCompany.setText(complusory.getInsureCompany());
            insuranceMoney.setText(NumberUtils.moneyGeshi(complusory.getInsureExpense()) + "元");
        }
        policyHolder.setText(data.userName);
        carShepMoney.setText(NumberUtils.moneyGeshi(data.travelTax) + "元");
        orderNumberText.setText(data.orderId);
        // This screen uses DateUtils.dateFormat, not dateFormat3 as on the loan detail screen.
        commitTime.setText(DateUtils.dateFormat(data.createTime));
        totalMoney.setText(NumberUtils.moneyGeshi(data.amount) + "元");
        orderStatues.setText(data.statusText);
        int status = data.status;
        // Only status 0 shows the pay button; for any other status the button keeps its layout
        // visibility.
        if (status == 0) {
            commitBtn.setVisibility(View.VISIBLE);
            commitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InsureWebActivity.startInsureWebActivity(OrderCarDetailActivity.this,data.payUrl);
                }
            });
        }
        // The listener is attached even when commercial is null, so the guard inside is what stops
        // the click.
        carInsuranceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no commercial insurance details to open
                if (data.commercial == null) {
                    return;
                }
                // The order id and the commercial kind id are passed for the detail page.
                CommercialActivity.startCommercialActivity(OrderCarDetailActivity.this,data.orderId,data.commercial.getKindId());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCancelable is null only if onCreate never reached getOrderDetail.
        if (mCancelable != null) {
            mCancelable.cancel();
        }
    }
}
