/*
 * Shows a paged, pull-to-refresh list of orders from CZApi.ORDER_LIST with orderStatus 2, in the
 * order the server returns them. onCreateSubSuccessedView wires the list and calls getOrderList.
 * That call's callback sets data, attaches a Myadapter and calls subShow. MyPullListener routes
 * pull-down and pull-up to refreshAndLoadMore, which edits the same list and notifies the same
 * adapter, so a successful first load must come first. pageNum is shared with stopRefreshWithFail.
 * Tapping a row opens MyOrderDetailPageActivity with its orderId.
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
import com.rennovia.smallrichman.ui.mine.activity.MyOrderDetailPageActivity;
import com.rennovia.smallrichman.ui.mine.mode.MyOrderBean;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.SPUtils;

import java.util.HashMap;
import java.util.List;

public class MyHistoryOrderFragment extends BaseLoadFragment implements View.OnClickListener {
    private CustomRefreshLayout ptrl;
    private ListView lv;
    private Myadapter myadapter;
    /**
     * Displayed orders. The field is null until the first successful response, and later loads
     * clear and refill it in place.
     */
    private List<MyOrderBean.DataBean> data;
    /**
     * Holds whatever getOrderList returned at call time, which is data before the response
     * arrives.
     */
    private List<MyOrderBean.DataBean> orderList;

    /**
     * Page to request. Refresh sets it to 1, load-more raises it, and a failed load-more lowers it
     * again.
     */
    private int pageNum =1;



    @Override
    protected void initFragmentData() {

    }

    @Override
    public LoadingPage.ResultState onSubLoad() {

        // check receives null until getOrderList's callback has assigned data.
        return check(data);
    }

    @Override
    public View onCreateSubSuccessedView() {
        View mView = View.inflate(getContext(), R.layout.my_current_order, null);
        ptrl = (CustomRefreshLayout) mView.findViewById(R.id.refresh_view);
        lv = (ListView) ptrl.getPullableView();
        ptrl.setOnPullListener(new MyPullListener());

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter draws rows straight from data, so position gives the tapped order's
                // id.
                String orderId=data.get(position).orderId;
                Intent intent=new Intent(mContext,MyOrderDetailPageActivity.class);
                intent.putExtra("orderId",orderId);
                startActivity(intent);


            }
        });
        orderList=getOrderList();

        return mView;
    }


    /**
     * Sends the request with the stored access token (empty text if none) and the current page.
     * The request is asynchronous, so the returned list is data as it stands when the call is
     * made.
     */
    public List<MyOrderBean.DataBean> getOrderList() {
        //1.请求网络
        HashMap<String, String > params=new HashMap<>();
        String accessToken = (String) SPUtils.get(mContext, CodeMap.accessToken, "");
        params.put(CodeMap.accessToken,accessToken);
        params.put("orderStatus","2");
        params.put("pageNum",""+pageNum);

        HttpUtils.Get(CZApi.ORDER_LIST, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e(result);
                Gson gson=new Gson();
                MyOrderBean myOrderBean=gson.fromJson(result,MyOrderBean.class);
                int retCode=myOrderBean.retCode;
                if (retCode==1){
                    // No sorting is done here, so rows keep the server's order.
                    data=myOrderBean.data;
                    myadapter=new Myadapter();
                    lv.setAdapter(myadapter);
                    subShow();
                } else if (retCode==1006){
                    // Code 1006 opens the login screen; the host stays open.
                    startActivity(new Intent(mContext,LoginActivity.class));
                }


            }
        });
        return data;

    }

    private void refreshAndLoadMore(final boolean isRefresh) {
        //1.请求网络
        HashMap<String, String > params=new HashMap<>();
        String accessToken = (String) SPUtils.get(mContext, CodeMap.accessToken, "");
        params.put(CodeMap.accessToken,accessToken);
        params.put("orderStatus","2");
        // Example: with page 1 shown, load-more asks for 2; a refresh always asks for 1 again.
        if(isRefresh){
            pageNum=1;
        }else {
            pageNum++;
        }
        params.put("pageNum",""+pageNum);
        LogUtils.e("pageNum"+pageNum);
        HttpUtils.Get(CZApi.ORDER_LIST, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e(result);
                Gson gson=new Gson();
                MyOrderBean myOrderBean=gson.fromJson(result,MyOrderBean.class);
                int retCode=myOrderBean.retCode;
                if (retCode==1){
                    List<MyOrderBean.DataBean> refreshdata=myOrderBean.data;
                    if(isRefresh) {
                        // Emptying the existing list, not replacing it, keeps the attached adapter
                        // reading it.
                        data.clear();
                    }
                    // New rows are appended after the current ones in the order received.
                    data.addAll(refreshdata);
                    myadapter.notifyDataSetChanged();
                    // retCode 1 ends the pull or load-more state as a success.
                    if(isRefresh) {
                        LogUtils.e("刷新成功");
                        ptrl.refreshFinish(0);
                    }else {
                        LogUtils.e("加载成功");
                        ptrl.loadmoreFinish(0);
                    }

                } else if (retCode==1006){
                    startActivity(new Intent(mContext,LoginActivity.class));
                }
                // Any code but 1, 1006 included, ends the pull as failed.
                if (retCode != 1) {
                    stopRefreshWithFail(isRefresh);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A request error is handled like a bad code.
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


    @Override
    public void onClick(View v) {
        v.getId();

    }
    /**
     * Pull-down refreshes page 1; pull-up requests the next page.
     */
    public class MyPullListener implements CustomRefreshLayout.OnPullListener {
        @Override
        public void onRefresh(CustomRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            refreshAndLoadMore(true);

        }

        @Override
        public void onLoadMore(CustomRefreshLayout pullToRefreshLayout) {
            // 加载更多操作
            refreshAndLoadMore(false);


        }
    }
    class Myadapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Reads the field each time, so rows added in place appear after notifyDataSetChanged.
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
            View view;
            // Reuses a recycled row when one is given; otherwise it inflates layout_order_item.
            if(convertView==null){
                view=LayoutInflater.from(mContext).inflate(R.layout.layout_order_item,parent,false);
            }else {

                view=convertView;
            }

            TextView name = (TextView)view.findViewById(R.id.tv_order_item_name1);
            TextView money = (TextView)view.findViewById(R.id.tv_order_item_money1);
            TextView status = (TextView)view.findViewById(R.id.tv_order_item_status1);
            MyOrderBean.DataBean dataBean=data.get(position);
            String userName = dataBean.userName;
            String orderStatusText=dataBean.orderStatusText;
            // Only the loan amount goes through NumberUtils.numGeshi; the status text is shown as
            // received.
            double loanAmount=dataBean.loanAmount;
            String amount=NumberUtils.numGeshi(loanAmount);

            name.setText(userName);
            money.setText(amount);
            status.setText(orderStatusText);
            return view;
        }
    }
}
