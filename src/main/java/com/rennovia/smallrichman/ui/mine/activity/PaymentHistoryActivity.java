/*
 * Lists the payment records of one loan page by page, with pull-down refresh and pull-up loading,
 * and opens a record's detail when tapped. doRefresh and doLoad set mode and call
 * getPaymentHistory. The reply handler reads mode to decide whether to replace or append records
 * in mArrayList, passes the list to the adapter, closes the matching pull animation and then sets
 * mode back to MODE_NORMAL. Pulls are ignored while mode is not MODE_NORMAL, so a pull cannot
 * start a second request while one is pending. A wait view covers the content until the first
 * reply or error, and again while reloading after login.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableListView;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.adapter.PaymentHistoryAdapter;
import com.rennovia.smallrichman.ui.mine.mode.PaymentBean;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PaymentHistoryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,PullToRefreshLayout.OnPullListener {

    private static int MODE_REFRESHING = 1;
    private static int MODE_LOADING = 2;
    private static int MODE_NORMAL = 0;
    /**
     * Mode is the only guard against overlapping requests, and it also tells the shared reply
     * handler which gesture it is answering.
     */
    private int mode = MODE_NORMAL;
    /**
     * onItemClick indexes this list by position, so it must stay in the same order as the rows the
     * adapter shows.
     */
    ArrayList<PaymentBean.DataBean> mArrayList = new ArrayList<>();
    private PaymentHistoryAdapter adapter;
    /**
     * The last page loaded successfully. doLoad asks for pageNum + 1 and only success increments
     * it; for example, after a refresh it is 1, a load asks for page 2, and a failure leaves it at
     * 1 so the retry asks for page 2 again.
     */
    private int pageNum = 1;
    PullToRefreshLayout mRefreshLayout;
    PullableListView mListView;
    View waitView;
    LinearLayout contentView;
    AnimationDrawable waitDrawable;
    private RelativeLayout emptyView;
    org.xutils.common.Callback.Cancelable mCancelable;

    private String loadId;

    public static void startPaymentHistory(Activity activity, String loadId) {
        Intent intent = new Intent(activity, PaymentHistoryActivity.class);
        intent.putExtra("loadId", loadId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        BaseTopInit.initTop(this, true, "还款记录");
        initView();
    }

    /**
     * Wires the list, adapter and pull listener, then starts the first load behind the wait view.
     */
    private void initView() {
        loadId = getIntent().getStringExtra("loadId");
        mListView = ((PullableListView) findViewById(R.id.fragment_main_load));
        adapter = new PaymentHistoryAdapter(this, R.layout.payment_history_item);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);


        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.main_loan_pull_layout);
        mRefreshLayout.setOnPullListener(this);
        emptyView = (RelativeLayout) findViewById(R.id.main_loan_empty_layout);
        contentView = (LinearLayout) findViewById(R.id.main_loan_content);
        waitView = findViewById(R.id.main_loan_load_layout);

        waitDrawable = (AnimationDrawable) ((ImageView) waitView
                .findViewById(R.id.loading_image)).getDrawable();
        showWait();
        doRefresh();
    }

    /**
     * Sorts newest first by comparing createTime as strings in descending order, so "200" comes
     * before "100". It runs on the whole list after every page, so loaded pages are reordered
     * together.
     */
    public void sort(List<PaymentBean.DataBean> data) {
        Collections.sort(data, new Comparator<PaymentBean.DataBean>() {
            @Override
            public int compare(PaymentBean.DataBean data1, PaymentBean.DataBean data2) {
                String con1 = data1.createTime + "";
                String con2 = data2.createTime + "";
                return con2.compareTo(con1);
            }
        });
    }

    private void getPaymentHistory(final int mPageNum) {

        //http的请求
        RequestParams params = new RequestParams(CZApi.PAY_ORDER_LIST);
        // The token is read from storage on every call, so the reload after login sends the stored
        // token.
        params.addBodyParameter(CodeMap.accessToken, (String) SPUtils.get(UIUtils.getContext(), CodeMap.accessToken, ""));
        params.addQueryStringParameter("pageNum", mPageNum + "");
        LogUtils.e(loadId);
        params.addBodyParameter("loanId", loadId);
        mCancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any reply while the wait view shows (the first load, or the reload after login)
                // swaps it out; so does an error, so that the list can be pulled again.
                if (waitView.getVisibility() == View.VISIBLE) {//只在获取第一页数据时，状态为正常变为内容显示
                    showContent();
                }
                LogUtils.e("还款记录" + result);
                PaymentBean mPaymentBean = new Gson().fromJson(result, PaymentBean.class);
                // A reply that parses to null shows a parse-error toast and closes the pull
                // animation as failed.
                if (mPaymentBean == null) {
                    ToastUtils.displayTextShort(PaymentHistoryActivity.this, "数据解析错误");
                    stopRefreshWithFail();
                } else {
                    // A retCode other than 1 shows retMsg and counts as a failure; 1006 also opens
                    // login with request code 1, which onActivityResult checks.
                    if (mPaymentBean.retCode != 1) {
                        ToastUtils.displayTextShort(PaymentHistoryActivity.this, mPaymentBean.retMsg);
                        if (mPaymentBean.retCode == 1006) {
                            startActivityForResult(new Intent(PaymentHistoryActivity.this, LoginActivity.class), 1);
                        }

                        stopRefreshWithFail();
                    } else {
                        List<PaymentBean.DataBean> mList = mPaymentBean.data;
                        // A refresh toggles the empty view on a null or empty page, resets paging
                        // to 1 and replaces the list.
                        if (mode == MODE_REFRESHING) {
                            if (mList == null || mList.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            pageNum = 1;
                            mArrayList.clear();
                            if (mList != null) {
                                mArrayList.addAll(mList);
                            }
                            sort(mArrayList);
                            mRefreshLayout.refreshFinish(0);
                        } else if (mode == MODE_LOADING) {
                            // A successful load counts its page even when it is empty.
                            pageNum++;
                            if (mList != null) {
                                mArrayList.addAll(mList);
                            }
                            sort(mArrayList);
                            mRefreshLayout.loadmoreFinish(0);
                        }
                        // The adapter gets the list after either branch, always in sorted order.
                        adapter.updateRes(mArrayList);
                    }
                }
                // Reset so that the next pull is accepted.
                mode = MODE_NORMAL;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.displayTextShort(PaymentHistoryActivity.this, ex.getMessage());
                if (waitView.getVisibility() == View.VISIBLE) {
                    showContent();
                }
                // Clears the wait view and closes the animation as failed, so the list can be
                // pulled again.
                stopRefreshWithFail();
                mode = MODE_NORMAL;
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
     * Result code 1 closes whichever pull animation is running; nothing happens in MODE_NORMAL.
     */
    private void stopRefreshWithFail() {
        if (mode == MODE_REFRESHING) {
            mRefreshLayout.refreshFinish(1);
        } else if (mode == MODE_LOADING) {
            mRefreshLayout.loadmoreFinish(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login the wait view returns and page 1 is reloaded.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            showWait();
            doRefresh();
        }
    }

    private void doRefresh() {
        // The mode must be set before the request, because the reply handler reads it.
        mode = MODE_REFRESHING;
        getPaymentHistory(1);
    }

    private void doLoad() {
        mode = MODE_LOADING;
        getPaymentHistory(pageNum + 1);
    }

    private void showContent() {
        contentView.setVisibility(View.VISIBLE);
        waitView.setVisibility(View.GONE);
        if (waitDrawable != null) {
            waitDrawable.stop();
        }
    }

    private void showWait() {
        contentView.setVisibility(View.GONE);
        waitView.setVisibility(View.VISIBLE);
        if (waitDrawable != null) {
            waitDrawable.start();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps directly into mArrayList, which matches the adapter's order.
        PaymentBean.DataBean dataBean = mArrayList.get(position);
        PaymentHistoryDetailActivity.startPaymentHistoryDetail(this, dataBean.orderId);
    }

    /**
     * 页面统计的方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The page start here pairs with the page end in onPause.
        MobclickAgent.onPageStart("page30");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page30");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pulls made while a request is pending are ignored.
        if (mode == MODE_NORMAL) {
            doRefresh();
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (mode == MODE_NORMAL) {
            doLoad();
        }
    }
}
