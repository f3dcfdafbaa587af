/*
 * Shows a loan's repayment schedule in a pull-to-refresh list and sends the repay button to
 * card-binding or payment screens. Every onResume reloads the whole schedule through requestNet
 * and processdata2, and asks the check endpoint which bottom controls to show through
 * checkPayStatus and isVisableBottom. Pull gestures go through MyPullListener to
 * refreshAndLoadMore and processdata, which sort each page by period and merge it into listBean,
 * the one list the adapter shows. The repay button calls getPaymentInfo, whose reply picks the
 * next screen from two auth status values. The loanStatus extra, compared with "1" and "2",
 * decides the header button, pulling and how pages merge.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.CustomRefreshLayout;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.BaseActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.DoHttpsUtils;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.adapter.PayPlanAdapter;
import com.rennovia.smallrichman.ui.mine.mode.PayPlanBean;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 还款计划
 */
@ContentView(R.layout.activity_pay_plan)
public class PayPlanActivity extends BaseActivity {
    @ViewInject(R.id.bt_immediate_pay)
    private Button bt_pay;
    @ViewInject(R.id.refresh_view)
    private CustomRefreshLayout mCustomRefresh;
    private PayPlanAdapter adapter;
    private String loanId;
    /**
     * The adapter is built over this exact list; every loader mutates it in place and then calls
     * notifyDataSetChanged, so it must not be reassigned after initData.
     */
    private List<PayPlanBean.DataBean> listBean;
    private ListView mListView;
    @ViewInject(R.id.ll_warning)
    private LinearLayout ll_warning;
    @ViewInject(R.id.tv_right)
    private Button bt_top_right;
    private String loanStatus;
    private String accessToken;
    /**
     * Page number for pull-up loading; it starts at 1, so the first load-more asks for page 2, and
     * a pull-down refresh resets it unless loanStatus is "1".
     */
    private int count = 1;
    /**
     * Page counter for pull-down refresh when loanStatus is "1"; it is incremented before use, so
     * pulls ask for pages 1, 2, 3 and so on, and it is never reset.
     */
    private int count2 = 0;
    /**
     * getPaymentInfo overwrites both values from its reply before comparing them with 10 and 2.
     */
    private int bankCardAuthStatus = 10;//银行卡认证状态
    private int creditCardAuthStatus = 10;//信用卡认证状态

    /**
     * Request code for the login opened from getPaymentInfo; onActivityResult only retries when
     * the returned code matches.
     */
    private int PAY_PLAN_REQUEST = 8;
    @Override
    public void initView() {
        // Shows the header's right button and routes its clicks and the pay button's clicks to
        // onClick.
        bt_top_right.setVisibility(View.VISIBLE);
        bt_pay.setOnClickListener(this);
        bt_top_right.setOnClickListener(this);


    }

    @Override
    public void initData() {
        BaseTopInit.initTop(this, false, "还款计划");
        bt_top_right.setText("还款记录");
        // The token is read once here and re-read only in onActivityResult; every request sends
        // this cached copy.
        accessToken = (String) SPUtils.get(this, CodeMap.accessToken, "");
        Intent intent = getIntent();
        loanId = intent.getStringExtra(CodeMap.loanId);
        loanStatus = intent.getStringExtra("LoanStatus");

        // For loanStatus "2" the history button is hidden and pull-down is turned off below;
        // checkPayStatus also returns early, so the bottom controls keep their layout defaults.
        if ("2".equals(loanStatus)) {
            bt_top_right.setVisibility(View.INVISIBLE);
        }
        listBean = new ArrayList<>();
        adapter = new PayPlanAdapter(listBean, this);

        // The list comes from the refresh layout rather than from injection, so pulling and
        // scrolling act on the same view.
        mListView = (ListView) mCustomRefresh.getPullableView();
        if ("2".equals(loanStatus)) {
            mCustomRefresh.setPullDownEnable(false);
        }
        mListView.setAdapter(adapter);
        mCustomRefresh.setOnPullListener(new MyPullListener());
    }

    /**
     * Callers must pass the same status strings that initData compares with, since they arrive
     * under the "LoanStatus" extra.
     */
    public static void startPayPlanActivity(Context ctx, String loanId,String LoanStatus) {
        Intent intent = new Intent(ctx, PayPlanActivity.class);
        intent.putExtra(CodeMap.loanId, loanId);
        intent.putExtra("LoanStatus", LoanStatus);
        ctx.startActivity(intent);
    }

