/*
 * Shows the signed-in user's vehicle insurance orders in a pull-to-refresh list that loads from
 * the server one page at a time. The first lazy load and a pull down call doRefresh, and a pull up
 * calls doLoad. Each sets mode and posts one request through getOrderCar. The reply handler reads
 * mode to decide whether to replace or append the list, which finish animation to end and whether
 * to advance pageNum. mode also works as a lock: a new request starts only in MODE_NORMAL, and
 * success, error and cancel all set it back. A login-expired reply opens the login screen, and
 * returning with RESULT_OK refreshes the list.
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
import com.rennovia.smallrichman.ui.mine.activity.OrderCarDetailActivity;
import com.rennovia.smallrichman.ui.mine.adapter.OrderCarAdapter;
import com.rennovia.smallrichman.ui.mine.mode.VehicleInsureOrderList;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.utils.UIUtils;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 车险订单列表Fragment
 */
public class OrderCarFragment extends LazyFragment implements AdapterView.OnItemClickListener {
    private static int MODE_REFRESHING = 1;
    private static int MODE_LOADING = 2;
    private static int MODE_NORMAL = 0;
    /**
     * Request state: it stays REFRESHING or LOADING from the moment a request is posted until its
     * callback resets it to MODE_NORMAL.
     */
    private int mode = MODE_NORMAL;
    /**
     * Last page loaded successfully. It changes only on success, so a failed load-more asks for
     * the same page again next time.
     */
    private int pageNum = 1;
    /**
     * Backs item clicks. A refresh fills it with page 1; a load-more appends the new page.
     */
    ArrayList<VehicleInsureOrderList.DataBean> mArrayList = new ArrayList<>();
    private OrderCarAdapter adapter;
    PullableListView mListView;
    CustomRefreshLayout mRefreshLayout;
    /**
     * While false, each successful reply calls showContentView before handling the data.
     */
    boolean isShow = false;
    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_loan, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRefreshLayout = (CustomRefreshLayout) view.findViewById(R.id.order_loan_refresh_layout);
        mListView = (PullableListView) view.findViewById(R.id.order_loan_list);
        adapter = new OrderCarAdapter(getContext(), R.layout.item_order_car_list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        // Both gestures go through doRefresh or doLoad, so the mode check blocks a second request
        // while one is still running.
        mRefreshLayout.setOnPullListener(new CustomRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(CustomRefreshLayout pullToRefreshLayout) {
                doRefresh();
            }

            @Override
            public void onLoadMore(CustomRefreshLayout pullToRefreshLayout) {
                doLoad();
            }
        });
    }

    @Override
    public void lazyLoad() {
        doRefresh();
    }

    private void getOrderCar(int localPageNum) {
        RequestParams requestParams = new RequestParams(CZApi.VEHICLE_INSURE_ORDER_LIST);
        // Sends the saved access token, or an empty string when none is stored, along with the
        // requested page number as text.
        requestParams.addBodyParameter(CodeMap.accessToken, (String) SPUtils.get(UIUtils.getContext(), CodeMap.accessToken, ""));
        requestParams.addBodyParameter("pageNum", String.valueOf(localPageNum));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(result);
                if (!isShow){
                    showContentView();
                }
                // Gson returns null for an empty body, which the next check reports as a data
                // error; retCode is compared as text, so only a code of 1 counts as success.
                VehicleInsureOrderList mVehicleInsureOrderList = new Gson().fromJson(result, VehicleInsureOrderList.class);
                if (mVehicleInsureOrderList==null){
                    ToastUtils.displayTextShort(getContext(),"数据出错");
                    stopRefreshWithFail();
                }else if ("1".equals(mVehicleInsureOrderList.retCode + "")) {
                    // 获取数据成功
                    ArrayList<VehicleInsureOrderList.DataBean> mList = (ArrayList<VehicleInsureOrderList.DataBean>) mVehicleInsureOrderList.data;
                    // Example: with pages 1 and 2 shown, pageNum is 2. A load-more asks for page
                    // 3, and on success pageNum becomes 3 and the new items are appended to
                    // mArrayList and the adapter. A refresh resets pageNum to 1 and replaces both.
                    if (mode == MODE_REFRESHING) {
                        if (mList.size()==0){
                            // An empty first page shows the empty view, but the list and adapter
                            // are still cleared below, so no old orders stay on screen.
                            showEmptyView();
                        }
                        pageNum = 1;
                        mArrayList.clear();
                        mArrayList.addAll(mList);
                        adapter.updateRes(mArrayList);
                        // 0 ends the animation as a success; stopRefreshWithFail passes 1 for a
                        // failure.
                        mRefreshLayout.refreshFinish(0);
                    } else if (mode == MODE_LOADING) {
                        pageNum++;
                        mArrayList.addAll(mList);
                        adapter.addRes(mList);
                        mRefreshLayout.loadmoreFinish(0);
                    }
                } else {
                    // 获取数据失败
                    if (1006 == mVehicleInsureOrderList.retCode) {
                        // Code 1006 opens login with request code 1, which onActivityResult uses
                        // to refresh after a successful login.
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        startActivityForResult(intent, 1);
                    }else {
                        ToastUtils.displayTextShort(getContext(), mVehicleInsureOrderList.retMsg);
                    }
                    stopRefreshWithFail();
                }
                // Reset after every parsed reply, failures included, so the next pull can start a
                // request.
                mode = MODE_NORMAL;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Ends whichever animation is running as failed and rebinds the adapter to the
                // rows already loaded; pageNum is left unchanged.
                stopRefreshWithFail();
                LogUtils.d(ex.getMessage());
                ToastUtils.displayTextShort(getContext(),ex.getMessage());
                adapter.updateRes(mArrayList);
                mode = MODE_NORMAL;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request only releases the mode lock.
                mode = MODE_NORMAL;
            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * 停止刷新,加载更多 包含失败、无数据状态处理
     */
    private void stopRefreshWithFail() {
        // Depends on mode still holding the request state, so callers run it before resetting
        // mode; in MODE_NORMAL it does nothing.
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
        // Ignored while another request is running, so repeated pulls cannot start overlapping
        // requests.
        if (mode == MODE_NORMAL) {
            mode = MODE_REFRESHING;
            getOrderCar(1);
        }
    }

    /**
     * 加载更多
     */
    private void doLoad() {
        if (mode == MODE_NORMAL) {
            mode = MODE_LOADING;
            // Requests the page after the last one loaded; pageNum itself advances only when that
            // page arrives.
            getOrderCar(pageNum+1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Starts the layout's refresh again after login returned RESULT_OK for request code 1.
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mArrayList directly, which matches the rows because the adapter
        // receives the same items in the same order on refresh and on load-more.
        OrderCarDetailActivity.startOrderCarDetailActivity(getContext(),mArrayList.get(position).orderId);
    }
}
