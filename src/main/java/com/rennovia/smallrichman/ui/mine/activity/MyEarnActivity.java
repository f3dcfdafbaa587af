/*
 * Sales consultant home page that shows the consultant's settled and in-progress commission totals
 * and links to the order, commission, order entry and profile screens. onCreate sets the layout
 * and top bar, finds the views, reads the stored access token and requests the totals, then wires
 * the click listeners. The reply is parsed into SaleFundsBean, and the two totals are formatted as
 * money into the two text views.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyProgressCallBack;
import com.rennovia.smallrichman.ui.mine.mode.SaleFundsBean;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.SPUtils;

import java.util.HashMap;

public class MyEarnActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvmyearndone;
    private TextView tvmyearndoing;
    private LinearLayout llmyearn;
    private Button btn_commit_order;
    /**
     * Read from preferences in initData and sent as the only request parameter.
     */
    private String accessToken;
    private Button bt_right;
    private LinearLayout ll_sales_my_menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earn);
        // Sets up the top bar with the "修改信息" button, which is found below as bt_sales_right.
        BaseTopInit.initSalesBar(MyEarnActivity.this,true,"销售顾问","修改信息");
        // initView must come first: initData's callback and initListener both use the views it
        // finds.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        btn_commit_order.setOnClickListener(this);
        llmyearn.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        ll_sales_my_menu.setOnClickListener(this);
    }

    private void initData() {
        // If no token is stored this is "" and the request is still sent.
        accessToken = (String) SPUtils.get(MyEarnActivity.this,CodeMap.accessToken,"");
        getSaleManFunds();
    }

    private void getSaleManFunds() {
        HashMap<String,String> params = new HashMap<>();
        params.put(CodeMap.accessToken,accessToken);
        // The overridden callbacks only call the base versions, apart from onSuccess, which logs
        // the body and hands it to processData.
        HttpUtils.Get(CZApi.SALE_FUNDS, params, new MyProgressCallBack<String>(){

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e(""+result);
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                super.onLoading(total, current, isDownloading);
            }
        });
    }

    private void processData(String result) {
        Gson gson = new Gson();
        SaleFundsBean saleFundsBean = gson.fromJson(result, SaleFundsBean.class);
        // A reply with retCode 1006 leaves both totals untouched; every other code updates them.
        if(saleFundsBean.retCode!=1006){
            String commissAmount1;
            String processAmount1;
            // When data is null both totals show the money format of 0.0, so the views are always
            // filled for a non-1006 reply.
            if(saleFundsBean.data!=null){
                SaleFundsBean.DataBean data = saleFundsBean.data;
                double commissAmount = data.commissAmount;
                double processAmount = data.processAmount;
                // commissAmount goes to the settled view and processAmount to the in-progress
                // view.
                commissAmount1 = NumberUtils.moneyGeshi(commissAmount);
                processAmount1 = NumberUtils.moneyGeshi(processAmount);
            }else{
                commissAmount1 = NumberUtils.moneyGeshi(0.0);
                processAmount1 = NumberUtils.moneyGeshi(0.0);
            }
            tvmyearndone.setText(commissAmount1);
            tvmyearndoing.setText(processAmount1);
        }
    }

    private void initView() {
        bt_right = (Button) findViewById(R.id.bt_sales_right);
        btn_commit_order = (Button) findViewById(R.id.btn_commit_order);
        llmyearn = (LinearLayout) findViewById(R.id.ll_my_earn);
        tvmyearndoing = (TextView) findViewById(R.id.tv_my_earn_doing);
        tvmyearndone = (TextView) findViewById(R.id.tv_my_earn_done);
        ll_sales_my_menu = (LinearLayout) findViewById(R.id.ll_sales_my_menu);
    }

    @Override
    public void onClick(View v) {
        // Each case opens a new screen on top; this activity stays in the back stack.
        switch(v.getId()) {
            case R.id.ll_sales_my_menu:
                startActivity(new Intent(MyEarnActivity.this,MyOrderActivity.class));
                break;
            case R.id.ll_my_earn:
                startActivity(new Intent(MyEarnActivity.this,MyEarnMenuActivity.class));
                break;
            case R.id.btn_commit_order:
                startActivity(new Intent(MyEarnActivity.this,MyOrderCommitActivity.class));
                break;
            case R.id.bt_sales_right:
                startActivity(new Intent(MyEarnActivity.this,SalePersonInfoActivity.class));
                break;
            default:
                break;
        }
    }
}