    /**
     * Loads the schedule with no page or status parameter; errors and cancels are ignored, so the
     * list keeps what it already showed.
     */
    private void requestNet() {
        RequestParams params = new RequestParams(CZApi.PAYPLAN_LIST);
        params.addBodyParameter(CodeMap.accessToken, accessToken);
        params.addBodyParameter(CodeMap.loanId, loanId);

        x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(result);
                processdata2(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * A reply with retCode 1006 opens login and closes this screen; otherwise the list is
     * replaced, unsorted, by the reply's rows, and a null data field also hides the history
     * button.
     */
    private void processdata2(String result) {
        Gson gson = new Gson();
        PayPlanBean mybean = gson.fromJson(result, PayPlanBean.class);
        if(mybean.getRetCode() == 1006){
            Intent intent = new Intent(PayPlanActivity.this,LoginActivity.class);
            startActivity(intent);
            finish();
        }else{
            List<PayPlanBean.DataBean> data = mybean.getData();
            if(data == null){
                bt_top_right.setVisibility(View.INVISIBLE);
            }
            listBean.clear();
            if (data != null) {
                listBean.addAll(data);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_immediate_pay:
                getPaymentInfo(loanId);//主动去查接口再判断是进下一个页面还是一键还款
                break;
            case R.id.tv_right:
                PaymentHistoryActivity.startPaymentHistory(this, loanId);
                break;

        }
    }

    /**
     * Fetches repayment data, then opens whichever screen the two auth status values call for.
     */
    public void getPaymentInfo(final String loadid) {
        HashMap<String, String> params = new HashMap<>();
        params.put(CodeMap.loanId, loadid);
        params.put(CodeMap.accessToken, accessToken);

        DoHttpsUtils.DoGetHttp(CZApi.REPAYMENT_GET, params, new DoHttpsUtils.MyBackParam() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取还款--" + result);
                Gson gson = new Gson();
                PayInsureActivity.PaymentBean paymentBean = gson.fromJson(result, PayInsureActivity.PaymentBean.class);
                if (paymentBean.retCode == 1) {
                    PayInsureActivity.PaymentBean.DataBean data = paymentBean.data;

                    bankCardAuthStatus = data.bankCardAuthStatus;
                    creditCardAuthStatus = data.creditCardAuthStatus;

                    // When both values are 10, nothing opens. Otherwise the credit card is checked
                    // first: any value other than 2 opens credit-card binding. With credit at 2, a
                    // bank value other than 2 opens bank-card binding, and both at 2 open
                    // PayInsureActivity. For example, credit 2 and bank 1 opens
                    // BoundBankCardActivity.
                    if(creditCardAuthStatus != 10 || bankCardAuthStatus != 10){
                        if(creditCardAuthStatus != 2){//用户没有信用卡认证，还是要进入信用卡认证页面
                            LogUtils.e("信用卡认证状态" + creditCardAuthStatus);
                            BoundCreditCardActivity.startBounCreditCardActivity(data, PayPlanActivity.this, loadid);
                        }else{//用户信用卡认证过了
                            if(bankCardAuthStatus != 2){//判断银行卡认证了没，没有的话还是要输入银行卡认证页面。
                                LogUtils.e("银行卡卡认证状态" + bankCardAuthStatus);
                                BoundBankCardActivity.startBoundBankCardActivity(data, PayPlanActivity.this, loadid);
                            }else{//用户银行卡认证过了，进入还款页面
                                PayInsureActivity.startPayInsureActivity(PayPlanActivity.this, data, loadid);
                            }
                        }
                    }


                } else if (paymentBean.retCode == 1006) {
                    // Login is started for a result so that onActivityResult can repeat this
                    // lookup; any other code is only logged.
                    startActivityForResult(new Intent(PayPlanActivity.this,LoginActivity.class),PAY_PLAN_REQUEST);
                } else {
                    LogUtils.e(paymentBean.retMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToastCenter(PayPlanActivity.this, getResources().getString(R.string.net_error));
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login started by getPaymentInfo re-runs it, so the
        // repay press goes on after logging in.
        if(requestCode == PAY_PLAN_REQUEST && resultCode == RESULT_OK){
            // The login stored a new token; requestNet in onResume sends it too.
            accessToken = (String) SPUtils.get(this, CodeMap.accessToken, "");
            getPaymentInfo(loanId);
        }
    }

    /**
     * pageNum is sent as given, which is an empty value on a normal refresh; isLoadMore and
     * loanStatus are passed on unchanged to processdata.
     */
    public void refreshAndLoadMore(String pageNum, final boolean isLoadMore, final String loanStatus) {
        RequestParams params = new RequestParams(CZApi.PAYPLAN_LIST);
        params.addBodyParameter(CodeMap.accessToken, accessToken);
        params.addBodyParameter(CodeMap.loanId, loanId);

        // The extra status "6" filter is added only when loanStatus is "1".
        if ("1".equals(loanStatus)) {
            params.addBodyParameter("status", "6");
        }

        params.addBodyParameter("pageNum", pageNum);

        x.http().request(HttpMethod.GET, params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e(result);
                processdata(result, isLoadMore, loanStatus);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Maps the check result type to the bottom views: 4 shows an enabled button with no warning, 3
     * hides both, 2 and 5 show a disabled button with the warning, and 1 also hides the history
     * button. Any other value leaves every view as it was.
     */
    private void isVisableBottom(int i) {
        if (i == 4) {
            bt_pay.setEnabled(true);
            bt_pay.setVisibility(View.VISIBLE);
            ll_warning.setVisibility(View.GONE);
        } else if (i == 3) {
            bt_pay.setVisibility(View.GONE);
            ll_warning.setVisibility(View.GONE);
        } else if (i == 2) {
            bt_pay.setEnabled(false);
            bt_pay.setVisibility(View.VISIBLE);
            ll_warning.setVisibility(View.VISIBLE);
        } else if (i == 1) {
            bt_pay.setVisibility(View.GONE);
            ll_warning.setVisibility(View.GONE);
            bt_top_right.setVisibility(View.GONE);
        }else if (i == 5) {
            bt_pay.setEnabled(false);
            bt_pay.setVisibility(View.VISIBLE);
            ll_warning.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检测按钮逻辑
     */
    private void checkPayStatus() {
        // This request sends only loanId, not the token. Only retCode 1 changes the views; bad
        // JSON or a missing field is caught and logged, leaving the views unchanged.
        if ("2".equals(loanStatus)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("loanId", loanId);
        DoHttpsUtils.DoGetHttp(CZApi.REPAYMENT_PAY_CHECK, params, new DoHttpsUtils.MyBackParam() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("还款计划" + result);
                int checkResultType;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("retCode") == 1) {
                        checkResultType = jsonObject.getJSONObject("data").getInt("checkResultType");
                        isVisableBottom(checkResultType);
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

    /**
     * Works like processdata2 for retCode 1006, but a null page counts as empty and each page is
     * sorted by period before merging, so order holds within a page, not across the whole list.
     */
    private void processdata(String result, boolean isLoadMore, String loanStatus) {
        Gson gson = new Gson();
        PayPlanBean mybean = gson.fromJson(result, PayPlanBean.class);
        if(mybean.getRetCode() == 1006){
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
            finish();
        }else{
            List<PayPlanBean.DataBean> data = mybean.getData();
            if (data == null) {// a null page counts as an empty one
                data = new ArrayList<>();
            }
            sort(data);

            // Load-more pages go after the rows already shown, and an empty page shows a toast.
            if (isLoadMore) {//加载更多
                if (data.isEmpty()) {
                    ToastUtils.showToastCenter(this, "没有更多记录");
                }
                listBean.addAll(data);
            } else {
                // With loanStatus "1", each refreshed page goes above the rows already shown
                // instead of replacing them.
                if ("1".equals(loanStatus)) {
                    listBean.addAll(0, data);
                } else {//其他的正常刷新
                    listBean.clear();
                    listBean.addAll(data);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts in place by ascending period; periods 3, 1, 2 become 1, 2, 3.
     */
    public void sort(List<PayPlanBean.DataBean> data) {
        Collections.sort(data, new Comparator<PayPlanBean.DataBean>() {
            @Override
            public int compare(PayPlanBean.DataBean data1, PayPlanBean.DataBean data2) {
                Integer con1 = data1.getPeriod();
                Integer con2 = data2.getPeriod();
                return con1.compareTo(con2);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both the schedule and the bottom controls reload whenever this screen comes back to the
        // front, for example after returning from a payment screen.
        requestNet();
        checkPayStatus();
        // The page start here pairs with the page end in onPause.
        MobclickAgent.onPageStart("page8");
        MobclickAgent.onResume(this);
    }

    public class MyPullListener implements CustomRefreshLayout.OnPullListener {
        public MyPullListener() {
            super();
        }

        @Override
        public void onRefresh(CustomRefreshLayout pullToRefreshLayout) {
            count2++;
            if ("1".equals(loanStatus)) {
                refreshAndLoadMore(count2 + "", false, loanStatus);
            } else {
                // Other statuses restart paging, so the next load-more asks for page 2 again.
                count = 1;
                refreshAndLoadMore("", false, loanStatus);
            }
            // The pull animation is closed right after the request is sent, before any reply
            // arrives.
            pullToRefreshLayout.refreshFinish(3);
            pullToRefreshLayout.refreshFinish(0);
        }

        @Override
        public void onLoadMore(CustomRefreshLayout pullToRefreshLayout) {
            count++;
            // For statuses other than "2" an empty status is passed, so for loanStatus "1"
            // load-more requests go out without the status "6" filter.
            if ("2".equals(loanStatus)) {
                refreshAndLoadMore(count + "", true, loanStatus);
            } else {
                refreshAndLoadMore(count + "", true, "");
            }
            pullToRefreshLayout.loadmoreFinish(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page8");
        MobclickAgent.onPause(this);
    }
}
