/*
 * Shows one loan's details as a two-column list: labels come from a string-array resource and
 * values come from a JSON loan-detail response. The intent's type extra picks the branch
 * throughout. "1" uses the myloan_detail labels and the LOAN_DETAIL endpoint; any other value uses
 * myload_other_detail and USER_LOAN_TURN_DETAIL. Both requests end in processData, which builds
 * the value list in label order and hands both lists to Myadapter. The label list and the
 * IS_CAR_LOAD flag it may change are read later by the adapter and the row click handler. A
 * retCode of 1006 sends the user to login instead.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.DateUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyLoanDetailActivity extends AppCompatActivity {
    private String[] stringArray;
    /**
     * Row labels in display order. processData may remove the plate label, and the adapter keeps
     * this same list object, so the rows follow that change.
     */
    private List<String> leftarrayList;
    /**
     * Row values, rebuilt from scratch by each processData call and index-aligned with
     * leftarrayList.
     */
    private ArrayList<String> arrayList;
    private ListView lvmyloandetail;
    private String  url= CZApi.BASE_URL+CZApi.LOAN_DETAIL;
    private String loanId;
    private String accessToken;
    /**
     * Branch selector from the intent. Only "1" means the plain loan detail; every other value,
     * including a missing extra (null), takes the other branch.
     */
    private String type;
    private TextView tvmyloandetailwarning;
    private String loanStatus;

    /**
     * Starts the detail screen. loanId and type choose the request, and LoanStatus is passed on
     * unchanged to the pay plan screen opened from the last row.
     */
    public static void startMyloanDetail(Context context ,String loanId,String LoanStatus,String type){
        Intent intent = new Intent(context, MyLoanDetailActivity.class);
        intent.putExtra("loanId",loanId);
        intent.putExtra("LoanStatus",LoanStatus);
        intent.putExtra("type",type);
        intent.putExtra("status",LoanStatus);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    private void initView() {
        setContentView(R.layout.activity_my_loan_detail);
        tvmyloandetailwarning = (TextView) findViewById(R.id.tv_my_loan_detail_warning);
        // Token kept in shared preferences, with an empty default when absent; it is sent
        // alongside loanId with each detail request.
        accessToken = (String) SPUtils.get(this , CodeMap.accessToken, "");
        BaseTopInit.initTop(this,true,"贷款明细");
        lvmyloandetail = (ListView) findViewById(R.id.lv_myloandetail);
        Intent intent = getIntent();
        loanId = intent.getStringExtra("loanId");
        loanStatus = intent.getStringExtra("LoanStatus");
        type = intent.getStringExtra("type");
        if ("1".equals(type)) {
            stringArray = getResources().getStringArray(R.array.myloan_detail);
        }else {
            stringArray = getResources().getStringArray(R.array.myload_other_detail);
            // INVISIBLE rather than GONE, so the warning still takes up its space in the layout.
            tvmyloandetailwarning.setVisibility(View.INVISIBLE);
        }
        // The resource array is copied into a resizable ArrayList because processData may remove
        // an entry, which a fixed-size array view would reject.
        leftarrayList = new ArrayList<>();

        Collections.addAll(leftarrayList, stringArray);
        // The request starts only after the label list exists, because its callback reads that
        // list and may change it.
        if ("1".equals(type)) {
            getNetData();
        }else {
            getOtherNetData();
        }
        lvmyloandetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row opens the pay plan: index 10, or 9 once processData has removed the
                // plate label.
                if (position == (IS_CAR_LOAD ? 10 : 9)) {
                    PayPlanActivity.startPayPlanActivity(MyLoanDetailActivity.this, loanId, loanStatus);
                }
            }
        });
    }

    private void getOtherNetData() {
        RequestParams params = new RequestParams(CZApi.USER_LOAN_TURN_DETAIL);
        // Cached replies stay valid for 1000*60 ms, that is, one minute.
        params.setCacheMaxAge(1000*60);
        params.addBodyParameter(CodeMap.loanId,loanId);
        params.addBodyParameter(CodeMap.accessToken,accessToken);
        x.http().request(HttpMethod.GET, params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                LogUtils.e("翻单贷款详情cache"+result);
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("翻单贷款详情"+result);
               processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Set when the loan response has a plate number. The adapter colors row 1 because of it, and
     * the click handler uses it to pick the pay plan row.
     */
    boolean IS_CAR_LOAD = false;
    /**
     * 获取网络数据
     */
    public void getNetData(){
        LogUtils.e("getNetData");
        RequestParams params = new RequestParams(url);
        params.setCacheMaxAge(1000*60);
        params.addBodyParameter(CodeMap.loanId,loanId);
        params.addBodyParameter(CodeMap.accessToken,accessToken);
        x.http().request(HttpMethod.GET, params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                LogUtils.e("getNetDataCache");
               processData(result);
                return true;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("getNetData+wangluo");
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Parses a reply and rebuilds the list. It checks retCode first, then reads fields from data
     * in the branch for the current type, appending values in the same order as the labels, and
     * finally sets a new Myadapter over both lists. A missing field or input that is not JSON
     * throws JSONException, which is handled at the end.
     */
    private void processData(String result) {
        LogUtils.e(result);
        arrayList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(result);
            int  retCode = object.getInt("retCode");
            // 1006 closes this screen and opens login, and no adapter is set.
            if (retCode==1006){
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            if ("1".equals(type)) {
                JSONObject data = object.getJSONObject("data");
                String typeText = data.getString("typeText");
                String amount = NumberUtils.numGeshi(data.getDouble("amount"));
                String debitdate = DateUtils.dateFormat3(data.getString("debitDate"));
                String period = data.getString("period") + "个月";
                String repaymentTypeText = data.getString("repaymentTypeText");
                String remainPeriod = data.getString("remainPeriod");
                String balance = NumberUtils.numGeshi(data.getDouble("balance"));
                String overdue = NumberUtils.numGeshi(data.getDouble("overdue"));
                String overDueInterest = NumberUtils.numGeshi(data.getDouble("overDueInterest"));
                LogUtils.e(typeText);
                arrayList.add(typeText);
                // The plate decides whether a plate row exists. With a plate, values hold 10
                // entries; without one they hold 9, and the label list drops its plate entry so
                // the indexes still line up.
                String plateNo = data.getString("plateNo");
                if (plateNo!=null&&!TextUtils.isEmpty(plateNo)) {
                    // Inserts a space after the first two characters; for example "XY123" becomes
                    // "XY 123".
                    plateNo = plateNo.substring(0, 2) + " " + plateNo.substring(2, plateNo.length());
                    arrayList.add(plateNo);
                    IS_CAR_LOAD = true;
                }else {
                    // Without a plate, the plate label (index 1) is removed from the shared label
                    // list. This changes it for every later use.
                    leftarrayList.remove(1);
                }
                // These must follow the label resource's order, since the adapter pairs labels and
                // values by index only.
                arrayList.add(amount);
                arrayList.add(period);
                arrayList.add(repaymentTypeText);
                arrayList.add(remainPeriod);
                arrayList.add(balance);
                arrayList.add(overdue);
                arrayList.add(overDueInterest);
                arrayList.add(debitdate);
            }else {
                LogUtils.e("解析翻单");
                // Five values, each shown in the row with the same index.
                JSONObject data = object.getJSONObject("data");
                String productName = data.getString("productName");
                String amount = NumberUtils.numGeshi(data.getDouble("amount"));
                String period = data.getString("period")+"个月";
                String repaymentTypeText = data.getString("repaymentTypeText");
                String debitDate = DateUtils.dateFormat3(data.getString("debitDate"));
                arrayList.add(productName);
                arrayList.add(amount);
                arrayList.add(period);
                arrayList.add(repaymentTypeText);
                arrayList.add(debitDate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A short value list would not fill the rows, so no adapter is set.
            ToastUtils.displayTextShort(this, "数据解析错误");
            return;
        }
        LogUtils.e("left"+leftarrayList.size()+"right"+arrayList.size());
        // A new adapter is built on every call, and it holds the same label list object rather
        // than a copy.
        lvmyloandetail.setAdapter(new Myadapter(leftarrayList,arrayList));
    }

    /**
     * Pairs labels and values by position. The row count comes from the labels alone, so every
     * shown row needs a value at its index, except the last row when type is "1".
     */
    class Myadapter extends BaseAdapter{
        private List<String> leftarrayList;
        private ArrayList<String> rightarrayList;

        public Myadapter(List<String> leftarrayList, ArrayList<String> rightarrayList) {
            this.leftarrayList = leftarrayList;
            this.rightarrayList = rightarrayList;

        }

        @Override
        public int getCount() {
            return leftarrayList.size();
        }


        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows carry their holder in the tag, which skips the findViewById lookups.
            if (convertView != null){
                viewHolder = (ViewHolder) convertView.getTag();
            }else  {
                convertView = LayoutInflater.from(MyLoanDetailActivity.this).inflate(R.layout.my_loan_detail_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvleft = (TextView) convertView.findViewById(R.id.tv_mldi_left);
                viewHolder.tvright = (TextView) convertView.findViewById(R.id.tv_mldi_right);
                viewHolder.ivright = (ImageView) convertView.findViewById(R.id.iv_mldi_right);
                convertView.setTag(viewHolder);
            }
            // For type "1", row 1 of a car loan is the plate and gets its own color. Every other
            // row is set back to the default color, which also resets views that are reused.
            if ("1".equals(type)) {
                if (position ==1&&IS_CAR_LOAD){
                    viewHolder.tvright.setTextColor(getResources().getColor(R.color.myloaddetail_plantno_color));
                }else {
                    viewHolder.tvright.setTextColor(getResources().getColor(R.color.text_empty));
                }

                // The last row shows only its label and the arrow image and reads no value, so the
                // value list may hold one entry fewer than the labels.
                if (position == leftarrayList.size() - 1) {
                    viewHolder.tvleft.setText(leftarrayList.get(position));
                    viewHolder.ivright.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvleft.setText(leftarrayList.get(position));
                    viewHolder.tvright.setText(rightarrayList.get(position));
                    viewHolder.ivright.setVisibility(View.INVISIBLE);
                }
            }else {
                viewHolder.tvleft.setText(leftarrayList.get(position));
                viewHolder.tvright.setText(rightarrayList.get(position));
                viewHolder.ivright.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
        class ViewHolder{
            TextView tvleft,tvright;
            ImageView ivright;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for "page38" starts here and ends in onPause, so each visible stretch is
        // counted as one visit.
        MobclickAgent.onPageStart("page38");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page38");
        MobclickAgent.onPause(this);
    }
}
