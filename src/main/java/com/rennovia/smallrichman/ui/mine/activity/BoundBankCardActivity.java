/*
 * Collects the borrower's real name, ID number and bank card number, prefilled from a payment data
 * object passed in the starting Intent, and submits them to a card verification endpoint. A click
 * on the button runs doPay, which checks the three fields in order, copies them into that same
 * data object, marks both card auth statuses as 2 and then calls bindCard. bindCard sends a GET
 * with the stored access token and branches on the returned retCode, either reopening
 * PayInsureActivity with the updated object and loan id or showing the server message. The page
 * reports page32 to Umeng while visible.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.BaseActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.index.activity.PaymentListActivity;
import com.rennovia.smallrichman.ui.mine.mode.BoundBankBean;
import com.rennovia.smallrichman.utils.AppManager;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 绑定银行卡界面
 */
@ContentView(R.layout.activity_bound_bank_card)
public class BoundBankCardActivity extends BaseActivity {
    @ViewInject(R.id.et_user_name)
    private EditText edUserName;
    @ViewInject(R.id.et_id_card)
    private EditText edIdCard;
    @ViewInject(R.id.et_bank_card)
    private EditText edBankCard;
    @ViewInject(R.id.bt_bankCard)
    private Button btBankCard;
    /**
     * Loan id read from the Intent key "loadId" and passed on unchanged to PayInsureActivity.
     */
    private String loadId;
    /**
     * Payment object from the "result" extra; doPay writes the entered values into it so the next
     * screen receives them.
     */
    private PayInsureActivity.PaymentBean.DataBean mData;

    @Override
    public void initView() {
        btBankCard.setOnClickListener(this);

    }

    @Override
    public void initData() {
        BaseTopInit.initTop(this,true,getResources().getString(R.string.bind_bank_card));
        Intent intent=getIntent();
        mData= (PayInsureActivity.PaymentBean.DataBean) intent.getSerializableExtra("result");
        loadId = intent.getStringExtra("loadId");
        //如果不为null 就填写过认证的信息
        String bankCardNo = mData.bankCardNo;
        String userName = mData.userName;
        String idCardNo = mData.idCardNo;

        // The bank card number stays editable even when prefilled, whereas name and ID below are
        // locked once already known.
        if (bankCardNo != null && !TextUtils.isEmpty(bankCardNo)) {
            edBankCard.setText(bankCardNo);
        }
        if (userName != null && !TextUtils.isEmpty(userName)) {
            edUserName.setText(userName);
            edUserName.setEnabled(false);
        }
        if (idCardNo != null && !TextUtils.isEmpty(idCardNo)) {
            edIdCard.setText(idCardNo);
            edIdCard.setEnabled(false);
        }

    }

    /**
     * Validation stops at the first empty field, checked in the order name, ID, card, and shows
     * one centered toast; only when all three are filled does anything else run.
     */
    public void doPay(String loadId, PayInsureActivity.PaymentBean.DataBean mData) {
//请求成功之后调起支付界面的参数
        HashMap<String, String> params = new HashMap<>();
        String et_username = edUserName.getText().toString();
        String et_idCard = edIdCard.getText().toString();
        String et_bankcard = edBankCard.getText().toString();
        if (TextUtils.isEmpty(et_username)) {
            ToastUtils.showToastCenter(BoundBankCardActivity.this, "请输入真实姓名");
        } else if (TextUtils.isEmpty(et_idCard)) {
            ToastUtils.showToastCenter(this, "请输入身份证号");
        } else if (TextUtils.isEmpty(et_bankcard)) {
            ToastUtils.showToastCenter(this, "请输入银行卡号");
        } else {
            // Besides filling params, this block writes the entered name, ID and card number back
            // into mData so the payment screen gets the new values.
            if (mData != null) {
                //银行
                params.put("loanId", loadId);
                params.put("userName", et_username);
                mData.userName=et_username;
                params.put("idCardNo", et_idCard);
                mData.idCardNo=et_idCard;
                params.put("bankCardNo", et_bankcard);
                mData.bankCardNo=et_bankcard;
                Double feeAmount = mData.feeAmount;
                //借款手续费
                params.put("feeAmount", feeAmount + "");
                //还款金额
                Double repaymentAmount = mData.repaymentAmount;
                params.put("repaymentAmount", repaymentAmount + "");
                //总计
                Double totalAmount = mData.totalAmount;
                params.put("totalAmount", totalAmount + "");

            }
            // Both statuses are set to 2 before the request; BoundCreditCardActivity treats
            // bankCardAuthStatus 2 as done and goes straight to payment.
            mData.creditCardAuthStatus=2;
            mData.bankCardAuthStatus=2;
                      bindCard(et_username, et_idCard, et_bankcard,mData); //调用绑定银行卡接口

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_bankCard:
                doPay(loadId, mData);
                break;
            default:
                break;
        }
    }

