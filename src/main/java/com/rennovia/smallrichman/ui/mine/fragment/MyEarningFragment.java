/*
 * Shows a paged, pull-to-refresh list of commission records from CZApi.COMMISS_LIST with
 * orderCommissStatus 1, sorted newest trade time first. onCreateSubSuccessedView wires the list
 * and starts getOrderList. The callback of getOrderList sets data, sorts it, attaches a Myadapter
 * and calls subShow. Pull-down and pull-up go through MyPullListener to refreshAndLoadMore, which
 * changes the same list and notifies the same adapter, so both depend on a successful first load.
 * pageNum is shared by the loaders and stopRefreshWithFail. A tapped row opens
 * MyEarnDetailActivity with its orderId.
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
import com.rennovia.smallrichman.ui.mine.activity.MyEarnDetailActivity;
import com.rennovia.smallrichman.ui.mine.mode.MyOrderCommitBean;
import com.rennovia.smallrichman.utils.DateUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.SPUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MyEarningFragment extends BaseLoadFragment implements View.OnClickListener {
    /**
     * Displayed rows. The field is null until the first successful response and is later cleared
     * and refilled in place.
     */
    private List<MyOrderCommitBean.DataBean> data;
    /**
     * Next page number. Refresh resets it to 1, load-more adds one, and a failed load-more takes
     * that one back.
     */
    private int pageNum=1;
    private CustomRefreshLayout ptrl;
    private ListView lv;
    private Myadapter myadapter;


    @Override
    protected void initFragmentData() {

    }

    @Override
    public LoadingPage.ResultState onSubLoad() {
        // data is set only by getOrderList's success callback, so check sees null before that
        // response.
        return check(data);
    }

    @Override
    public View onCreateSubSuccessedView() {
        View mView = View.inflate(getContext(), R.layout.my_current_order, null);
        ptrl = (CustomRefreshLayout) mView.findViewById(R.id.refresh_view);
        // The pullable child of the refresh layout is the list itself, so its pulls reach
        // MyPullListener.
        lv = (ListView) ptrl.getPullableView();
        ptrl.setOnPullListener(new MyPullListener());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows and data share the same sorted order, so position picks the row the user
                // tapped.
                String orderId=data.get(position).orderId;
                Intent intent=new Intent(mContext,MyEarnDetailActivity.class);
                intent.putExtra("orderId",orderId);
                startActivity(intent);


            }
        });
        getOrderList();
        return mView;
    }

    /**
     * Asks for the current page with the stored access token (empty text if none). The call
     * returns at once with data as it is then; the response arrives later in onSuccess.
     */
    public List<MyOrderCommitBean.DataBean> getOrderList() {
        HashMap<String, String > params=new HashMap<>();
        String accessToken = (String) SPUtils.get(mContext, CodeMap.accessToken, "");
        params.put(CodeMap.accessToken,accessToken);
        // Status 1 picks this tab's records; MyEarnedFragment uses 2 on the same endpoint.
        params.put("orderCommissStatus","1");
        params.put("pageNum",""+pageNum);

        HttpUtils.Get(CZApi.COMMISS_LIST, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e(result);
                Gson gson=new Gson();
                MyOrderCommitBean myOrderCommitBean=gson.fromJson(result,MyOrderCommitBean.class);
                int retCode=myOrderCommitBean.retCode;
                if (retCode==1){
                    // The first success assigns the list and a new adapter; later loads only
                    // modify them.
                    data=myOrderCommitBean.data;
                    sort(data);
                    myadapter=new Myadapter();
                    lv.setAdapter(myadapter);
                    subShow();
                } else  if (retCode==1006){
                    // Code 1006 opens the login screen without closing the host.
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
        params.put("orderCommissStatus","1");
        // Example: pages 1 and 2 are shown, a load-more asks for 3, and a refresh goes back to 1.
        if(isRefresh){
            pageNum=1;
        }else {
            pageNum++;
        }
        params.put("pageNum",""+pageNum);
        HttpUtils.Get(CZApi.COMMISS_LIST, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e(result);
                Gson gson=new Gson();
                MyOrderCommitBean myOrderCommitBean=gson.fromJson(result,MyOrderCommitBean.class);
                int retCode=myOrderCommitBean.retCode;
                if (retCode==1){
                    List<MyOrderCommitBean.DataBean> refreshdata=myOrderCommitBean.data;
                    if(isRefresh) {
                        // The list object is kept and only emptied, so the adapter already
                        // attached still reads it.
                        data.clear();
                    }
                    data.addAll(refreshdata);
                    // Sorting after the append keeps old and new rows together in newest-first
                    // order.
                    sort(data);
                    myadapter.notifyDataSetChanged();
                    // retCode 1 ends the refresh or load-more state as a success.
                    if(isRefresh) {
                        LogUtils.e("刷新成功");
                        ptrl.refreshFinish(0);
                    }else {
                        LogUtils.e("加载成功");
                        ptrl.loadmoreFinish(0);
                    }
                } else  if (retCode==1006){
                    startActivity(new Intent(mContext,LoginActivity.class));
                }
                // Codes other than 1, 1006 included, finish the pull as failed.
                if (retCode != 1) {
                    stopRefreshWithFail(isRefresh);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or callback errors end the pull as failed as well.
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
    //按照日期排序
    public void sort(List<MyOrderCommitBean.DataBean>data){
        // Newest first: tradeTime values are compared as decimal text, bean2 against bean1.
        // Example: with 2000 and 1000, "2000".compareTo("1000") is positive, so the 1000 row goes
        // after the 2000 row.
        Collections.sort(data, new Comparator<MyOrderCommitBean.DataBean>() {
            @Override
            public int compare(MyOrderCommitBean.DataBean bean1, MyOrderCommitBean.DataBean bean2) {
                String time1=""+bean1.tradeTime;
                String time2=""+bean2.tradeTime;
                return  time2.compareTo(time1);

            }

        });

    }

    @Override
    public void onClick(View v) {

        v.getId();

    }
    /**
     * Pull-down refreshes from page 1; pull-up loads the following page.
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
            // Reads the field each time, so in-place additions show after notifyDataSetChanged.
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
            // A recycled row view is reused; a new one is inflated only when none is given.
            if(convertView==null){
                view=LayoutInflater.from(mContext).inflate(R.layout.layout_earn_item,parent,false);
            }else {

                view=convertView;
            }
            TextView name = (TextView)view.findViewById(R.id.tv_earn_item_id1);
            TextView money = (TextView)view.findViewById(R.id.tv_earn_item_loan_money1);
            TextView earnmoney = (TextView)view.findViewById(R.id.tv_earn_item_earn_money1);
            TextView time = (TextView)view.findViewById(R.id.tv_earn_item_time1);
            MyOrderCommitBean.DataBean dataBean=data.get(position);
            String userName = dataBean.userName;
            // Amounts are formatted by NumberUtils.numGeshi and the trade time, as decimal text,
            // by DateUtils.dateFormat2.
            String loanAmount=NumberUtils.numGeshi(dataBean.loanAmount);
            String commissAmount=NumberUtils.numGeshi(dataBean.commissAmount);
            long tradeTime=dataBean.tradeTime;
            String tradetime=DateUtils.dateFormat2(tradeTime+"");

            name.setText(userName);
            money.setText(loanAmount);
            earnmoney.setText(commissAmount);
            time.setText(tradetime);
            return view;
        }
    }
}
