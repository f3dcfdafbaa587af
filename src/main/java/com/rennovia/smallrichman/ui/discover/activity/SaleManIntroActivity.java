/*
 * Shows the sales consultant introduction web page and uses the login token and a server status
 * check to decide where the bottom button leads. The page URL comes from the shared app
 * configuration. getConfiguration either loads that URL into the web view or shows the fail page.
 * reLoad, and an OK result for request code 1, repeat that fetch. The bottom button is visible
 * only while the success page is shown, and the pending configuration request is cancelled in
 * onDestroy.
 */
package com.rennovia.smallrichman.ui.discover.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.CommonWebActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.carInsurance.mode.ConfigBean;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.mode.SaleApplyStatusBean;
import com.rennovia.smallrichman.utils.AppConfigManager;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.view.CustomDialog;

import java.util.HashMap;

public class SaleManIntroActivity extends CommonWebActivity {

    /**
     * Handle to the in-flight configuration request, kept so onDestroy can cancel it.
     */
    org.xutils.common.Callback.Cancelable mCancelable;
    ConfigBean.DataBean mData;
    protected Button mButton;
    @Override
    protected void AsyncGetUrl() {
        getConfiguration();
    }
    @Override
    protected void initView() {
        mButton = (Button) findViewById(R.id.common_web_bottom_btn);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accessToken = (String)SPUtils.get(SaleManIntroActivity.this, CodeMap.accessToken,"");
                // With no saved token, the login screen opens instead of a server call.
                if(TextUtils.isEmpty(accessToken)){
                    startActivity(new Intent(SaleManIntroActivity.this, LoginActivity.class));
                }else {
                    checkSalesManStatus(accessToken);
                }

            }
        });
        super.initView();
    }
    private void checkSalesManStatus(String accessToken){
        HashMap<String,String> params = new HashMap<String ,String>();
        params.put(CodeMap.accessToken,accessToken);
        HttpUtils.Get(CZApi.SALE_STATUS, params, new MyCallBack<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e("获取销售顾问状态"+ result);
                SaleApplyStatusBean saleApplyStatusBean = new Gson().fromJson(result, SaleApplyStatusBean.class);
                // With retCode 1 the result depends on data.status. Statuses 0 and 2 only show a
                // toast, 4 offers the customer service dialog, 6 shows the server's own status
                // text, and any other status does nothing. retCode 1006 sends the user to log in,
                // and every other code opens the application form. For example, retCode 1 with
                // status 4 opens the dialog, while retCode 0 opens SaleApplyActivity.
                if(saleApplyStatusBean.retCode==1){
                    int status = saleApplyStatusBean.data.status;
                    if(status==0){
                        //审核中
                        ToastUtils.showToastCenter(SaleManIntroActivity.this,"审核中");
                    }else if(status==2){
                        //审核通过
                        ToastUtils.showToastCenter(SaleManIntroActivity.this,"您已成为销售顾问");
                    }else if(status==4){
                        //审核失败
                        dialog();
                    }else if(status==6){
                        ToastUtils.showToastCenter(SaleManIntroActivity.this,saleApplyStatusBean.data.statusText);
                    }
                }else if(saleApplyStatusBean.retCode==1006){
                    startActivity(new Intent(SaleManIntroActivity.this,LoginActivity.class));
                }else{
                    startActivity(new Intent(SaleManIntroActivity.this,SaleApplyActivity.class));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request gets no handling beyond the base callback.
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Asks whether to call customer service. Confirming opens the dialer with the hotline string
     * resource filled in rather than placing the call, and either button dismisses the dialog.
     */
    protected void dialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("审核失败，是否联系客服？");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("tel:" + getResources().getString(R.string.hotline));
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private void getConfiguration() {
        mCancelable = AppConfigManager.getInstance().getConfigMessage(this, new AppConfigManager.AppConfigListener() {
            @Override
            public void onResult(ConfigBean.DataBean mData) {
                SaleManIntroActivity.this.mData = mData;
                String url = mData.saleIntroduce;
                // An empty saleIntroduce leaves nothing to show, so it is handled like a failed
                // fetch.
                if (!TextUtils.isEmpty(url)) {
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.loadUrl(url);
                } else {
                    showFailPage();
                }

            }

            @Override
            public void onError() {
                showFailPage();
            }
        });
    }
    @Override
    protected boolean showIvRight() {
        return false;
    }

    @Override
    protected String setTitle() {
        return "销售顾问";
    }

    @Override
    protected void reLoad() {
        // The waiting page is shown first, while the configuration is fetched again.
        showWaitPage();
        AsyncGetUrl();
    }

    @Override
    protected boolean showAlertDialog() {
        // Records a first-visit marker in preferences under the class's simple name, but still
        // always returns false, so no alert dialog is requested.
        if (TextUtils.isEmpty((String) SPUtils.get(this,getClass().getSimpleName(),""))){
            SPUtils.put(this,getClass().getSimpleName(),"y");
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Only an OK result for request code 1 re-fetches the configuration and
                    // reloads the page; other codes and results are ignored.
                    AsyncGetUrl();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected String setMessage() {
        // Falls back to the fixed disclaimer text until the configuration has arrived.
        return (mData != null ? mData.vehicleAppraisalDisclaimer : "相关服务和责任将由第三方承担，如有问题请咨询该公司客服");
    }

    public static void startSaleManIntroActivity(Context ctx) {
        Intent intent = new Intent(ctx, SaleManIntroActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCancelable != null) {
            mCancelable.cancel();
        }
    }

    @Override
    protected void showSuccessPage() {
        super.showSuccessPage();
        // The button follows the page state: it is shown with a loaded page and hidden on failure.
        mButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showFailPage() {
        super.showFailPage();
        mButton.setVisibility(View.GONE);
    }
}
