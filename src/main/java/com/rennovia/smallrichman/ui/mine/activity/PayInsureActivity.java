/*
 * Lets the user confirm and pay a loan repayment of an amount they can edit, and recomputes the
 * fee as that amount changes. The caller passes a PaymentBean.DataBean and a loan id;
 * getPaymentInfo prefills the amount, fee, total and card rows from them. setPricePoint limits the
 * input, and after each change the fee is fetched again, following a 2 s pause, a focus loss or
 * the keyboard closing. The confirm button first checks that the credit card and bank card are
 * verified. doPay then makes sure the shown fee belongs to the typed amount, using feeAmountFor
 * and payAfterFee to route through getPayFee. The confirm call returns a PayOrder, which pay hands
 * to MobileSecurePayer; mHandler turns the ret_code it reports into a success screen or a retry
 * dialog.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.ThirdParty.lianLianPay.BaseHelper;
import com.rennovia.smallrichman.ThirdParty.lianLianPay.MobileSecurePayer;
import com.rennovia.smallrichman.ThirdParty.lianLianPay.PayOrder;
import com.rennovia.smallrichman.ThirdParty.lianLianPay.PaySuccessActivity;
import com.rennovia.smallrichman.base.activity.BaseActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.http.DoHttpsUtils;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay_insure)
public class PayInsureActivity extends BaseActivity implements View.OnLayoutChangeListener, View.OnFocusChangeListener {

    @ViewInject(R.id.bt_sure_pay)
    private Button btsurepay;//确认支付按钮
    @ViewInject(R.id.tv_right)
    private Button bt_right;//右上角部分

    @ViewInject(R.id.tv_procedure_fee_warning)
    private TextView tvprocedurefeewarning;//手续费提示
    @ViewInject(R.id.tv_payment_card_number)
    private TextView tvpaymentcardnumber;//付款卡号
    @ViewInject(R.id.tv_repayment_card_number)
    private TextView tvrepaymentcardnumber;//收款卡号

    @ViewInject(R.id.tv_procedure_fee)
    private TextView tvprocedurefee;//手续费
    @ViewInject(R.id.tv_aggregate_amount)
    private TextView tvaggregateamount;//累计还款额

    @ViewInject(R.id.ll_payment_card)
    private LinearLayout llpaymentcard;//付款卡
    @ViewInject(R.id.ll_repayment_card)
    private LinearLayout llrepaymentcard;//收款卡
    @ViewInject(R.id.et_paid_amount)
    private EditText etpaidamount;
    @ViewInject(R.id.ll_pay_insure_root)
    private LinearLayout ll_root;
    /**
     * Static, so it holds the last payment data loaded by any instance; it is passed on to the
     * card binding screens.
     */
    public static PaymentBean.DataBean dataBean;
    private String mUserName;
    private String mIdCard;
    private String mBanckCarNo;
    private String bankCardNo;//银行卡
    /**
     * Loan id from the intent, sent as loanId in the confirm request and passed to the binding
     * screens.
     */
    private String loadId;
    /**
     * Opens this screen with the payment data as a Serializable extra and the loan id as a string
     * extra.
     */
    public static void startPayInsureActivity(Context ctx, PaymentBean.DataBean result, String id){
        Intent intent = new Intent(ctx,PayInsureActivity.class);
        intent.putExtra("result",result);
        intent.putExtra("loadId",id);
        ctx.startActivity(intent);
    }

    /**
     * Request code checked in onActivityResult.
     */
    private int PAY_INSURE = 14;
    /**
     * Stays 10 until getPaymentInfo copies the server value. The comments give 2 as the verified
     * state, and onClick ignores the tap while both statuses are still 10.
     */
    private int bankCardAuthStatus = 10;//银行卡认证状态
    private int creditCardAuthStatus = 10;//信用卡认证状态
    /**
     * The amount that the shown fee and total belong to. doPay fetches the fee first when the
     * typed amount differs, with payAfterFee set so that getPayFee then pays.
     */
    private Double feeAmountFor;
    /**
     * Set only by doPay before it fetches a fee. getPayFee reads and clears it, so at most one
     * payment follows each fetch.
     */
    private boolean payAfterFee;

    @Override
    public void initView() {
        bt_right.setVisibility(View.VISIBLE);
        btsurepay.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        tvprocedurefeewarning.setOnClickListener(this);
        // setPricePoint installs its own focus listener, but the next line replaces it, because a
        // View keeps one OnFocusChangeListener; this activity's onFocusChange is the one that
        // runs.
        setPricePoint(etpaidamount);
        etpaidamount.setOnFocusChangeListener(this);
    }
    private int screenHeight = 0;
    private int keyHeight = 0;

    @Override
    public void initData() {
        BaseTopInit.initTop(this,false,"支付确认");
        if (bt_right != null){
            bt_right.setText("限额说明");
        }
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // A layout height change larger than a third of the screen is taken as the soft keyboard
        // opening or closing, e.g. 640 px on a 1920 px screen.
        keyHeight = screenHeight/3;
        Intent intent = getIntent();
        loadId = intent.getStringExtra("loadId");
        // When the extra is missing the views keep their layout values and both card statuses stay
        // 10.
        dataBean = (PaymentBean.DataBean) intent.getSerializableExtra("result");
        if (dataBean!= null){
            getPaymentInfo(dataBean);
        }
    }

    /**
     * Posted 2 s after each edit, so only the last edit of a burst triggers a fee request.
     */
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            // 该方法会在这里调用，这样就能延迟调用了
            String s = etpaidamount.getText().toString();
            if (TextUtils.isEmpty(s)){
                // An empty field is priced as 0 so that parseDouble does not fail.
                s = "0";
            }
            getPayFee(Double.parseDouble(s),tvprocedurefee,tvaggregateamount);
        }
    };

    /**
     * Created when the instance is built. It runs delayRunnable and also receives payment results;
     * posted Runnables run directly and skip handleMessage, so they never reach its switch.
     */
    private Handler mHandler = createHandler();


    /**
     * Limits the typed amount to five integer digits and two decimals and caps it at 20000. Each
     * edit it makes fires the watcher again and restarts the delayed fee request.
     */
    public void setPricePoint(final EditText editText) {
        /* * 监听小数
        */
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String s = editText.getText().toString();
                    if (!s.equals("") && s.contains(".")) {
                        if (s.indexOf(".") == s.length() - 1) {
                            editText.setText(s.substring(0, s.length() - 2));
                        }
                    }
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String str = "";

                if (s.toString().contains(".")) {
                    // More than two digits after the point are cut off, e.g. "12.345" becomes
                    // "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                    int length = s.toString().substring(0, s.toString().indexOf(".")).length();
                    // Five integer digits at most. With a point, the text is cut to its first five
                    // characters, e.g. "123456.7" becomes "12345".
                    if (length>5){
                        str = s.toString().substring(0, 5);
                        editText.setText(str);
                        editText.setSelection(str.length());
                    }
                }else{
                    if (s.toString().length()>5){//小数点前只能有五位数
                        str = s.toString().substring(0, 5);
                        editText.setText(str);
                        editText.setSelection(str.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }

                // A leading zero not followed by a point is cut back to "0", e.g. "05" becomes
                // "0".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                    }
                }
                if (delayRunnable != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    mHandler.removeCallbacks(delayRunnable);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable)) {
                    // A lone "." is skipped because it has no numeric value to parse.
                    if (!editable.toString().substring(0).equals(".")) {
                        // A value above the cap is replaced by the cap, e.g. "30000" becomes
                        // "20000.00".
                        if (Double.parseDouble(editable.toString().trim()) > 20000) {
                            editText.setText("20000.00");
                            editText.setSelection(editText.getText().length());
                        }
                    }
                }
                mHandler.postDelayed(delayRunnable, 2000);//延迟调用延迟线程
            }
        });
    }


    /**获取支付信息并回显**/
    public void getPaymentInfo(PaymentBean.DataBean dataBean){
        // Name, ID card and bank card are kept for the later doPay call from onClick.
        mBanckCarNo = dataBean.bankCardNo;
        mIdCard = dataBean.idCardNo;
        mUserName = dataBean.userName;
        etpaidamount.setText(NumberUtils.moneyGeshi(dataBean.repaymentAmount));
        tvprocedurefee.setText(NumberUtils.moneyGeshi(dataBean.feeAmount));
        tvaggregateamount.setText(NumberUtils.moneyGeshi(dataBean.totalAmount));
        // Marks the server's fee and total as belonging to the prefilled amount, so paying without
        // edits skips the fee request.
        feeAmountFor = dataBean.repaymentAmount;
        bankCardAuthStatus  = dataBean.bankCardAuthStatus;//银行卡认证状态
        // Only a verified bank card (status 2) is shown; otherwise the row is hidden.
        if (bankCardAuthStatus == 2){
            bankCardNo = dataBean.bankCardNo;
            tvpaymentcardnumber.setText(NumberUtils.bankcardFormat(bankCardNo));
        }else{
            llpaymentcard.setVisibility(View.GONE);
        }

        creditCardAuthStatus = dataBean.creditCardAuthStatus;//信用卡认证状态
        // The credit card row follows the same rule with its own status.
        if (creditCardAuthStatus ==2){
            tvrepaymentcardnumber.setText(NumberUtils.bankcardFormat(dataBean.creditCardNo));
        }else{
            llrepaymentcard.setVisibility(View.GONE);
        }

    }

    /**确认支付**/
    public void doPay(String userName, String idCardNo, String bankCardNo) {
        HashMap<String, String> params = new HashMap<>();
        // The amount is sent as typed. Fee and total are read from the displayed text, that is,
        // the last values written by getPaymentInfo or getPayFee, once they belong to that amount.
        String s = etpaidamount.getText().toString();
        // An empty amount or one of zero or less only shows a toast; nothing is sent.
        if (TextUtils.isEmpty(s)){
            ToastUtils.showToastCenter(this,"请输入还款金额");
        }else{
            if (Double.parseDouble(s)<=0){
                ToastUtils.showToastCenter(this,"请输入正确金额");
            }else if (!Double.valueOf(s).equals(feeAmountFor)){
                mHandler.removeCallbacks(delayRunnable);
                payAfterFee = true;
                getPayFee(Double.parseDouble(s),tvprocedurefee,tvaggregateamount);
            }else{
                String feeAmount = tvprocedurefee.getText().toString();
                String totalAmount = tvaggregateamount.getText().toString();
                params.put("loanId",loadId);
                params.put("repaymentAmount",s);
                params.put("feeAmount",feeAmount);
                params.put("totalAmount",totalAmount);
                params.put("userName",userName);
                params.put("idCardNo",idCardNo);
                params.put("bankCardNo",bankCardNo);
                LogUtils.e(bankCardNo+"bankcard");
                DoHttpsUtils.DoGetHttp(CZApi.REPAYMENT_PAY_CONFIRM, params, new DoHttpsUtils.MyBackParam() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.e("支付确认" + result);
                        Gson gson = new Gson();
                        ConFirmBean conFirmBean = gson.fromJson(result, ConFirmBean.class);
                        // On retCode 1 the returned order is stored in paymentOrderView before
                        // paying, so the retry button in payFailDialog can reuse it without a new
                        // confirm call.
                        if (conFirmBean.retCode == 1) {
                            paymentOrderView = conFirmBean.data.paymentOrderView;
                            Log.e("TAG",paymentOrderView.acct_name+"---"+ paymentOrderView.risk_item);
                            pay(paymentOrderView);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.showToastCenter(PayInsureActivity.this, getResources().getString(R.string.net_error));
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("page29");
        MobclickAgent.onResume(this);
        ll_root.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page29");
        MobclickAgent.onPause(this);
    }

    /**获取费用**/
    public void getPayFee(final double amount, final TextView tvprocedurefee, final TextView tvaggregateamount) {
        // The amount goes in as Java's double text, e.g. 150.0.
        HashMap<String, String> params = new HashMap<>();
        params.put("amount",amount+"");
        DoHttpsUtils.DoGetHttp(CZApi.PAY_ORDER_FEE, params, new DoHttpsUtils.MyBackParam() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("费用" + result);
                Gson gson = new Gson();
                FeeBean feeBean = gson.fromJson(result, FeeBean.class);
                // The flag is read and cleared before retCode is checked, so a rejected fee
                // response also cancels the pending payment.
                boolean pay = payAfterFee;
                payAfterFee = false;
                if (feeBean.retCode == 1) {
                    double fee = feeBean.data.fee;
                    tvprocedurefee.setText(NumberUtils.moneyGeshi(fee));
                    // The total is the amount plus the returned fee, e.g. 150 + 1.5 is shown as
                    // 151.5 in NumberUtils.moneyGeshi format.
                    tvaggregateamount.setText(NumberUtils.moneyGeshi(amount+fee));
                    // Recording the amount here lets the doPay call below reach its confirm branch
                    // instead of fetching the fee again.
                    feeAmountFor = amount;
                    if (pay) {
                        doPay(mUserName,mIdCard,mBanckCarNo);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request also drops the pending payment, so the user has to tap confirm
                // again.
                payAfterFee = false;
                ToastUtils.showToastCenter(PayInsureActivity.this, getResources().getString(R.string.net_error));
            }

            @Override
            public void onFinished() {
            }
        });
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PAY_INSURE && resultCode == RESULT_OK) {

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_procedure_fee_warning:
                ToastUtils.showToastCenter(PayInsureActivity.this, "第三方支付公司\n收取的手续费。");
                break;
            case R.id.bt_sure_pay://确认支付
                // Both statuses still at their initial 10 means no payment data was loaded, so the
                // tap does nothing.
                if (creditCardAuthStatus == 10 && bankCardAuthStatus == 10){
                    return;
                }
                // The credit card is checked first: an unverified credit card sends the user to
                // bind it even if the bank card is also unverified.
                if (creditCardAuthStatus != 2){//信用卡未认证成功
                    BoundCreditCardActivity.startBounCreditCardActivity(dataBean, this, loadId);
                    return;
                };
                if (bankCardAuthStatus != 2){//银行卡未认证成功
                    BoundBankCardActivity.startBoundBankCardActivity(dataBean, this, loadId);
                    return;
                }
                /**此处去进行支付**/
                doPay(mUserName,mIdCard,mBanckCarNo);


                break;
            case R.id.tv_right://限额说明
                startActivity(new Intent(this, LimitDeclareActivity.class));
                break;
        }
    }

    // 订单，从服务端获取
    PayOrder paymentOrderView;

    /**
     * Serializes the server order to a JSON string and hands it to MobileSecurePayer together with
     * mHandler and the value 1; the handler's case 1 reads the reply's ret_code.
     */
    private void pay(final PayOrder p) {

        String content4Pay = BaseHelper.toJSONString(p);
        LogUtils.e("lianlian"+content4Pay);
        MobileSecurePayer msp = new MobileSecurePayer();
        msp.payAuth(content4Pay, mHandler,1, this,false);

    }

    /**
     * 创建handle
     */
    private Handler createHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1:
                        // The message object is a JSON string. "0000" opens the success screen and
                        // closes this one; "2008" opens the dialog with the server's message only
                        // when result_pay is PROCESSING; any other code opens it with a cancel
                        // text for "1006" or a failure text otherwise.
                        JSONObject objContent = BaseHelper.string2JSON(strRet);
                        String retCode = objContent.optString("ret_code");
                        String retMsg = objContent.optString("ret_msg");
                        if ("0000".equals(retCode)) {
                            PaySuccessActivity.startPaySuccess(PayInsureActivity.this);
                            finish();
                        } else if ("2008".equals(retCode)) {
                            String result_pay = objContent.optString("result_pay");
                            if("PROCESSING".equalsIgnoreCase(result_pay)){
                                //交易处理中，请查询交易结果
                                payFailDialog(retMsg);
                            }
                        } else {
                            // 失败
                            String warning;
                            if ("1006".equals(retCode)) {
                                warning = "交易取消";
                            } else {
                                warning = "交易失败";
                            }
                            payFailDialog(warning);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }


    /**
     * The retry button calls pay again with the stored order when one exists; cancel only closes
     * the dialog.
     */
    public void payFailDialog(String warning){
        CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
        ibuilder.setTitle("提示");
        ibuilder.setMessage(warning);
        ibuilder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null !=paymentOrderView){
                    pay(paymentOrderView);
                }
                dialog.dismiss();
            }
        });
        ibuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ibuilder.create().show();
    }


    /**
     * 确认支付bean
     */
    public class ConFirmBean {
        public int retCode;
        public String retMsg;
        public DataBean data;

        public class DataBean {
            public String orderId;
            public PayOrder paymentOrderView;
        }
    }

    /**
     * 获取费用
     */
    public class FeeBean {
        public int retCode;
        public String retMsg;
        public DataBean data;

        public class DataBean {
            public Double fee;
        }
    }

    /**
     * 支付获取信息bean
     */
    public class PaymentBean implements Serializable {
        public int retCode;
        public String retMsg;
        public DataBean data;

        public class DataBean implements Serializable {
            public String userName;//姓名
            public String idCardNo;//身份证
            public Double repaymentAmount;//还款金额
            public Double feeAmount;//手续费
            public Double totalAmount;//累计还款额
            public int bankCardAuthStatus;//银行卡认证状态
            public String bankCardNo;//银行卡
            public int creditCardAuthStatus;//信用卡认证状态
            public String creditCardNo;//信用卡
        }
    }

    /**
     * A bottom edge that grows by more than keyHeight is taken as the keyboard closing, e.g. with
     * keyHeight 640 a change from 1000 to 1800 px, and the fee is then fetched for the typed
     * amount. Zero heights are ignored.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            // 软键盘弹起，无需处理
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            String s = etpaidamount.getText().toString();
            if (!TextUtils.isEmpty(s)){
                getPayFee(Double.parseDouble(s),tvprocedurefee,tvaggregateamount);
            }
            LogUtils.e("监听到软键盘关闭...");
        }
    }

    /**
     * Leaving the amount field fetches the fee at once for a non-empty amount, without waiting for
     * the 2 s delay.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.et_paid_amount:
                if (hasFocus){

                }else{
                    String s = etpaidamount.getText().toString();
                    if (!TextUtils.isEmpty(s)){
                        getPayFee(Double.parseDouble(s),tvprocedurefee,tvaggregateamount);
                    }
                }
                break;
        }
    }
}
