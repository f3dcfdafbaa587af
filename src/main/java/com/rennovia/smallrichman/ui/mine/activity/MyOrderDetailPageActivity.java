/*
 * Shows the details of one order: it reads the order id from the launching intent and the saved
 * access token, sends both in a GET request, parses the JSON reply into OrderDetailBean and fills
 * the text views. initView must run before initData, because the request callbacks write into the
 * view fields that initView looks up. A reply of any kind hides the loading, empty and error
 * panels. A request failure shows the error panel, whose button runs initData again. A return code
 * of 1006 opens the login screen instead of filling the fields.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyProgressCallBack;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.mode.OrderDetailBean;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.DateUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.SPUtils;

import java.util.HashMap;

public class MyOrderDetailPageActivity extends AppCompatActivity {

    /**
     * Page-state panels shared by both callbacks, which switch their visibility on every reply or
     * failure.
     */
    private LinearLayout llloading;
    private RelativeLayout rlempty;
    private TextView tvempty;
    private LinearLayout llerror;
    /**
     * Retry button in the error panel; its click listener is set again on each failure.
     */
    private Button bterror;

    private TextView tvorderid;//订单号
    private TextView tvordername;//客户名
    private TextView tvorderphone;//电话号
    private TextView tvorderidcard;//身份证号
    private TextView tvordermarriage;//婚姻状况
    private TextView tvorderprofession;//职业类型
    private TextView tvorderexpiremoney;//期望金额
    private TextView tvordercommittime;//提交时间
    private TextView tvorderstatus;//订单进度
    /**
     * Row holding the real amount; it is shown only when the order status is 8.
     */
    private LinearLayout llordertruemoney;//实际额度
    private TextView tvordergetmoney;//实际金额
    /**
     * Row holding the company name; it is hidden whenever the name is empty or null.
     */
    private LinearLayout llordercompany;//发薪公司
    private TextView tvordercompany;//发薪公司

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initData starts a request whose callbacks use the views bound here.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // The token and order id are read again on every call, so a retry after logging in sends
        // whatever token is stored at that time.
        String token = (String) SPUtils.get(this, CodeMap.accessToken, "");
        // There is no null check, so a launch without this extra sends a null order id in the map.
        final String orderId = intent.getStringExtra("orderId");

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("orderId", orderId);
        paramsMap.put(CodeMap.accessToken, token);

        HttpUtils.Get(CZApi.ORDER_GET, paramsMap, new MyProgressCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // All three panels are hidden before retCode is checked, so a reply with a code
                // other than 1 or 1006 leaves only the blank detail layout on screen.
                llloading.setVisibility(View.GONE);
                rlempty.setVisibility(View.GONE);
                llerror.setVisibility(View.GONE);
                LogUtils.e(s);
                Gson gson = new Gson();
                OrderDetailBean orderDetailBean = gson.fromJson(s, OrderDetailBean.class);
                if (orderDetailBean.retCode == 1) {
                    OrderDetailBean.DataBean data = orderDetailBean.data;
                    if (data != null) {
                        String orderId = data.orderId;
                        String userName = data.userName;
                        String mobilePhone = data.mobilePhone;
                        String idCardNo = data.idCardNo;
                        // Keeps the first and last characters around 16 stars, so an 18-character
                        // number stays 18 long. A missing or empty number is shown empty.
                        if (!TextUtils.isEmpty(idCardNo)) {
                            idCardNo = idCardNo.substring(0, 1) + "****************" + idCardNo.substring(idCardNo.length() - 1);
                        }
                        // Concatenating with an empty string turns the field into text; a null
                        // field becomes the word "null".
                        String marriedText = data.marriedText + "";
                        String dutyText = data.dutyText + "";
                        // Both amounts go through NumberUtils.numGeshi, even though realAmount is
                        // displayed only for status 8.
                        String expectAmount = NumberUtils.numGeshi(data.expectAmount);
                        String realAmount = NumberUtils.numGeshi(data.realAmount);
                        String corpName = data.corpName;
                        String createTime = data.createTime + "";
                        // The raw value becomes a string first, because DateUtils.dateFormat3
                        // takes a string.
                        createTime = DateUtils.dateFormat3(createTime);
                        String orderStatusText = data.orderStatusText;
                        int orderStatus = data.orderStatus;

                        if (orderStatus == 8) {
                            tvordergetmoney.setText(realAmount);
                            llordertruemoney.setVisibility(View.VISIBLE);
                        } else {
                            llordertruemoney.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(corpName)) {
                            tvordercompany.setText(corpName);
                            llordercompany.setVisibility(View.VISIBLE);
                        } else {
                            llordercompany.setVisibility(View.GONE);
                        }

                        tvorderid.setText(orderId);
                        tvordername.setText(userName);
                        tvorderphone.setText(mobilePhone);
                        tvorderidcard.setText(idCardNo);
                        tvordermarriage.setText(marriedText);
                        tvorderprofession.setText(dutyText);
                        tvorderexpiremoney.setText(expectAmount);
                        tvordercommittime.setText(createTime);
                        tvorderstatus.setText(orderStatusText);
                    }
                } else if (orderDetailBean.retCode == 1006) {
                    // No fields are filled on this branch, and this screen stays underneath the
                    // login screen.
                    startActivity(new Intent(MyOrderDetailPageActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                super.onError(throwable, b);
                llloading.setVisibility(View.GONE);
                rlempty.setVisibility(View.GONE);
                // Only the error panel is left visible; the fields keep whatever a previous reply
                // put in them.
                llerror.setVisibility(View.VISIBLE);

                bterror.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This reruns the whole request with a fresh parameter map; the loading
                        // panel is not shown again.
                        initData();
                    }
                });
            }
        });
    }

    private void initView() {

        // The content view has to be set first, because findViewById can only find views in an
        // inflated layout.
        setContentView(R.layout.activity_my_order_detail_page);

        llordercompany = (LinearLayout) findViewById(R.id.ll_order_company);
        llordertruemoney = (LinearLayout) findViewById(R.id.ll_order_true_money);
        tvorderstatus = (TextView) findViewById(R.id.tv_order_status);
        tvordercommittime = (TextView) findViewById(R.id.tv_order_commit_time);
        tvordercompany = (TextView) findViewById(R.id.tv_order_company);
        tvordergetmoney = (TextView) findViewById(R.id.tv_order_get_money);
        tvorderexpiremoney = (TextView) findViewById(R.id.tv_order_expire_money);
        tvorderprofession = (TextView) findViewById(R.id.tv_order_profession);
        tvordermarriage = (TextView) findViewById(R.id.tv_order_marriage);
        tvorderidcard = (TextView) findViewById(R.id.tv_order_id_card);
        tvorderphone = (TextView) findViewById(R.id.tv_order_phone);
        tvordername = (TextView) findViewById(R.id.tv_order_name);
        tvorderid = (TextView) findViewById(R.id.tv_order_id);


        // BaseTopInit.initSalesBar sets up the shared top bar with this screen's title.
        BaseTopInit.initSalesBar(this, false, "订单详情", "");
        llloading = (LinearLayout) findViewById(R.id.ll_layout_loading);
        rlempty = (RelativeLayout) findViewById(R.id.rl_layout_empty);

        llerror = (LinearLayout) findViewById(R.id.ll_layout_error);
        bterror = (Button) findViewById(R.id.load_error_tv);
        tvempty = (TextView) findViewById(R.id.tv_layout_empty);

    }

}
