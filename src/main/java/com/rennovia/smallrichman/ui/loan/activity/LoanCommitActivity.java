/*
 * Collects a loan applicant's name, phone, ID card number, region, amount and term, checks them,
 * and sends them as a GET request to the order-placement endpoint. The product id and the list of
 * available periods come in through the Intent built by the static starter. onCreate reads them,
 * binds the views, loads the province and city lists from a bundled JSON asset, and prefills
 * fields from preferences, the stored location and a user-info request. The two pickers write the
 * chosen region into resultProvince and resultCity and the chosen term into tvperiod, and
 * checkInput reads those back on submit. A successful reply opens the success screen, and code
 * 1006 opens login.
 */
package com.rennovia.smallrichman.ui.loan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.discover.activity.MyOrderCommitSuccessActivity;
import com.rennovia.smallrichman.ui.discover.mode.UserInfoBean;
import com.rennovia.smallrichman.ui.index.mode.CityModel;
import com.rennovia.smallrichman.ui.loan.mode.Period;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyOrderCommitActivity;
import com.rennovia.smallrichman.utils.AppUtils;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.CheckIdCard;
import com.rennovia.smallrichman.utils.IOUtil;
import com.rennovia.smallrichman.utils.KeyBoardUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.ProgressDialogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.utils.ZhengZe;
import com.rennovia.smallrichman.view.MapWaitDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Description: 提交申请页面
 */