    /**
     * The keys "result" and "loadId" must match what initData reads; the data object goes in
     * through the Serializable overload of putExtra.
     */
    public static void startBoundBankCardActivity(PayInsureActivity.PaymentBean.DataBean data, Context activity, String loanId) {
        Intent intent = new Intent(activity, BoundBankCardActivity.class);
        intent.putExtra("result", data);
        intent.putExtra("loadId", loanId);
        activity.startActivity(intent);
    }

    /**
     * 友盟统计分析
     **/
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("page32");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page32");
        MobclickAgent.onPause(this);
    }

    /**
     * 绑定银行卡
     **/
    private void bindCard(String userName, String idCardNo, String cardNo, PayInsureActivity.PaymentBean.DataBean mData) {
        Map<String, String> map = new HashMap<>();
        // With no stored token SPUtils returns the empty-string default, and the request is still
        // sent.
        map.put(CodeMap.accessToken, (String) SPUtils.get(this, CodeMap.accessToken, ""));
        map.put("userName", userName);
        map.put("idCardNo", idCardNo);
        map.put("cardNo", cardNo);
        HttpUtils.Get(CZApi.CARDSURE_URL, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("TAG",result);
                Gson gson = new Gson();
                // The raw response is parsed into BoundBankBean and the branch below is chosen by
                // getRetCode.
                BoundBankBean bankBean = gson.fromJson(result, BoundBankBean.class);
                switch (bankBean.getRetCode()) {
                    // Code 1: open the payment screen with the updated object and loan id, then
                    // close this page.
                    case 1:
                        //调用支付方法
                           PayInsureActivity.startPayInsureActivity(BoundBankCardActivity.this,mData, loadId);
                        BoundBankCardActivity.this.finish();
                        break;
                    // 12022 and 1001 only show the server message and keep the page open, so the
                    // user can correct the fields and press again.
                    case 12022:
                        ToastUtils.showToast(BoundBankCardActivity.this,bankBean.getRetMsg());
                        break;
                    // 12023 shows the message, disables and greys the button, closes
                    // PaymentListActivity as well and then this page.
                    case 12023:
                        ToastUtils.showToast(BoundBankCardActivity.this,bankBean.getRetMsg());
                        btBankCard.setClickable(false);
                        btBankCard.setBackgroundColor(getResources().getColor(R.color.popup_bg));
                        AppManager.getAppManager().finishActivity(PaymentListActivity.class);
                        BoundBankCardActivity.this.finish();
                        break;
                    // 12024 continues to payment exactly like code 1.
                    case 12024:
                        PayInsureActivity.startPayInsureActivity(BoundBankCardActivity.this, mData,loadId);
                        BoundBankCardActivity.this.finish();
                        break;
                    case 1001:
                        ToastUtils.showToast(BoundBankCardActivity.this,bankBean.getRetMsg());
                        break;
                    // Any other code leaves the page unchanged.
                    default:
                        break;
                }
            }
        });
    }
}
