/*
 * Lists the user's loan product orders with pull-to-refresh and paged loading. The fragment is its
 * own pull listener: onRefresh and onLoadMore route to doRefresh and doLoad. These set mode and
 * post one request through getOrderLoan, whose reply handler uses mode to replace or append the
 * list, close the matching animation and advance pageNum. mode also guards against overlapping
 * requests and returns to MODE_NORMAL on success, error and cancel. When the server answers 1006,
 * the login screen opens and the hosting activity closes.
 */
package com.rennovia.smallrichman.ui.mine.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.CustomRefreshLayout;
import com.jingchen.pulltorefresh.PullableListView;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.fragment.LazyFragment;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.activity.OrderLoanDetailActivity;
import com.rennovia.smallrichman.ui.mine.adapter.OrderLoanAdapter;
import com.rennovia.smallrichman.ui.mine.mode.LoanProductOrderList;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.utils.UIUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 信贷产品列表
 */
public class OrderLoanFragment extends LazyFragment implements AdapterView.OnItemClickListener, CustomRefreshLayout.OnPullListener {
    private static int MODE_REFRESHING = 1;
    private static int MODE_LOADING = 2;
    private static int MODE_NORMAL = 0;
    /**
     * Holds REFRESHING or LOADING while a request is in flight; any other value means a new pull
     * may start one.
     */
    private int mode = MODE_NORMAL;
    /**
     * Highest page loaded so far. doLoad asks for pageNum + 1, and the count moves only when that
     * page succeeds.
     */
    private int pageNum = 1;
    /**
     * Backs item clicks. A refresh fills it with page 1; a load-more appends the new page.
     */
    private ArrayList<LoanProductOrderList.DataBean> mArrayList = new ArrayList<>();
    private OrderLoanAdapter adapter;
    private PullableListView mListView;
    /**
     * Pattern ".00" always gives two decimals and no forced leading zero, e.g. 0.5 becomes ".50"
     * and 12 becomes "12.00".
     */
    private DecimalFormat decimalFormat;

    private CustomRefreshLayout mRefreshLayout;
    boolean isShow = false;
    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_loan, container, false);
        decimalFormat = new DecimalFormat(".00");
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRefreshLayout = (CustomRefreshLayout) view.findViewById(R.id.order_loan_refresh_layout);
        mListView = (PullableListView) view.findViewById(R.id.order_loan_list);
        adapter = new OrderLoanAdapter(getContext(), R.layout.item_order_loan_list);
        mListView.setAdapter(adapter);
        // The fragment itself receives the pull-down and pull-up callbacks.
        mRefreshLayout.setOnPullListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void lazyLoad() {
        // The first visible load runs as a refresh of page 1.
        doRefresh();
    }

    private void getOrderLoan(int localPageNum) {
        RequestParams requestParams = new RequestParams(CZApi.LOAN_PRODUCT_ORDER_LIST);
        // The stored access token, or an empty string if none is saved, identifies the user; the
        // page number goes as text.
        requestParams.addBodyParameter(CodeMap.accessToken, (String) SPUtils.get(UIUtils.getContext(), CodeMap.accessToken, ""));
        requestParams.addBodyParameter("pageNum", String.valueOf(localPageNum));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isShow){
                    showContentView();
                }
                LogUtils.e(result);
                // A null result from Gson, as for an empty body, is shown as a data error; success
                // is a retCode whose text is "1".
                LoanProductOrderList mLoanProductOrderList = new Gson().fromJson(result, LoanProductOrderList.class);
                if (mLoanProductOrderList == null) {
                    ToastUtils.displayTextShort(getContext(), "数据出错");
                    stopRefreshWithFail();
                } else if ("1".equals(mLoanProductOrderList.retCode + "")) {
                    // 获取数据成功
                    ArrayList<LoanProductOrderList.DataBean> mList = (ArrayList<LoanProductOrderList.DataBean>) mLoanProductOrderList.data;
                    // A refresh resets pageNum to 1 and replaces the list, while a load-more
                    // appends. Example: pageNum 2, load-more asks for page 3, and on success
                    // pageNum becomes 3.
                    if (mode == MODE_REFRESHING) {
                        // The empty view is shown for an empty first page, yet the list is still
                        // cleared and rebound below.
                        if (mList.size() == 0) {
                            showEmptyView();
                        }
                        pageNum = 1;
                        mArrayList.clear();
                        mArrayList.addAll(mList);
                        adapter.updateRes(mArrayList);
                        mRefreshLayout.refreshFinish(0);
                    } else if (mode == MODE_LOADING) {
                        pageNum++;
                        mArrayList.addAll(mList);
                        adapter.addRes(mList);
                        mRefreshLayout.loadmoreFinish(0);
                    }
                } else {
                    // 获取数据失败
                    if (1006 == mLoanProductOrderList.retCode) {
                        // Code 1006 launches login with request code 1, the code onActivityResult
                        // checks before refreshing.
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        startActivityForResult(intent, 1);
                        // Also closes the hosting activity, so leaving the login screen does not
                        // come back to this list.
                        getActivity().finish();
                    } else {
                        ToastUtils.displayTextShort(getContext(), mLoanProductOrderList.retMsg);
                    }
                    stopRefreshWithFail();
                }
                // Reset after every parsed reply so the next pull is accepted.
                mode = MODE_NORMAL;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopRefreshWithFail();
                // Only errors whose message contains "NetWork" raise a check-your-network toast;
                // the null check keeps contains from running on a missing message.
                if (ex.getMessage() != null && ex.getMessage().contains("NetWork")) {
                    ToastUtils.displayTextShort(getContext(), "请检查网络");
                }
                mode = MODE_NORMAL;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request only releases the lock.
                mode = MODE_NORMAL;
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // After a successful login returns for request code 1, the layout starts a new
            // refresh.
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position maps straight into mArrayList because the adapter gets the same items in the
        // same order.
        OrderLoanDetailActivity.startOrderLoanDetailActivity(getContext(), mArrayList.get(position).orderId);
    }

    @Override
    public void onRefresh(CustomRefreshLayout pullToRefreshLayout) {
        doRefresh();
    }

    @Override
    public void onLoadMore(CustomRefreshLayout pullToRefreshLayout) {
        doLoad();
    }

    /**
     * 停止刷新,加载更多 包含失败、无数据状态处理
     */
    private void stopRefreshWithFail() {
        // Has to run before mode is reset, since it picks the animation from mode; in MODE_NORMAL
        // it does nothing.
        if (mode == MODE_REFRESHING) {
            mRefreshLayout.refreshFinish(1);
        } else if (mode == MODE_LOADING) {
            mRefreshLayout.loadmoreFinish(1);
        }
    }

    /**
     * 刷新
     */
    private void doRefresh() {
        // Skipped while a request is running, so overlapping pulls cannot start a second request.
        if (mode == MODE_NORMAL) {
            mode = MODE_REFRESHING;
            getOrderLoan(1);
        }
    }

    /**
     * 加载更多
     */
    private void doLoad() {
        if (mode == MODE_NORMAL) {
            mode = MODE_LOADING;
            // Asks for the next page without changing pageNum; that happens only in the success
            // branch.
            getOrderLoan(pageNum + 1);
        }
    }
}
