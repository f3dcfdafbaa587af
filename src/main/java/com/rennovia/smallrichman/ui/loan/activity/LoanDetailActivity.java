/*
 * Shows one loan product's detail screen. The product id arrives in the launch intent, and
 * getLoanDetail posts it with the stored access token. A successful response is drawn by showData
 * into the header texts, three tabs and the calculation overlay. Response code 1006 opens
 * LoginActivity for a result, and a RESULT_OK return with request code 1 makes onActivityResult
 * call reLoad to fetch again. The loaded detail is kept in mData so the commit button can forward
 * its product id and periods, and the back key hides the in-layout overlay before the screen
 * closes.
 */
package com.rennovia.smallrichman.ui.loan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.WaitActivity;
import com.rennovia.smallrichman.base.adapter.LazyFragmentAdapter;
import com.rennovia.smallrichman.base.fragment.LoanLazyFragment;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.ui.loan.mode.LoanProductDetail;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.UIUtils;
import com.rennovia.smallrichman.view.LoanMathPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class LoanDetailActivity extends WaitActivity {
    private ViewPager mViewpager;
    private TabLayout mTabLayout;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<String> mTitleList = new ArrayList<>();//页卡标题集合
    private ImageView mLoandetailimage;
    private TextView loandetailname;
    private TextView loandetaildes;
    private TextView moneyText;
    private TextView timeText;
    private TextView rateText;
    private TextView typeText;
    private RelativeLayout mMathlayout;
    private Button mCommitbtn;
    /**
     * Set only when a request succeeds; the commit button reads its productId and periods.
     */
    private LoanProductDetail.DataBean mData;
    // 加载数据
    org.xutils.common.Callback.Cancelable mCancelable;
    LoanMathPopWindow mLoanMathPopWindow;
    /**
     * Product id taken from the intent in onCreate and reused by reLoad for the retry.
     */
    String loanId;
    /**
     * Intent extra key shared by startLoanDetailActivity and onCreate.
     */
    public static String LOAN_DETAIL_ID = "loanDetailID";

    @Override
    protected String setTitle() {
        return "贷款详情";
    }

    @Override
    protected int setContentID() {
        return R.layout.activity_loan_detail;
    }

    /**
     * Stores productId under LOAN_DETAIL_ID, which is where onCreate reads it.
     */
    public static void startLoanDetailActivity(Context context, String productId) {
        Intent mIntent = new Intent(context, LoanDetailActivity.class);
        mIntent.putExtra(LOAN_DETAIL_ID, productId);
        context.startActivity(mIntent);
    }

    @Override
    protected void reLoad() {
        showWaitAnimation();
        getLoanDetail(loanId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before the request starts, since its callbacks write into them.
        initView();
        Intent intent = getIntent();
        loanId = intent.getStringExtra(LOAN_DETAIL_ID);
        getLoanDetail(loanId);
    }

    private void getLoanDetail(String id) {
        RequestParams requestParams = new RequestParams(CZApi.LOAN_PRODUCT_DETAIL);
        requestParams.addBodyParameter("productId", id);
        // The access token is read through SPUtils with an empty-string default, so the field is
        // sent even when no token is stored.
        requestParams.addBodyParameter(CodeMap.accessToken, (String) SPUtils.get(UIUtils.getContext(), CodeMap.accessToken, ""));
        // The handle is kept so onDestroy can cancel a request still in flight.
        mCancelable = x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(result);
                LoanProductDetail mLoanProductDetail = new Gson().fromJson(result, LoanProductDetail.class);
                // Gson returns null for empty input, and that case is reported with the network
                // error message.
                if (mLoanProductDetail == null) {
                    fail(getString(R.string.net_error_message));
                } else {
                    // retCode is an int, so the string test passes only for 1; for example 1006
                    // fails it and opens login, and any other code shows retMsg.
                    if (!"1".equals(mLoanProductDetail.retCode + "")) {
                        if (1006 == mLoanProductDetail.retCode) {
                            // Request code 1 is matched in onActivityResult to fetch again after
                            // login.
                            startActivityForResult(new Intent(LoanDetailActivity.this, LoginActivity.class), 1);
                        } else
                            fail(mLoanProductDetail.retMsg);
                        // Every non-success path returns before showData, so mData and the views
                        // keep their earlier state.
                        return;
                    }

                    showData(mLoanProductDetail.data);
                    success();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                fail(getString(R.string.net_error_message));
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    private void initView() {
        mLoandetailimage = (ImageView) findViewById(R.id.loan_detail_image);
        mMathlayout = (RelativeLayout) findViewById(R.id.loan_detail_math_layout);
        loandetailname = (TextView) findViewById(R.id.loan_detail_name);
        loandetaildes = (TextView) findViewById(R.id.loan_detail_des);
        mViewpager = (ViewPager) findViewById(R.id.loan_detail_view_pager);
        mCommitbtn = (Button) findViewById(R.id.loan_detail_commit_btn);
        mTabLayout = (TabLayout) findViewById(R.id.loan_detail_tab);
        moneyText = (TextView) findViewById(R.id.loan_detail_money);
        timeText = (TextView) findViewById(R.id.loan_detail_time);
        rateText = (TextView) findViewById(R.id.loan_detail_rate);
        typeText = (TextView) findViewById(R.id.loan_detail_type);
        // The overlay lives in the layout itself; showPopWindow and onKeyDown switch it with
        // setVisibility.
        mLoanMathPopWindow = (LoanMathPopWindow) findViewById(R.id.loan_math_pop_window);
        mMathlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopWindow();

            }
        });
        mCommitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored token the user is sent to login; otherwise the product id and
                // periods of the last loaded detail go to the commit screen.
                String sessionId = (String) SPUtils.get(LoanDetailActivity.this, CodeMap.accessToken, "");
                if (TextUtils.isEmpty(sessionId)) {
                    startActivity(new Intent(LoanDetailActivity.this, LoginActivity.class));
                } else {
                    LoanCommitActivity.startLoanCommitActivity(LoanDetailActivity.this, mData.productId, (ArrayList) mData.periods);
                }
            }
        });
    }

    private void showData(LoanProductDetail.DataBean data) {
        mData = data;
        ImageOptions options = new ImageOptions.Builder()
                .setFailureDrawableId(R.mipmap.default_head_loan_product)
                .setLoadingDrawableId(R.mipmap.default_head_loan_product).build();
        // The default product drawable shows while the icon loads and if the icon URL fails.
        x.image().bind(mLoandetailimage, data.productIconUrl, options);

        loandetailname.setText(data.productName);
        loandetaildes.setText(data.subTitle);
        moneyText.setText("额度范围：" + data.quotaScope);
        timeText.setText("贷款期限：" + data.periodScope);
        rateText.setText("月费率：" + data.annualScope);
        typeText.setText("还款方式：" + data.repaymentTypeText);
        // The three text bodies become tabs in this order: conditions, materials, other notes.
        initTab(data.requirement, data.material, data.describe);
        // Periods and amount bounds are handed to the overlay so its inputs match this product.
        mLoanMathPopWindow.setPeriods((ArrayList) data.periods);
        mLoanMathPopWindow.setAmount(data.quotaScope, data.minAmount, data.maxAmount);
    }

    /**
     * Fragments and titles are appended in pairs, so index i of each list describes the same tab.
     */
    private void initTab(String requirement, String material, String describe) {
        mFragmentList.add(LoanLazyFragment.createFragment(requirement));
        mFragmentList.add(LoanLazyFragment.createFragment(material));
        mFragmentList.add(LoanLazyFragment.createFragment(describe));
        mTitleList.add("申请条件");
        mTitleList.add("所需材料");
        mTitleList.add("其他说明");

        LazyFragmentAdapter myFragmentAdapter = new LazyFragmentAdapter(getSupportFragmentManager(), mFragmentList, mTitleList);
        // With three pages, a limit of 5 keeps every tab attached instead of recreating it on
        // swipe.
        mViewpager.setOffscreenPageLimit(5);
        mViewpager.setAdapter(myFragmentAdapter);

        // Tabs take their labels from the adapter's titles, and MODE_FIXED spreads the three
        // across the full width.
        mTabLayout.setupWithViewPager(mViewpager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    private void showPopWindow() {
        mLoanMathPopWindow.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login started for code 1006 triggers a reload; other
        // results leave the screen as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            reLoad();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending request from delivering its result into the views of a
        // finished activity.
        if (mCancelable != null) {
            mCancelable.cancel();
        }
    }


    /**
     * 监听手机返回键， 隐藏本页面的弹出的view
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the overlay's picker is open, back is consumed here and nothing else is done
            // in this method.
            if (mLoanMathPopWindow.getStringOptionsPickerView() != null && mLoanMathPopWindow.getStringOptionsPickerView().isShowing()) {
                return true;
            } else if (mLoanMathPopWindow.isShown()) {
                mLoanMathPopWindow.setVisibility(View.GONE);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
