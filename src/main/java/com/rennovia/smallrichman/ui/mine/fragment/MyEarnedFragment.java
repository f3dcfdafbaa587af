/*
 * Shows a paged, pull-to-refresh list of commission records from CZApi.COMMISS_LIST with
 * orderCommissStatus 2, sorted newest trade time first. onCreateSubSuccessedView builds the list
 * and calls getOrderList. Its callback fills data, sorts it, attaches a Myadapter and calls
 * subShow. Later pulls go through MyPullListener to refreshAndLoadMore, which reuses that same
 * list and adapter, so the first load must have succeeded before a refresh or load-more can work.
 * pageNum is shared by both loaders and by stopRefreshWithFail. Tapping a row opens
 * MyEarnDetailActivity with that row's orderId.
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
import com.rennovia.smallrichman.ui.mine.activity.MyEarnMenuActivity;
import com.rennovia.smallrichman.ui.mine.mode.MyOrderCommitBean;
import com.rennovia.smallrichman.utils.DateUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.SPUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MyEarnedFragment extends BaseLoadFragment implements View.OnClickListener {
    /**
     * Rows in display order. The field stays null until getOrderList succeeds, and later loads
     * change this same list in place so the adapter keeps reading it.
     */
    private List<MyOrderCommitBean.DataBean> data;
    private CustomRefreshLayout ptrl;
    /**
     * Host activity, set in initFragmentData. Here it is used only to close the host when the
     * first load returns code 1006.
     */
    private MyEarnMenuActivity mActivity;
    private ListView lv;
    private Myadapter myadapter;
    /**
     * Page to request. It starts at 1, is reset to 1 by a refresh, is raised by a load-more and is
     * lowered again when that load-more fails.
     */
    private int pageNum =1;


    @Override
    protected void initFragmentData() {
        // The cast requires the fragment to be hosted by MyEarnMenuActivity; any other host throws
        // ClassCastException here.
        mActivity = (MyEarnMenuActivity) this.mContext;

    }

    @Override
    public LoadingPage.ResultState onSubLoad() {
        // data is only assigned in getOrderList's success callback, so check receives null until
        // that first response has arrived.
        return check(data);
    }

    @Override
    public View onCreateSubSuccessedView() {
        View mView = View.inflate(getContext(), R.layout.my_current_order, null);
        ptrl = (CustomRefreshLayout) mView.findViewById(R.id.refresh_view);
        // The list is the refresh layout's own pullable child, so pulls on it reach
        // MyPullListener.
        lv = (ListView) ptrl.getPullableView();
        ptrl.setOnPullListener(new MyPullListener());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data directly, and the rows are drawn from that same sorted
                // list, so the tapped row and the orderId sent always match.
                String orderId = data.get(position).orderId;
                Intent intent = new Intent(mContext, MyEarnDetailActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);

            }
        });
        getOrderList();
        return mView;
    }

    /**
     * Sends the first-page request with the stored access token (empty text if none is saved). The
     * request is asynchronous, so the value returned is data as it stands at call time, not the
     * response.
     */
    public List<MyOrderCommitBean.DataBean> getOrderList() {
        HashMap<String, String> params = new HashMap<>();
        String accessToken = (String) SPUtils.get(mContext, CodeMap.accessToken, "");
        params.put(CodeMap.accessToken, accessToken);
        // Status 2 selects this tab's records; MyEarningFragment asks the same endpoint with 1.
        params.put("orderCommissStatus", "2");
        params.put("pageNum",""+pageNum);

        HttpUtils.Get(CZApi.COMMISS_LIST, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e(result);
                Gson gson = new Gson();
                MyOrderCommitBean myOrderCommitBean = gson.fromJson(result, MyOrderCommitBean.class);
                int retCode = myOrderCommitBean.retCode;
                if (retCode == 1) {
                    // The first success replaces the list and builds a new adapter; refreshes
                    // afterwards reuse both.
                    data = myOrderCommitBean.data;
                    sort(data);
                    myadapter = new Myadapter();
                    lv.setAdapter(myadapter);
                    subShow();
                } else  if (retCode==1006){
                    startActivity(new Intent(mContext,LoginActivity.class));
                    mActivity.finish();
                }

            }
        });
        return data;

    }

    private void refreshAndLoadMore(final boolean isRefresh) {
        //1.请求网络
        HashMap<String, String> params = new HashMap<>();
        String accessToken = (String) SPUtils.get(mContext, CodeMap.accessToken, "");
        params.put(CodeMap.accessToken, accessToken);
        params.put("orderCommissStatus", "2");
        // Example: after the first page, a load-more asks for page 2, the next for page 3, and a
        // refresh goes back to 1.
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
                Gson gson = new Gson();
                MyOrderCommitBean myOrderCommitBean = gson.fromJson(result, MyOrderCommitBean.class);
                int retCode = myOrderCommitBean.retCode;
                if (retCode == 1) {
                    List<MyOrderCommitBean.DataBean> refreshdata = myOrderCommitBean.data;
                    // Clearing and refilling the existing list, rather than assigning a new one,
                    // keeps the attached adapter bound to it.
                    if(isRefresh) {
                        data.clear();
                    }
                    data.addAll(refreshdata);
                    // The whole list is re-sorted, so an appended page merges into newest-first
                    // order instead of sitting at the end.
                    sort(data);
                    myadapter.notifyDataSetChanged();
                    // retCode 1 ends the pull or load-more state as a success.
                    if(isRefresh) {
                        LogUtils.e("刷新成功");
                        ptrl.refreshFinish(0);
                    }else {
                        LogUtils.e("加载成功");
                        ptrl.loadmoreFinish(0);
                    }
                } else  if (retCode==1006){
                    // Unlike the first load, the host activity is not finished here.
                    startActivity(new Intent(mContext,LoginActivity.class));
                }
                // Any code other than 1, including 1006, also ends the pull state as failed.
                if (retCode != 1) {
                    stopRefreshWithFail(isRefresh);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A request error ends the pull the same way a bad code does.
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
    public void sort(List<MyOrderCommitBean.DataBean> data) {
        // Orders newest first by comparing tradeTime as decimal text, bean2 against bean1.
        // Example: for 1400 and 1500, "1500".compareTo("1400") is positive, so the 1500 row is
        // placed first.
        Collections.sort(data, new Comparator<MyOrderCommitBean.DataBean>() {
            @Override
            public int compare(MyOrderCommitBean.DataBean bean1, MyOrderCommitBean.DataBean bean2) {
                String time1 = "" + bean1.tradeTime;
                String time2 = "" + bean2.tradeTime;
                return time2.compareTo(time1);

            }

        });

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Maps a pull-down to a refresh of page 1 and a pull-up to loading the next page.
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

    class Myadapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The field is read on each call, so rows added in place appear after
            // notifyDataSetChanged.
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
            // Recycled row views are reused; only a missing one is inflated.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_earn_item, parent, false);
            } else {

                view = convertView;
            }
            TextView name = (TextView) view.findViewById(R.id.tv_earn_item_id1);
            TextView money = (TextView) view.findViewById(R.id.tv_earn_item_loan_money1);
            TextView earnmoney = (TextView) view.findViewById(R.id.tv_earn_item_earn_money1);
            TextView time=(TextView)view.findViewById(R.id.tv_earn_item_time1);
            MyOrderCommitBean.DataBean dataBean = data.get(position);
            String userName = dataBean.userName;
            // Both amounts go through NumberUtils.numGeshi, and the trade time is passed to
            // DateUtils.dateFormat2 as decimal text.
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
