/*
 * Shows the user's loans with status 2 in a pull-to-refresh list built like the current-loans tab:
 * each row gives the amount, the term in months and the type text, and a tap opens that loan's
 * detail screen. getData sends the request when the view is built. process copies any reply other
 * than 1006 into dataBeans, the list object the adapter reads, then asks the base page to show its
 * state, which onSubLoad chooses from myLoanListData. A pull-down reruns the request through
 * refreshAndLoadMore and replaces the rows; load-more sends no request and just closes after half
 * a second.
 */
package com.rennovia.smallrichman.ui.mine.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.CustomRefreshLayout;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.LoadingPage;
import com.rennovia.smallrichman.base.fragment.BaseLoadFragment;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyLoanDetailActivity;
import com.rennovia.smallrichman.ui.mine.mode.MyLoanList;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyloanHistoryFragment extends BaseLoadFragment {
    /**
     * Last list parsed from a reply, null before the first one. onSubLoad passes it to check for
     * the page state, and the item click reads loan ids from it.
     */
    private List<MyLoanList.DataBean> myLoanListData;
    private Button errorbutton;
    private CustomRefreshLayout ptrl;
    private ListView ptrllv;
    private Myadapter myadapter;
    /**
     * Shared with the adapter by reference, so updates clear and add into this list and then call
     * notifyDataSetChanged; assigning a new list would leave the adapter on the old one.
     */
    private ArrayList<MyLoanList.DataBean> dataBeans;
    private String url = CZApi.BASE_URL + CZApi.LOAN_LIST;
    @Override
    public View onCreateSubSuccessedView() {
        LogUtils.e("MyloanHistoryFragment+onCreateSubSuccessedView");
        View view = UIUtils.inflate(R.layout.myloan_layout);
        ptrl = (CustomRefreshLayout) view.findViewById(R.id.refresh_view);
        ptrllv = (ListView) ptrl.getPullableView();
        ptrl.setOnPullListener(new MyPullListener());
        ptrl.setPullUpEnable(false);
        // The list and adapter must exist before getData below, since process fills and notifies
        // them when the reply arrives.
        dataBeans = new ArrayList<>();
        myadapter = new Myadapter(dataBeans);
        ptrllv.setAdapter(myadapter);
        ptrllv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The loan id comes from the last reply's list, while status and type come from
                // the shown rows. The two hold the same items in the same order after process or a
                // refresh, because both clear the rows and copy the whole reply in.
                String loanId = myLoanListData.get(position).getLoanId();
                String status = dataBeans.get(position).getStatus() + "";
                String type = dataBeans.get(position).getType();
                MyLoanDetailActivity.startMyloanDetail(MyloanHistoryFragment.this.getContext(),loanId,status,type);
            }
        });
        getData();
        return view;
    }


    @Override
    protected void initFragmentData() {

    }

    @Override
    public LoadingPage.ResultState onSubLoad() {
        LogUtils.e("MyloanHistoryFragment+onSubLoad");
        // The error button belongs to the base loading page; its click retries through getData,
        // and the listener is set again on every onSubLoad call.
        errorbutton = (Button) mLoadingPage.findViewById(R.id.load_error_tv);
        errorbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        return check(myLoanListData);
    }

    private void getData() {
        RequestParams params = new RequestParams(url);
        String accessToken = (String) SPUtils.get(getContext(), CodeMap.accessToken, "");
        LogUtils.e("MyloanHistoryFragment+getData");
        params.addBodyParameter("accessToken",accessToken);
        params.addBodyParameter("LoanType",CodeMap.LoanType);
        // Status "2" is what sets this request apart from the current-loans tab, which sends "1";
        // the token comes from shared preferences with an empty default.
        params.addBodyParameter("status","2");
        x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(result);
                process(result);

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                subShow();
                // Besides showing the page state, a failure makes the whole loading page a retry
                // target: a tap anywhere on it calls getData. The listener is set again on each
                // failure, and no code here removes it after a later success.
                mLoadingPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.e("wanluocuowu点击");
                        getData();
                    }
                });
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    private void process(String result) {
        Gson json = new Gson();
        LogUtils.e("MyloanHistoryFragment+process");
        MyLoanList myLoanList = json.fromJson(result, MyLoanList.class);
        // Code 1006 opens no login screen here (the current-loans tab opens it for the same reply)
        // and leaves the rows unchanged, but the page shows its state, with its retry button. Any
        // other code is read as data; without a data list the page shows its error view.
        if (myLoanList.getRetCode() != 1006) {
            myLoanListData = myLoanList.getData();
            // Clearing and then copying keeps the rows equal to this reply, in reply order, which
            // the item click relies on when it takes ids from myLoanListData.
            dataBeans.clear();
            if (myLoanListData != null) {
                for (MyLoanList.DataBean dataBean : myLoanListData) {
                    dataBeans.add(dataBean);
                }
            }
            myadapter.notifyDataSetChanged();
            subShow();
        } else {
            // myLoanListData keeps its previous value here, so the state shown comes from the
            // earlier reply, or from null on the very first request.
            subShow();
        }

    }
    /**
     * Reads rows straight from dataBeans, the list passed in, so its count follows every clear and
     * add once notified; an empty list gives 0 rows.
     */
    class Myadapter extends BaseAdapter {
        List<MyLoanList.DataBean> myLoanListData;
        public Myadapter(List<MyLoanList.DataBean> myLoanListData) {
            this.myLoanListData = myLoanListData;
        }
        @Override
        public int getCount() {

            return myLoanListData.size();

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
            View  view ;
            // A recycled row keeps its old texts, so all three fields are set on every call to
            // overwrite them.
            if (convertView != null) {
                view = convertView;
            }else {
                view =  LayoutInflater.from(getContext()).inflate(R.layout.myloan_item,parent,false);
            }
            TextView tv1 = (TextView) view.findViewById(R.id.tv_myloan_item_money1);
            TextView tv2 = (TextView) view.findViewById(R.id.tv_myloan_item_time1);
            TextView tv3 = (TextView) view.findViewById(R.id.tv_myloan_item_production1);
            double amount = myLoanListData.get(position).getAmount();
            int period = myLoanListData.get(position).getPeriod();
            String typeText = myLoanListData.get(position).getTypeText();
            // The amount's text comes from NumberUtils.numGeshi, and the period gets the suffix 个月
            // (months), so a period of 6 shows as 6个月.
            String amount1 = NumberUtils.numGeshi(amount);
            tv1.setText(amount1);
            tv2.setText(period + "个月");
            tv3.setText(typeText);
            return view;
        }
    }
    //上拉加载下拉刷新
    public class MyPullListener implements CustomRefreshLayout.OnPullListener{
        //刷新
        @Override
        public void onRefresh(CustomRefreshLayout pullToRefreshLayout) {
            // Pull-down reloads the list and replaces every row.
            refreshAndLoadMore(false);
        }
        //加载更多：不请求数据，延时后直接结束加载
        @Override
        public void onLoadMore(CustomRefreshLayout pullToRefreshLayout) {
            // handleMessage ignores the message, so the empty message serves only as a 500 ms
            // timer. The Handler is built without a Looper and binds to the looper of the calling
            // thread, and loadmoreFinish(0) runs there.
            final CustomRefreshLayout finalPullToRefreshLayout = pullToRefreshLayout;
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    finalPullToRefreshLayout.loadmoreFinish(0);
                }
            };
            handler.sendEmptyMessageDelayed(0,500);
        }
    }
    //刷新和加载更多
    public void refreshAndLoadMore(final boolean isLoadmore) {
        // Same request as getData, status "2". Only a retCode of 1 changes the rows here, while
        // process reads any code other than 1006 as data.
        RequestParams params = new RequestParams(url);

        String accessToken = (String) SPUtils.get(getContext(), CodeMap.accessToken, "");
        LogUtils.e("refreshAndLoadMore+getData");
        params.addBodyParameter("accessToken",accessToken);
        params.addBodyParameter("LoanType",CodeMap.LoanType);
        params.addBodyParameter("status","2");
        x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(result);
                Gson json = new Gson();
                LogUtils.e("refreshAndLoadMore+process");
                MyLoanList myLoanList = json.fromJson(result, MyLoanList.class);
                if (myLoanList.getRetCode() == 1) {
                    // The only caller in this file, onRefresh, passes false, so the
                    // clear-and-replace branch is the one taken: 4 shown rows and a 3-row reply
                    // leave 3 rows.
                    if (isLoadmore) {
                        myLoanListData = myLoanList.getData();
                        for (MyLoanList.DataBean data : myLoanListData) {
                            dataBeans.add(data);
                        }
                    }else {

                        myLoanListData = myLoanList.getData();
                        dataBeans.clear();
                        for (MyLoanList.DataBean data : myLoanListData) {
                            dataBeans.add(data);
                        }
                    }
                    myadapter.notifyDataSetChanged();
                    // Success closes the pull with refreshFinish(0). Any other code closes it with
                    // refreshFinish(1); 1006 opens login, the rest toast the server message.
                    ptrl.refreshFinish(0);
                }else if(myLoanList.getRetCode() == 1006){
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    ptrl.refreshFinish(1);
                }else{
                    ToastUtils.showToastCenter(getContext(),myLoanList.getRetMsg());
                    ptrl.refreshFinish(1);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network failure the rows are kept; the page is asked to show its state and
                // the pull closes with code 1.
                subShow();
                ptrl.refreshFinish(1);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
