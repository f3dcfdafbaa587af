/*
 * Shows the paged loan product list with pull-to-refresh and load-more. initView, called from
 * onCreateView, wires up the list, the pull listener and the error retry button, then shows the
 * wait view and requests page 1. Every request goes through getLoanProduct, and the shared mode
 * field records whether a refresh or a load-more is in flight. Pull gestures are ignored unless
 * mode is MODE_NORMAL. The callbacks use mode to decide whether to replace or append rows and
 * which pull animation to finish, then reset it to MODE_NORMAL. A 1006 reply opens login, and a
 * successful login triggers a fresh refresh.
 */
package com.rennovia.smallrichman.ui.loan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.CustomRefreshLayout;
import com.jingchen.pulltorefresh.PullableListView;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.LoadingPage;
import com.rennovia.smallrichman.base.fragment.BaseLoadFragment;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.ui.loan.activity.LoanDetailActivity;
import com.rennovia.smallrichman.ui.loan.adapter.LoanAdapter;
import com.rennovia.smallrichman.ui.loan.mode.LoanProductBean;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 贷款产品列表
 */
public class MainLoanFragment extends BaseLoadFragment implements AdapterView.OnItemClickListener {
    /**
     * Values for mode: 0 means no request is running, 1 means a refresh to page 1 is in flight,
     * and 2 means a load-more of the next page is in flight.
     */
    private static int MODE_REFRESHING = 1, MODE_LOADING = 2, MODE_NORMAL = 0;
    View mView;
    TextView mTopTextView;
    PullableListView mListView;
    CustomRefreshLayout mRefreshLayout;
    LinearLayout contentView;
    View waitView;
    private TextView errorMsgText;
    AnimationDrawable waitDrawable;
    private Button errorBtn;
    private View errorLayout;
    /**
     * Holds the handle returned by the most recent request; each new request replaces it.
     */
    Callback.Cancelable mCancelable;
    /**
     * Rows accumulated across pages. This same list is given to the adapter and read by
     * onItemClick, so positions match.
     */
    ArrayList<LoanProductBean.DataBean> mArrayList = new ArrayList<>();
    private int mode = MODE_NORMAL;
    /**
     * The last page successfully loaded. Load-more asks for pageNum + 1 and only a successful
     * reply increments it. Example: with pageNum 2, doLoad requests page 3; on success pageNum
     * becomes 3, and on error it stays 2, so the next pull asks for page 3 again.
     */
    private int pageNum = 1;
    private LoanAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_loan, container, false);
        // 初始化View
        initView();
        return mView;
    }

    @Override
    protected void initFragmentData() {

    }

    @Override
    public LoadingPage.ResultState onSubLoad() {
        // Always reports success and supplies no view; this fragment builds its layout in
        // onCreateView and manages its own wait, content and error views.
        return LoadingPage.ResultState.STATE_SUCCESSED;
    }

    @Override
    public View onCreateSubSuccessedView() {
        return null;
    }

    /**
     * 对 View 初始化
     */
    private void initView() {
        mTopTextView = (TextView) mView.findViewById(R.id.tv_home_top);
        mTopTextView.setText(R.string.main_loan);
        mListView = (PullableListView) mView.findViewById(R.id.fragment_main_load);
        adapter = new LoanAdapter(getActivity(), R.layout.item_loan_fragment_list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        mRefreshLayout = (CustomRefreshLayout) mView.findViewById(R.id.main_loan_pull_layout);
        mRefreshLayout.setOnPullListener(new CustomRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(CustomRefreshLayout pullToRefreshLayout) {
                // While a request is running, a pull gesture starts no second request.
                if (mode == MODE_NORMAL) {
                    doRefresh();
                }
            }

            @Override
            public void onLoadMore(CustomRefreshLayout pullToRefreshLayout) {
                if (mode == MODE_NORMAL) {
                    doLoad();
                }
            }
        });

        contentView = (LinearLayout) mView.findViewById(R.id.main_loan_content);
        waitView = mView.findViewById(R.id.main_loan_load_layout);
        ImageView waitImage = (ImageView) waitView.findViewById(R.id.loading_image);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        waitDrawable = (AnimationDrawable) waitImage.getDrawable();
        errorMsgText = (TextView) mView.findViewById(R.id.load_error_msg);
        errorBtn = (Button) mView.findViewById(R.id.load_error_tv);
        errorBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 重新加载
                showWait();
                // A retry shows the wait view again and restarts from page 1.
                doRefresh();
            }
        });
        errorLayout = mView.findViewById(R.id.main_loan_error_layout);
        errorLayout.setVisibility(View.GONE);


        // Initial load: the wait animation runs until the first reply or error arrives.
        showWait();
        doRefresh();


    }

    private void getLoanProduct(int mPageNum) {
        RequestParams params = new RequestParams(CZApi.LOAN_PRODUCT);
        // The page number is the only query parameter sent.
        params.addQueryStringParameter("pageNum", mPageNum + "");
        mCancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The first reply, while no rows are held yet, swaps the wait view for the content
                // area before parsing, so the content area stays visible even if parsing then
                // fails.
                if (mArrayList.isEmpty()) {
                    showContent();
                }
                LogUtils.d(result);

                LoanProductBean mLoanProductBean = new Gson().fromJson(result, LoanProductBean.class);
                if (mLoanProductBean == null) {
                    ToastUtils.displayTextShort(getContext(), "数据解析错误");
                    stopRefreshWithFail();
                } else {
                    // On any code other than 1, the pull animation is finished as failed and the
                    // error layout with retMsg replaces the content, even when rows from earlier
                    // pages are already loaded.
                    if (mLoanProductBean.retCode != 1) {
                        // 1006：需要登录
                        if (mLoanProductBean.retCode == 1006) {
                            startActivityForResult(new Intent(getContext(), LoginActivity.class), 1);
                        }
                        stopRefreshWithFail();
                        showError(mLoanProductBean.retMsg);
                    } else {
                        List<LoanProductBean.DataBean> mList = mLoanProductBean.data;
                        if (mode == MODE_REFRESHING) {
                            // A refresh resets the page counter to 1 and replaces all rows with
                            // the new page.
                            pageNum = 1;
                            mArrayList.clear();
                            mArrayList.addAll(mList);
                            adapter.updateRes(mArrayList);
                            mRefreshLayout.refreshFinish(0);
                        } else if (mode == MODE_LOADING) {
                            // A load-more advances the page counter and appends the new rows to
                            // those already held.
                            pageNum++;
                            mArrayList.addAll(mList);
                            mRefreshLayout.loadmoreFinish(0);
                            adapter.updateRes(mArrayList);
                        }
                    }
                }
                // The mode is reset on every success path, including a parse failure and a
                // rejected code, so later pulls are accepted again.
                mode = MODE_NORMAL;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A toast is always shown. The error layout appears only when no rows are held, so
                // a failed load-more keeps the existing list visible.
                ToastUtils.displayTextShort(getContext(), ex.getMessage());
                if (mArrayList.isEmpty()) {
                    showError(ex.getMessage());
                }
                stopRefreshWithFail();
                mode = MODE_NORMAL;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Which animation to finish depends on mode, so this must run before mode is reset. In
     * MODE_NORMAL it finishes nothing. The argument is 1 here, while the success paths pass 0.
     */
    private void stopRefreshWithFail() {
        if (mode == MODE_REFRESHING) {
            mRefreshLayout.refreshFinish(1);
        } else if (mode == MODE_LOADING) {
            mRefreshLayout.loadmoreFinish(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the login screen opened on a 1006 reply; only RESULT_OK reloads,
        // starting from the wait view and page 1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            showWait();
            doRefresh();
        }
    }

    private void doRefresh() {
        // The mode is set before the request so the callbacks treat its reply as a replacement of
        // all rows.
        mode = MODE_REFRESHING;
        getLoanProduct(1);
    }

    private void doLoad() {
        mode = MODE_LOADING;
        // Asks for the page after the last one loaded, leaving pageNum unchanged until the reply
        // succeeds.
        getLoanProduct(pageNum + 1);
    }

    private void showContent() {
        contentView.setVisibility(View.VISIBLE);
        waitView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        if (waitDrawable != null)
            waitDrawable.stop();
    }

    private void showWait() {
        contentView.setVisibility(View.GONE);
        waitView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        if (waitDrawable != null)
            waitDrawable.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes mArrayList, and only that row's productId is passed to the
        // detail screen.
        LoanDetailActivity.startLoanDetailActivity(getContext(), mArrayList.get(position).productId);
    }

    private void showError(String msg) {
        // The error layout takes the whole area: content and wait views are hidden, and the wait
        // animation is stopped.
        contentView.setVisibility(View.GONE);
        waitView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorMsgText.setText(msg);
        if (waitDrawable != null)
            waitDrawable.stop();
    }
}
