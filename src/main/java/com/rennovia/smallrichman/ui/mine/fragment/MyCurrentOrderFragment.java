/*
 * Shows the user's current orders (orderStatus 1) inside a BaseLoadFragment loading page, with
 * pull-to-refresh and load-more. Building the success view wires up the pull listener and item
 * clicks, and then getOrderList asks CZApi.ORDER_LIST for the first page; its callback stores the
 * rows in data, attaches Myadapter and calls subShow. Later pulls go through refreshAndLoadMore,
 * which moves pageNum and edits the same data list in place before notifying the adapter. A
 * retCode of 1006 from either request opens LoginActivity and finishes the hosting
 * MyOrderActivity.
 */
package com.rennovia.smallrichman.ui.mine.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.CustomRefreshLayout;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.LoadingPage;
import com.rennovia.smallrichman.base.fragment.BaseLoadFragment;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyOrderActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyOrderDetailPageActivity;
import com.rennovia.smallrichman.ui.mine.mode.MyOrderBean;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.SPUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 当前订单列表（orderStatus = 1），支持下拉刷新和上拉加载
 */
public class MyCurrentOrderFragment extends BaseLoadFragment implements View.OnClickListener {


    private CustomRefreshLayout ptrl;
    private ListView lv;
    private MyOrderActivity mActivity;
    /**
     * This list is shared by the item click handler, Myadapter and both request callbacks, and it
     * stays null until the first successful answer.
     */
    private List<MyOrderBean.DataBean> data;

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void initFragmentData() {
        // The host must be a MyOrderActivity, because the cast is made here and mActivity is later
        // finished on a 1006 answer.
        mActivity = (MyOrderActivity) mContext;
    }

    @Override
    public LoadingPage.ResultState onSubLoad() {
        return check(data);
    }

    @Override
    public View onCreateSubSuccessedView() {
        View mView = View.inflate(getContext(), R.layout.my_current_order, null);

        ptrl = (CustomRefreshLayout) mView.findViewById(R.id.refresh_view);
        // The ListView is the refresh layout's pullable child, so it is taken from ptrl rather
        // than looked up by id.
        lv = (ListView) ptrl.getPullableView();
        ptrl.setOnPullListener(new MyPullListener());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes data directly, so it must match the adapter's rows;
                // the order id is passed on as the "orderId" extra.
                String orderId = data.get(position).orderId;
                Intent intent = new Intent(mContext, MyOrderDetailPageActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            }
        });
        orderList = getOrderList();
        return mView;
    }

    private List<MyOrderBean.DataBean> orderList;

    /**
     * The request is asynchronous: the method returns whatever data holds when it is called, and
     * the fetched rows appear only later, when onSuccess assigns data and builds the adapter.
     */
    public List<MyOrderBean.DataBean> getOrderList() {
        HashMap<String, String> params = new HashMap<>();
        // The query is made of the access token saved in SPUtils (an empty string if there is
        // none), orderStatus 1 and the current pageNum.
        String accessToken = (String) SPUtils.get(mContext, CodeMap.accessToken, "");
        params.put(CodeMap.accessToken, accessToken);
        params.put("orderStatus", "1");
        params.put("pageNum", pageNum + "");
        HttpUtils.Get(CZApi.ORDER_LIST, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e(result);
                Gson gson = new Gson();
                MyOrderBean myOrderBean = gson.fromJson(result, MyOrderBean.class);
                int retCode = myOrderBean.retCode;
                if (retCode == 1) {
                    data = myOrderBean.data;
                    // The adapter is created only after data has been assigned, so
                    // Myadapter.getCount can read data.size().
                    myadapter = new Myadapter();
                    lv.setAdapter(myadapter);
                    subShow();
                } else if (retCode == 1006) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                    mActivity.finish();
                }
            }
        });

        return data;
    }

    private Myadapter myadapter;
    /**
     * One-based page counter shared by the first load and refreshAndLoadMore; a refresh resets it
     * to 1 and a load-more advances it.
     */
    private int pageNum = 1;

    /**
     * Reads rows straight from the fragment's data field, so in-place changes followed by
     * notifyDataSetChanged are enough to update the list.
     */
    class Myadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when no recycled view is given; the three texts are
                // set every time, so recycled rows show the current order.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_order_item, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.tv_order_item_name1);
            TextView money = (TextView) convertView.findViewById(R.id.tv_order_item_money1);
            TextView status = (TextView) convertView.findViewById(R.id.tv_order_item_status1);
            MyOrderBean.DataBean dataBean = data.get(position);
            String userName = dataBean.userName;
            String orderStatusText = dataBean.orderStatusText;
            double loanAmount = dataBean.loanAmount;
            String amount = NumberUtils.numGeshi(loanAmount);
            name.setText(userName);
            money.setText(amount);
            status.setText(orderStatusText);
            return convertView;
        }


    }

    public class MyPullListener implements CustomRefreshLayout.OnPullListener {
        @Override
        public void onRefresh(CustomRefreshLayout pullToRefreshLayout) {
            refreshAndLoadMore(true);
        }


        @Override
        public void onLoadMore(CustomRefreshLayout pullToRefreshLayout) {
            refreshAndLoadMore(false);
        }
    }

    private void refreshAndLoadMore(final boolean isRefresh) {

        HashMap<String, String> params = new HashMap<>();
        String accessToken = (String) SPUtils.get(mContext, CodeMap.accessToken, "");
        params.put(CodeMap.accessToken, accessToken);
        params.put("orderStatus", "1");
        // The page number is moved before the request is sent: at page 2 a load-more asks for page
        // 3, while a refresh always asks for page 1.
        if (isRefresh) {
            pageNum = 1;
        } else {
            ++pageNum;
        }
        params.put("pageNum", pageNum + "");
        LogUtils.e(pageNum + "pageNum ");
        HttpUtils.Get(CZApi.ORDER_LIST, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e(result);
                Gson gson = new Gson();
                MyOrderBean myOrderBean = gson.fromJson(result, MyOrderBean.class);
                int retCode = myOrderBean.retCode;
                if (retCode == 1) {
                    List<MyOrderBean.DataBean> refreshdata = myOrderBean.data;
                    // A refresh replaces the rows by clearing and refilling the same list the
                    // adapter reads; a load-more appends the new page after the existing rows.
                    if (isRefresh) {
                        data.clear();
                    }
                    data.addAll(refreshdata);
                    myadapter.notifyDataSetChanged();
                    if (isRefresh) {
                        LogUtils.e("刷新成功");
                        ptrl.refreshFinish(0);
                    } else {
                        LogUtils.e("加载成功");
                        ptrl.loadmoreFinish(0);
                    }
                } else if (retCode == 1006) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                    mActivity.finish();
                }
                // Any code other than 1, including 1006, also ends the pull as failed through
                // stopRefreshWithFail.
                if (retCode != 1) {
                    stopRefreshWithFail(isRefresh);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopRefreshWithFail(isRefresh);
            }
        });
    }

    /**
     * Ends a refresh or load-more that got no rows (a code other than 1, or no answer) as failed.
     * A failed load-more gives its page number back, so the next one asks for the same page.
     */
    private void stopRefreshWithFail(boolean isRefresh) {
        if (isRefresh) {
            ptrl.refreshFinish(1);
        } else {
            pageNum--;
            ptrl.loadmoreFinish(1);
        }
    }
}