public class LoanCommitActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout llAddress;
    private TextView tvAddress;
    private LinearLayout llperiod;
    private TextView tvperiod;
    private EditText etmoney;
    private Button btcommit;
    private EditText etname;
    private EditText etphone;
    private EditText etidcardnum;
    /**
     * Index i here pairs with index i in citylist: the area picker uses the same position to find
     * a province name and its list of city names.
     */
    private ArrayList<String> provincelist = new ArrayList();
    private ArrayList<ArrayList<String>> citylist = new ArrayList();
    private ArrayList<CityModel.CityBean> citylistbean = new ArrayList();
    /**
     * Filled either by the area picker or by the stored location in onCreate; checkInput treats an
     * empty value as "no region chosen".
     */
    private String resultCity;
    private ArrayList<Period> periods;
    private String resultProvince;
    /**
     * These Intent extra keys are shared by startLoanCommitActivity and onCreate, so the names
     * must match on both sides.
     */
    public static final String PERIOD = "period";
    public static final String PRODUCTID = "productId";
    /**
     * Taken from the Intent and sent unchanged under the "productId" parameter.
     */
    String productId;

    /**
     * 跳转申请页面
     *
     * @param mContext
     * @param productId
     * @param mArrayList
     */
    public static void startLoanCommitActivity(Context mContext, String productId, ArrayList<Period> mArrayList) {
        // The periods travel as a Parcelable list extra, so Period must be Parcelable for this
        // call to compile.
        Intent intent = new Intent(mContext, LoanCommitActivity.class);
        intent.putParcelableArrayListExtra(PERIOD, mArrayList);
        intent.putExtra(PRODUCTID, productId);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_commit);
        BaseTopInit.initSalesBar(this, false, "申请人信息", "");
        Intent intent = getIntent();
        // Reads back the extras with the same keys the starter used.
        periods = intent.getParcelableArrayListExtra(PERIOD);
        productId = intent.getStringExtra(PRODUCTID);
        // initView assigns the view fields, so it must run before the click listeners below are
        // attached.
        initView();
        btcommit.setOnClickListener(this);
        llperiod.setOnClickListener(this);
        llAddress.setOnClickListener(this);
        // getCityList fills the picker lists synchronously from assets, while getUserInfo is
        // asynchronous and may overwrite the name, phone and ID fields when its reply arrives.
        getCityList();
        getUserInfo();

        // The stored location becomes the default region; it is applied only when both parts are
        // non-empty, so a half-stored location leaves the region unset and checkInput will ask for
        // it.
        String city = (String) SPUtils.get(this, "LocationCity", "");
        String province = (String) SPUtils.get(this, "LocationProvince", "");

        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(province)) {
            resultCity = city;
            resultProvince = province;
            tvAddress.setText(resultProvince + " " + resultCity);
        }
    }


    private void initView() {
        etname = (EditText) findViewById(R.id.et_name);
        etphone = (EditText) findViewById(R.id.et_phone);
        etidcardnum = (EditText) findViewById(R.id.et_id_card_num);
        llAddress = (LinearLayout) findViewById(R.id.ll_address);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        etmoney = (EditText) findViewById(R.id.et_money);
        llperiod = (LinearLayout) findViewById(R.id.ll_period);
        tvperiod = (TextView) findViewById(R.id.tv_period);
        btcommit = (Button) findViewById(R.id.bt_commit);

        // Prefill from preferences; a later user-info reply can replace these values.
        String name = (String) SPUtils.get(this, CodeMap.userNames, "");
        String idCard = (String) SPUtils.get(this, CodeMap.idCard, "");

        if (!TextUtils.isEmpty(name)) {
            etname.setText(name);
        }

        if (!TextUtils.isEmpty(idCard)) {
            etidcardnum.setText(idCard);
        }
        //设置只能为小数点后两位
        MyOrderCommitActivity.setPricePoint(etmoney);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_address:
                // Hides the soft keyboard first so it does not cover the picker dialog.
                KeyBoardUtils.closeKeybord(llAddress, this);
                showBankAreaPicker();
                break;
            case R.id.ll_period:
                KeyBoardUtils.closeKeybord(llperiod, this);
                showPeriodPicker();
                break;
            case R.id.bt_commit:
                commit();
                break;
        }
    }


    /**
     * Builds the two-level region data with a nested scan over all entries: each entry whose
     * parentCode is "0" is a province, and its city list holds the names of every entry whose
     * parentCode equals that province's code. Example: a province with code "A" and two entries
     * with parentCode "A" adds one name to provincelist and a two-name list at the same index in
     * citylist. On IOException the trace is printed and the lists stay as filled so far.
     */
    public void getCityList() {
        try {
            InputStream open = getResources().getAssets().open("citycodeapply.json");
            String cityjson = IOUtil.readFromStream(open);
            Gson gson = new Gson();
            CityModel cityModel = gson.fromJson(cityjson, CityModel.class);
            List<CityModel.CityBean> city = cityModel.city;
            for (CityModel.CityBean bean : city) {
                if ("0".equals(bean.parentCode)) {
                    provincelist.add(bean.name);
                    ArrayList<String> citybeans = new ArrayList<>();
                    citylistbean = new ArrayList<>();
                    for (CityModel.CityBean citybean : city) {
                        if (citybean.parentCode.equals(bean.code)) {
                            citybeans.add(citybean.name);
                        }
                    }
                    citylist.add(citybeans);
                }
                if (!"0".equals(bean.parentCode)) {
                    citylistbean.add(bean);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择省市
     */
    private void showBankAreaPicker() {
        //条件选择器
        OptionsPickerView areapicker = new OptionsPickerView(this);
        //设置数据
        areapicker.setPicker(provincelist, citylist, true);
        areapicker.setCyclic(false);
        areapicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                resultCity = citylist.get(options1).get(option2);
                resultProvince = provincelist.get(options1);
                // When a city carries the same name as its province, the name is shown once;
                // resultProvince and resultCity still both hold it.
                if (resultProvince.equals(resultCity)) {
                    tvAddress.setText(resultProvince);
                } else {
                    tvAddress.setText(resultProvince + " " + resultCity);
                }
            }
        });
        areapicker.show();
    }

    /**
     * 期数选择
     */
    private void showPeriodPicker() {
        // With no periods available, a toast is shown instead of an empty picker.
        if (periods.size() == 0) {
            ToastUtils.displayTextShort(this, "暂无信息");
        } else {
            //条件选择器
            OptionsPickerView<Period> stringOptionsPickerView = new OptionsPickerView<>(this);
            //设置数据
            stringOptionsPickerView.setPicker(periods);
            stringOptionsPickerView.setCyclic(false);
            stringOptionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // The label is the period number followed by "期"; checkInput removes that last
                    // character to get the number back, e.g. 12 becomes "12期" and then "12".
                    tvperiod.setText(periods.get(options1).getPeriod() + "期");
                }
            });
            stringOptionsPickerView.show();
        }
    }

    /**
     * A null map means validation failed and a toast was already shown, so nothing is sent.
     * commitOrder shows the progress dialog, and then pressing back on that dialog cancels the
     * request, whose onCancelled callback dismisses the dialog.
     */
    private void commit() {
        HashMap<String, String> params = checkInput();
        if (params != null) {
            Callback.Cancelable cancelable = commitOrder(params);
            ProgressDialogUtils.progressDialog.setDialogListener(new MapWaitDialog.DialogListener() {
                @Override
                public void onKeyBack() {
                    cancelable.cancel();
                }
            });
        }
    }

    /**
     * Checks network first, then name, phone, ID card, region, amount and period in that order.
     * The first failure shows its own toast and sets the map to null, so only one message appears
     * per attempt. On success the map holds the access token, productId and all fields. The token
     * is added even when empty.
     */
    private HashMap<String, String> checkInput() {
        HashMap<String, String> params = null;
        if (!AppUtils.isNetAvailable(this)) {
            ToastUtils.showToastCenter(this, getResources().getString(R.string.net_error));
        } else {
            params = new HashMap();
            String name = etname.getText().toString().trim();
            String phone = etphone.getText().toString().trim();
            String idcard = etidcardnum.getText().toString().trim();
            String money = etmoney.getText().toString().trim();
            String period = tvperiod.getText().toString().trim();
            String accessToken = (String) SPUtils.get(this, CodeMap.accessToken, "");

            params.put(CodeMap.accessToken, accessToken);
            params.put("productId", productId);

            if (!TextUtils.isEmpty(name)) {
                if (ZhengZe.isPersonName(name)) {
                    params.put("userName", name);
                    if (!TextUtils.isEmpty(phone)) {
                        if (ZhengZe.isPhoneNum(phone)) {
                            params.put("mobilePhone", phone);
                            if (!TextUtils.isEmpty(idcard)) {
                                if (!CheckIdCard.isIDCard(idcard)) {
                                    ToastUtils.showToastCenter(this, "身份证格式错误");
                                    params = null;
                                } else {
                                    params.put("idCardNo", idcard);
                                    // Only resultCity is tested here; resultProvince is sent as it
                                    // is.
                                    if (!TextUtils.isEmpty(resultCity)) {
                                        params.put("province", resultProvince);
                                        params.put("city", resultCity);
                                        if (!TextUtils.isEmpty(money)) {
                                            params.put("expectAmount", money);
                                            if (!TextUtils.isEmpty(period)) {
                                                // Drops the trailing "期" from the label set by the
                                                // period picker.
                                                params.put("period", period.substring(0, period.length() - 1));
                                            } else {
                                                ToastUtils.showToastCenter(this, "请选择贷款期限");
                                                params = null;
                                            }
                                        } else {
                                            ToastUtils.showToastCenter(this, "请输入贷款金额");
                                            params = null;
                                        }
                                    } else {
                                        ToastUtils.showToastCenter(this, "请选择所属地区");
                                        params = null;
                                    }
                                }
                            } else {
                                ToastUtils.showToastCenter(this, "请输入身份证号");
                                params = null;
                            }
                        } else {
                            ToastUtils.showToastCenter(this, "手机号格式错误");
                            params = null;
                        }
                    } else {
                        ToastUtils.showToastCenter(this, "请输入手机号");
                        params = null;

                    }
                } else {
                    ToastUtils.showToastCenter(this, "姓名为2-30个中文字");
                    params = null;
                }

            } else {
                ToastUtils.showToastCenter(this, "请输入姓名");
                params = null;
            }
        }
        return params;
    }

    /**
     * Returns the request handle so commit can cancel it from the progress dialog; each callback
     * path shown dismisses the dialog.
     */
    private Callback.Cancelable commitOrder(HashMap<String, String> params) {
        ProgressDialogUtils.showProgressDialog(this);
        return HttpUtils.Get(CZApi.LOAN_PRODUCT_ORDER_PLACE, params, new MyCallBack<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
                ProgressDialogUtils.dissMissProgressDialog();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e(result);
                ProgressDialogUtils.dissMissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException when "retCode" is missing, which the catch below
                    // reports as a parse error. Code 1 opens the success screen and finishes this
                    // form so back does not return to it. Code 1006 opens login and leaves the
                    // form open so it can be sent again. Any other code shows the server's retMsg.
                    int retCode = jsonObject.getInt("retCode");
                    if (retCode == 1) {
                        startActivity(new Intent(LoanCommitActivity.this, MyOrderCommitSuccessActivity.class));
                        finish();
                    }else if (retCode == 1006) {
                        startActivity(new Intent(LoanCommitActivity.this, LoginActivity.class));
                    } else {
                        String retMsg = jsonObject.getString("retMsg");
                        ToastUtils.showToastCenter(LoanCommitActivity.this, retMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToastCenter(LoanCommitActivity.this, "数据解析错误");
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Failures are only logged and the dialog dismissed; no message is shown to the
                // user.
                LogUtils.e("错误");
                ex.printStackTrace();
                ProgressDialogUtils.dissMissProgressDialog();
            }

        });
    }

    /**
     * Runs only when an access token is stored. On retCode 1 with data present, the server's name,
     * phone and ID number replace whatever was prefilled from preferences. The dialog is dismissed
     * on success, error and cancel.
     */
    public void getUserInfo() {
        String accessToken = (String) SPUtils.get(this, CodeMap.accessToken, "");
        if (!TextUtils.isEmpty(accessToken)) {
            ProgressDialogUtils.showProgressDialog(this);
            HashMap<String, String> params = new HashMap<>();
            params.put(CodeMap.accessToken, accessToken);

            HttpUtils.Get(CZApi.USER_INFO, params, new MyCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Gson gson = new Gson();
                    UserInfoBean userInfoBean = gson.fromJson(result, UserInfoBean.class);
                    if (userInfoBean.retCode == 1) {
                        UserInfoBean.DataBean data = userInfoBean.data;
                        if (data != null) {
                            etname.setText(data.userName);
                            etphone.setText(data.mobilePhone);
                            etidcardnum.setText(data.idCardNo);
                        }
                    }

                    ProgressDialogUtils.dissMissProgressDialog();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    ProgressDialogUtils.dissMissProgressDialog();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    super.onCancelled(cex);
                    ProgressDialogUtils.dissMissProgressDialog();
                }
            });
        }
    }


}
