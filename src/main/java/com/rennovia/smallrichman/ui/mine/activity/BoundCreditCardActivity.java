/*
 * Shows the name and formatted credit card number already on file and, on the next button, asks
 * the server to confirm the credit card for the loan. onCreate runs initView, initData and
 * initListener in that order, since initData writes into views that initView looks up and the
 * listener needs the button. On retCode 1 the flow goes to payment if the bank card is already
 * authorised (status 2), otherwise to BoundBankCardActivity first; any other code closes this page
 * and PaymentListActivity. Umeng page33 is tracked while visible.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.DoHttpsUtils;
import com.rennovia.smallrichman.ui.index.activity.PaymentListActivity;
import com.rennovia.smallrichman.utils.AppManager;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证信用卡
 */
public class BoundCreditCardActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView etusername;
    private TextView etcreditcard;
    private String userName;
    private String loadId;
    private Button btnext;
    private String creditCardNo;
    /**
     * Payment object from the "result" extra; it is handed on to the next screen, with
     * creditCardAuthStatus set to 2 on the payment path.
     */
    private PayInsureActivity.PaymentBean.DataBean dataBean;

    public static void startBounCreditCardActivity(PayInsureActivity.PaymentBean.DataBean data, Context activity, String loadId) {
        Intent intent = new Intent(activity, BoundCreditCardActivity.class);
        intent.putExtra("result", data);
        intent.putExtra("loadId", loadId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        btnext.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        dataBean = (PayInsureActivity.PaymentBean.DataBean) intent.getSerializableExtra("result");
        loadId = intent.getStringExtra("loadId");

        // dataBean is dereferenced here, so the "result" extra must be present.
        creditCardNo = dataBean.creditCardNo;
        userName = dataBean.userName;
        // Both values must be non-null to fill the views; if either is missing both stay blank.
        if (userName != null && creditCardNo != null) {
            etusername.setText(userName);
            // bankcardFormat only changes the displayed text; the raw number stays in
            // creditCardNo.
            etcreditcard.setText(NumberUtils.bankcardFormat(creditCardNo));
        }

    }

    private void initView() {
        setContentView(R.layout.activity_bound_credit_card);
        BaseTopInit.initTop(this, false, getResources().getString(R.string.sure_credit_card));
        btnext = (Button) findViewById(R.id.bt_next);
        etcreditcard = (TextView) findViewById(R.id.et_credit_card);
        etusername = (TextView) findViewById(R.id.et_user_name);
    }

    /**
     * 确认绑定信用卡
     **/
    public void sureCreditCard(final PayInsureActivity.PaymentBean.DataBean dataBean, final String loadId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("loanId", loadId);
        // Only the loan id and access token are sent; the card details themselves are not part of
        // this request.
        params.put(CodeMap.accessToken, (String) SPUtils.get(this, CodeMap.accessToken, ""));
        DoHttpsUtils.DoGetHttp(CZApi.CREDIT_AUTH, params, new DoHttpsUtils.MyBackParam() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("绑定信用卡--" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException if retCode is missing or not numeric; the catch
                    // below only prints the trace, so nothing changes on screen.
                    if (jsonObject.getInt("retCode") == 1) {
                        // Example: bankCardAuthStatus 2 goes directly to payment; any other value
                        // goes to the bank card screen, which sets both statuses to 2 itself
                        // before moving on to payment.
                        if (dataBean.bankCardAuthStatus == 2) {
                            dataBean.creditCardAuthStatus = 2;
                            PayInsureActivity.startPayInsureActivity(BoundCreditCardActivity.this, dataBean, loadId);
                            finish();
                        } else {
                            BoundBankCardActivity.startBoundBankCardActivity(dataBean, BoundCreditCardActivity.this, loadId);
                            BoundCreditCardActivity.this.finish();
                        }
                    } else {
                        // Failure closes both this page and the payment list, taking the user
                        // further back.
                        ToastUtils.showToastCenter(BoundCreditCardActivity.this, "认证失败");
                        AppManager.getAppManager().finishActivity(PaymentListActivity.class);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                sureCreditCard(dataBean, loadId);
                break;
            default:
                break;
        }
    }

    /**
     * 友盟统计分析
     **/
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page33");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("page33");
        MobclickAgent.onResume(this);
    }
}
