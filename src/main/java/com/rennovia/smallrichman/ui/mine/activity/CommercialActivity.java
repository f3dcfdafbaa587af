/*
 * Loads and lists the commercial insurance items of one vehicle insurance order, identified by the
 * order id and kind id from the Intent. onCreate reads the two extras, attaches a
 * CommercialAdapter to the list and calls getDetail, which posts them with the stored access token
 * through xUtils. The WaitActivity base supplies title, layout and the success and fail pages;
 * reLoad shows the waiting animation and repeats the request. The request in flight is cancelled
 * in onDestroy.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.WaitActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.adapter.CommercialAdapter;
import com.rennovia.smallrichman.ui.mine.mode.CommercialDetail;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.UIUtils;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommercialActivity extends WaitActivity {
    private ListView mListView;
    private CommercialAdapter adapter;
    /**
     * Intent extra keys shared by startCommercialActivity and onCreate.
     */
    public static String ORDER_ID = "orderId";
    public static String KIND_ID = "kindId";
    String orderId;
    String kindId;
    /**
     * Handle of the pending request, kept so onDestroy can cancel it.
     */
    private Callback.Cancelable mCancelable;
    /**
     * Each successful load appends to this list with addAll without clearing it, and the whole
     * list is then handed to the adapter.
     */
    private ArrayList<CommercialDetail.DataBean> mDataBeen = new ArrayList<>();

    public static void startCommercialActivity(Context mContext, String orderId, String kindId) {
        Intent intent = new Intent(mContext, CommercialActivity.class);
        intent.putExtra(KIND_ID, kindId);
        intent.putExtra(ORDER_ID, orderId);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
         orderId = mIntent.getStringExtra(ORDER_ID);
         kindId = mIntent.getStringExtra(KIND_ID);
        mListView = (ListView) findViewById(R.id.commerial_list);
        adapter = new CommercialAdapter(this, R.layout.item_commerial_list_layout);
        mListView.setAdapter(adapter);
        getDetail();
    }


    @Override
    protected String setTitle() {
        return "商业险";
    }

    @Override
    protected int setContentID() {
        return R.layout.activity_commerial;
    }

    @Override
    protected void reLoad() {
        showWaitAnimation();
        getDetail();
    }

    private void getDetail() {
        RequestParams requestParams = new RequestParams(CZApi.VEHICLE_INSURE_ORDER_COMMERCIAL_DETAIL);
        requestParams.addBodyParameter("orderId", orderId);
        requestParams.addBodyParameter("kindId", kindId);
        requestParams.addBodyParameter(CodeMap.accessToken, (String) SPUtils.get(UIUtils.getContext(), CodeMap.accessToken, ""));
        mCancelable = x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.d(result);
                CommercialDetail mCommercialDetail = new Gson().fromJson(result, CommercialDetail.class);
                // Gson returns null for an empty body, which is treated the same as a network
                // failure.
                if (null == mCommercialDetail) {
                    fail(getString(R.string.net_error_message));
                } else {
                    // retCode is turned into text and compared with "1"; any value other than 1 or
                    // 1006 shows the server's retMsg on the fail page.
                    if ("1".equals(mCommercialDetail.retCode + "")) {

                        // When retCode is 1 but data is null, the fail page offers a reload.
                        if (mCommercialDetail.data != null) {
                            mDataBeen.addAll(mCommercialDetail.data);
                            adapter.updateRes(mDataBeen);
                            success();
                        } else {
                            fail(getString(R.string.net_error_message));
                        }
                    }
                    else if (1006 == mCommercialDetail.retCode) {
                        // Code 1006 opens LoginActivity for a result with request code 1 and
                        // leaves this page in its current state.
                        startActivityForResult(new Intent(CommercialActivity.this, LoginActivity.class), 1);

                    } else {
                        fail(mCommercialDetail.retMsg);
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport error shows the generic network message on the fail page, from
                // which reLoad can be triggered.
                fail(getString(R.string.net_error_message));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCancelable != null) {
            mCancelable.cancel();
        }
    }
}
