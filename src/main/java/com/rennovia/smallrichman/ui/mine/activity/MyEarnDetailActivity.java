/*
 * Detail screen for one commission record, chosen by the "orderId" string passed in the starting
 * Intent. initData sends that id and the stored access token to COMMIT_GET. On success it hides
 * the loading, empty and error layouts and parses the reply into MyEarnDatailBean. With retCode 1
 * it fills the order, borrower, amounts, status, company and times; with 1006 it opens the login
 * screen. On failure it hides the loading and empty layouts and sets the retry button to run
 * initData again.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.rennovia.smallrichman.ui.mine.mode.MyEarnDatailBean;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.DateUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.SPUtils;

import java.util.HashMap;

public class MyEarnDetailActivity extends AppCompatActivity {

    private TextView tvearnid;
    private TextView tvearnidname;
    private TextView tvearnloanmoney;
    private TextView tvearnpayback;
    private TextView tvearnpaybackstatus;
    private TextView tvearncompany;
    private TextView tvearnsuccesstime;
    private TextView tvearncommittime;
    private TextView tvearnpaybacktime;
    private LinearLayout llearntime;
    private Button bterror;
    private LinearLayout llloading;
    private RelativeLayout rlempty;
    private LinearLayout llerror;
    private TextView tvempty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView sets the content view and finds every view, so it has to run before initData,
        // whose callbacks write to them.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        String accessToken = (String) SPUtils.get(MyEarnDetailActivity.this,CodeMap.accessToken,"");
        //拿到订单详情的id
        String orderId = intent.getStringExtra("orderId");
        //网络请求，得到数据
        HashMap<String,String> params = new HashMap<>();
        // If the Intent has no "orderId" extra, getStringExtra returns null and that null is put
        // in the map.
        params.put("orderId",orderId);
        params.put(CodeMap.accessToken,accessToken);
        HttpUtils.Get(CZApi.COMMIT_GET, params, new MyProgressCallBack<String>(){

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // All three state layouts are hidden before the reply is parsed, whatever retCode
                // it carries.
                llloading.setVisibility(View.GONE);
                rlempty.setVisibility(View.GONE);
                llerror.setVisibility(View.GONE);
                LogUtils.e(result);
                Gson gson = new Gson();
                MyEarnDatailBean myEarnDatailBean = gson.fromJson(result, MyEarnDatailBean.class);
                int retCode = myEarnDatailBean.retCode;
                // Only retCode 1 fills the screen; retCode 1006 opens login, and any other code
                // just leaves the hidden state layouts as they are.
                if(retCode==1) {
                    MyEarnDatailBean.DataBean data = myEarnDatailBean.data;
                    String orderId1 = data.orderId;
                    String userName = data.userName;
                    // Loan and commission amounts use numGeshi; each time field is turned into a
                    // string with +"" before dateFormat3 formats it.
                    String loanAmount= NumberUtils.numGeshi(data.loanAmount);
                    String commissAmount = NumberUtils.numGeshi(data.commissAmount);
                    String orderCommissStatusText = data.orderCommissStatusText;
                    String corpName = data.corpName;
                    String createTime = DateUtils.dateFormat3(data.createTime+"");
                    tvearncommittime.setText(createTime);
                    String tradeTime = DateUtils.dateFormat3(data.tradeTime+"");
                    String paymentTime = DateUtils.dateFormat3(data.paymentTime+"");
                    tvearnid.setText(orderId1);
                    tvearnidname.setText(userName);
                    tvearnloanmoney.setText(loanAmount);
                    tvearnpayback.setText(commissAmount);
                    tvearnpaybackstatus.setText(orderCommissStatusText);
                    tvearncompany.setText(corpName);
                    tvearnsuccesstime.setText(tradeTime);
                    int orderCommissStatus = data.orderCommissStatus;
                    // The payback time row is shown only when orderCommissStatus is 2; for any
                    // other status the row is hidden.
                    if(orderCommissStatus==2){
                        tvearnpaybacktime.setText(paymentTime);
                        llearntime.setVisibility(View.VISIBLE);
                    }else{
                        llearntime.setVisibility(View.GONE);
                    }
                }else if(retCode==1006){
                    // Login opens on top of this screen, and this activity is not finished.
                    startActivity(new Intent(MyEarnDetailActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                llloading.setVisibility(View.GONE);
                rlempty.setVisibility(View.GONE);
                // The retry listener re-runs initData, which reads the same Intent and sends the
                // same request again; each failure sets the listener again.
                bterror.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
    }

    private void initView() {
        // Content view and top bar are set here, before the views are looked up.
        setContentView(R.layout.activity_my_earn_detail);
        BaseTopInit.initSalesBar(MyEarnDetailActivity.this,false,"返佣明细","");
        llearntime = (LinearLayout) findViewById(R.id.ll_earn_time);
        tvearnpaybacktime = (TextView) findViewById(R.id.tv_earn_payback_time);
        tvearnsuccesstime = (TextView) findViewById(R.id.tv_earn_success_time);
        tvearncommittime = (TextView) findViewById(R.id.tv_earn_commit_time);
        tvearncompany = (TextView) findViewById(R.id.tv_earn_company);
        tvearnpaybackstatus = (TextView) findViewById(R.id.tv_earn_payback_status);
        tvearnpayback = (TextView) findViewById(R.id.tv_earn_payback);
        tvearnloanmoney = (TextView) findViewById(R.id.tv_earn_loan_money);
        tvearnidname = (TextView) findViewById(R.id.tv_earn_id_name);
        tvearnid = (TextView) findViewById(R.id.tv_earn_id);
        llloading = (LinearLayout) findViewById(R.id.ll_layout_loading);
        rlempty = (RelativeLayout) findViewById(R.id.rl_layout_empty);
        llerror = (LinearLayout) findViewById(R.id.ll_layout_error);
        bterror = (Button) findViewById(R.id.load_error_tv);
        tvempty = (TextView) findViewById(R.id.tv_layout_empty);
    }
}
