/*
 * Collects a loan order (customer name, phone, ID card number, province and city, expected amount
 * and repayment period) and submits it through HttpUtils.Get. onCreate first inflates and binds
 * the views, then fills the province and city lists from a bundled JSON asset and prefills the
 * area from stored location values, and only then wires the click listeners. The area and period
 * rows open pickers whose choices land in the province and city fields and the period text.
 * Pressing commit runs checkInput, which returns the request parameters or null after a toast, and
 * commitOrder sends them behind a progress dialog whose back key cancels the call.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.rennovia.smallrichman.ui.index.mode.CityModel;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.mode.DictBean;
import com.rennovia.smallrichman.utils.AppUtils;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.CheckIdCard;
import com.rennovia.smallrichman.utils.IOUtil;
import com.rennovia.smallrichman.utils.KeyBoardUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.ProgressDialogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.utils.ZhengZe;
import com.rennovia.smallrichman.view.ActionSheetDialog;
import com.rennovia.smallrichman.view.CustomDialog;
import com.rennovia.smallrichman.view.MapWaitDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Serves as the click listener for the area row, the period row and the commit button, and onClick
 * dispatches on the view id.
 */
public class MyOrderCommitActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout llperiod;
    private TextView tvperiod;
    /**
     * Parallel to citylist: index i of provincelist names the province whose city names are at
     * citylist index i, and the area picker depends on that alignment.
     */
    private ArrayList<String> provincelist;
    private ArrayList<ArrayList<String>> citylist;
    private ArrayList<CityModel.CityBean> citylistbean;
    private TextView tvarea;
    /**
     * Filled either from the stored location in initData or by the area picker; checkInput rejects
     * the order while either one is empty.
     */
    private String province;
    private String city;
    private EditText etname;
    private EditText etphone;
    private EditText etmoney;
    private EditText etidcardnum;
    private Button btcommit;
    private LinearLayout llsaleapplybanckarea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because initData writes into tvarea and initListener attaches to
        // views that initView binds.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        llsaleapplybanckarea.setOnClickListener(this);
        btcommit.setOnClickListener(this);
        llperiod.setOnClickListener(this);
        // Only the amount field gets the two-decimal, seven-integer-digit input rules.
        setPricePoint(etmoney);
    }

    // 限制保留两位小数 超出7位数不能输入
    public static void setPricePoint(final EditText editText) {
        // On focus loss a trailing dot is dropped, so "12." becomes "12" before the value is read
        // on commit.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String str = editText.getText().toString();
                    if (!TextUtils.isEmpty(str) && str.contains(".")) {
                        if (str.indexOf(".") == (str.length() - 1)) {
                            // 去掉末尾的小数点
                            str = str.substring(0, str.length() - 1);
                            editText.setText(str);
                        }
                    }
                }
            }
        });
        // Each setText below re-enters onTextChanged with the corrected text, which already
        // satisfies that branch, so the recursion stops after one extra pass.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Counts the characters after the dot: for "12.345", length 6 minus 1 minus
                    // index 2 gives 3, which is over 2, so the text becomes "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) { // 小数点后两位
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                    // When the integer part exceeds seven digits, the first seven characters are
                    // kept and the fraction is lost, e.g. "12345678.5" becomes "1234567".
                    if (s.toString().substring(0, s.toString().indexOf(".")).length() > 7) {//小数点前七位
                        String temp = s.toString().substring(0, 7);
                        editText.setText(temp);
                        editText.setSelection(temp.length());
                    }
                } else {
                    // Without a dot, more than seven digits are cut to seven, so the largest
                    // accepted amount is 9999999.99.
                    if (s.toString().length() > 7) {//小数点前七位
                        String temp = s.toString().substring(0, 7);
                        editText.setText(temp);
                        editText.setSelection(temp.length());
                    }
                }
                // 第一位为 . 时补进 0
                if (s.toString().trim().startsWith(".")) {
                    // A leading dot gets a zero in front, so ".5" becomes "0.5" and the cursor is
                    // placed after the zero.
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }
                // 第一位为 0 时根据第二位处理
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    // 如果 0 后为 . 正常显示
                    if (!s.toString().substring(1, 2).equals(".")) {
                        // A leading zero followed by anything except a dot collapses to "0", so
                        // "05" becomes "0" while "0.5" is kept.
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initData() {
        // The stored location prefills the area only when both province and city are non-empty;
        // otherwise the user must pick one before committing.
        String locacity = (String) SPUtils.get(this, "LocationCity", "");
        String locapro = (String) SPUtils.get(this, "LocationProvince", "");
        if (!TextUtils.isEmpty(locacity) && !TextUtils.isEmpty(locapro)) {
            province = locapro;
            city = locacity;
            tvarea.setText(province + " " + city);
        }
        // The lists are created before getCityList because that method only appends to them.
        provincelist = new ArrayList<>();
        citylist = new ArrayList<>();
        getCityList();
    }

    private void initView() {
        // The layout has to be set before any findViewById call, otherwise every lookup returns
        // null.
        setContentView(R.layout.activity_my_order_commit);
        BaseTopInit.initSalesBar(this, false, "订单信息", "");
        btcommit = (Button) findViewById(R.id.bt_commit);
        llperiod = (LinearLayout) findViewById(R.id.ll_period);
        tvperiod = (TextView) findViewById(R.id.tv_period);
        etmoney = (EditText) findViewById(R.id.et_money);
        llsaleapplybanckarea = (LinearLayout) findViewById(R.id.ll_sale_apply_banck_area);
        tvarea = (TextView) findViewById(R.id.tv_area);
        etidcardnum = (EditText) findViewById(R.id.et_id_card_num);
        etphone = (EditText) findViewById(R.id.et_phone);
        etname = (EditText) findViewById(R.id.et_name);
    }

    // 地区选择
    private void showAreaPicker() {
        final OptionsPickerView<String> areapicker = new OptionsPickerView<>(this);
        // Both lists are passed together, so the second wheel shows the city list at the same
        // index as the selected province.
        areapicker.setPicker(provincelist, citylist, true);
        areapicker.setCyclic(false);
        areapicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的是三个级别的选中位置
                city = citylist.get(options1).get(option2);
                // Selected indices map back through the aligned lists; when a province and its
                // city share a name, only one name is shown.
                province = provincelist.get(options1);
                if (province.equals(city)) {
                    tvarea.setText(city);
                } else {
                    tvarea.setText(province + " " + city);
                }
            }
        });
        areapicker.show();
    }

    // 获取城市列表
    public void getCityList() {
        try {
            // Reads the whole area table from the app's assets and parses it with Gson into
            // CityModel.
            InputStream open = getResources().getAssets().open("citycodeapply.json");
            String cityjson = IOUtil.readFromStream(open);
            Gson gson = new Gson();
            CityModel cityModel = gson.fromJson(cityjson, CityModel.class);
            List<CityModel.CityBean> city = cityModel.city;
            for (CityModel.CityBean bean : city) {
                // Entries whose parentCode is "0" are treated as provinces; for each one the full
                // list is scanned again for entries whose parentCode equals its code.
                if ("0".equals(bean.parentCode)) {
                    provincelist.add(bean.name);
                    ArrayList<String> arrayList = new ArrayList<>();
                    citylistbean = new ArrayList<>();
                    for (CityModel.CityBean citya : city) {
                        if (citya.parentCode.equals(bean.code)) {
                            arrayList.add(citya.name);
                        }
                    }
                    // Appending in the same iteration as the province name keeps citylist aligned
                    // with provincelist.
                    citylist.add(arrayList);
                }
                if (!"0".equals(bean.parentCode)) {
                    citylistbean.add(bean);
                }
            }
        } catch (IOException e) {
            // If the asset cannot be read, the lists keep whatever was added so far, possibly
            // nothing, and the area picker shows no choices.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_period:
                // The keyboard is hidden first so it does not cover the picker.
                KeyBoardUtils.closeKeybord(llperiod, this);
                showPeriodPicker();
                break;
            case R.id.bt_commit:
                // checkInput has already shown the reason when it returns null, so nothing more is
                // done here in that case.
                final HashMap<String, String> params = checkInput();
                String money = etmoney.getText().toString().trim();
                if (params != null) {
                    // The amount was rejected when empty, so it can be parsed here; below
                    // 1,000,000 the order is sent without confirmation, e.g. 500000 goes straight
                    // to commitOrder.
                    if (Double.parseDouble(money) < 1000000) {
                        final Callback.Cancelable cancelable = commitOrder(params);
                        // commitOrder has shown the progress dialog before it returns, and only
                        // then is the back-key listener attached so that back cancels the pending
                        // request.
                        ProgressDialogUtils.progressDialog.setDialogListener(new MapWaitDialog.DialogListener() {
                            @Override public void onKeyBack() {
                                cancelable.cancel();
                            }
                        });
                        return;
                    }
                    // At one million or more, e.g. 2000000, a confirmation dialog shows the
                    // formatted amount and the order is sent only after the positive button.
                    String moneyText = NumberUtils.moneyGeshi(Double.parseDouble(money));
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setMessage("期望贷款金额为" + moneyText + "元,是否确定提交？");
                    builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            final Callback.Cancelable cancelable = commitOrder(params);
                            ProgressDialogUtils.progressDialog.setDialogListener(new MapWaitDialog.DialogListener() {
                                @Override public void onKeyBack() {
                                    cancelable.cancel();
                                }
                            });
                        }
                    });
                    builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    CustomDialog inputDialog = builder.create();
                    // Not cancelable, so the user has to choose either confirm or cancel.
                    inputDialog.setCancelable(false);
                    inputDialog.show();
                }
                break;
            case R.id.ll_sale_apply_banck_area:
                KeyBoardUtils.closeKeybord(llsaleapplybanckarea, this);
                showAreaPicker();
                break;
        }

    }

    private void showPeriodPicker() {
        OptionsPickerView<String> opc = new OptionsPickerView<>(this);
        final ArrayList<String> arrayList = new ArrayList<>();
        // Each label ends in a one-character suffix that checkInput strips before sending the
        // number of periods.
        arrayList.add("12期");
        arrayList.add("24期");
        arrayList.add("36期");
        opc.setPicker(arrayList);
        opc.setCyclic(false);
        opc.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的是三个级别的选中位置
                String s = arrayList.get(options1);
                tvperiod.setText(s);
            }
        });
        opc.show();
    }

    //  职业
    private void showProfessPicker() {
        HashMap<String, String> params = new HashMap<>();
        params.put("dictType", "10000");
        HttpUtils.Get(CZApi.COMMON_DICT, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e(result);
                Gson gson = new Gson();
                final DictBean dictBean = gson.fromJson(result, DictBean.class);
                if (dictBean.retCode == 1) {
                    final List<DictBean.DataBean> data = dictBean.data;
                    final ArrayList<String> arrayList = new ArrayList<>();
                    for (DictBean.DataBean bean : data) {
                        arrayList.add(bean.value);
                    }
                    OptionsPickerView<String> opc = new OptionsPickerView<>(MyOrderCommitActivity.this);
                    opc.setPicker(arrayList);
                    opc.setCyclic(false);
                    opc.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的是三个级别的选中位置
                            String s = arrayList.get(options1);
                            for (DictBean.DataBean bean : data) {
                                if (s.equals(bean.value)) {
                                }
                            }
                        }
                    });
                    opc.show();
                }
            }
        });
    }

    // 婚姻状态
    private void showMarriageDialog(Context ctx) {
        new ActionSheetDialog(ctx)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("已婚", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        LogUtils.e(which + "");
                    }
                }).addSheetItem("未婚", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                LogUtils.e(which + "");
            }
        }).show();
    }

    // 判断数据格式
    private HashMap<String, String> checkInput() {
        // Network availability is checked before any field, so offline users see only the network
        // message.
        if (!AppUtils.isNetAvailable(this)) {
            ToastUtils.showToastCenter(this, getResources().getString(R.string.net_error));
            return null;
        }
        String name = etname.getText().toString().trim();
        String phone = etphone.getText().toString().trim();
        String idcard = etidcardnum.getText().toString().trim();
        String money = etmoney.getText().toString().trim();
        String period = tvperiod.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        // Token and coordinates are read with "" as the default and added before validation, so
        // they are sent even when nothing was stored.
        String accessToken = (String) SPUtils.get(this, CodeMap.accessToken, "");
        String longitude = (String) SPUtils.get(this, "longitude", "");
        String latitude = (String) SPUtils.get(this, "latitude", "");
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put(CodeMap.accessToken, accessToken);
        // Fields are validated in screen order and the first failure shows its own toast and
        // returns null, so only one message appears at a time.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToastCenter(this, "请输入客户姓名");
            return null;
        }
        if (!ZhengZe.isPersonName(name)) {
            ToastUtils.showToastCenter(this, "姓名为2-30个中文字");
            return null;
        }
        params.put("userName", name);
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastCenter(this, "请输入手机号");
            return null;
        }
        if (!ZhengZe.isPhoneNum(phone)) {
            ToastUtils.showToastCenter(this, "手机号格式错误");
            return null;
        }
        params.put("mobilePhone", phone);
        if (TextUtils.isEmpty(idcard)) {
            ToastUtils.showToastCenter(this, "请输入身份证号");
            return null;
        }
        boolean idCard = CheckIdCard.isIDCard(idcard);
        if (!idCard) {
            ToastUtils.showToastCenter(this, "身份证格式错误");
            return null;
        }
        params.put("idCardNo", idcard);
        // param 包含 province 和 city
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
            ToastUtils.showToastCenter(this, "请选择所属地区");
            return null;
        }
        LogUtils.e("province" + province + city);
        params.put("province", province);
        params.put("city", city);
        if (TextUtils.isEmpty(money))
        {
            ToastUtils.showToastCenter(this, "请输入贷款金额");
            return null;
        }
        // The amount is sent exactly as typed; the limits on its format come from the watcher
        // installed by setPricePoint.
        params.put("expectAmount", money);
        if (TextUtils.isEmpty(period)) {
            ToastUtils.showToastCenter(this, "请选择贷款期限");
            return null;
        }
        // Drops the last character of the label, e.g. "36期" becomes "36".
        params.put("period", period.substring(0, period.length() - 1));
        return params;
    }

    // 提交订单业务逻辑
    private Callback.Cancelable commitOrder(final HashMap<String, String> params) {
        // The progress dialog is shown before the request starts; success, error and cancel
        // callbacks each dismiss it.
        ProgressDialogUtils.showProgressDialog(MyOrderCommitActivity.this);
        Callback.Cancelable cancelable = HttpUtils.Get(CZApi.ORDER_PLACE, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e(result);
                ProgressDialogUtils.dissMissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A response without retCode throws JSONException, which is only printed
                    // below, so the user stays on the form with no message.
                    int retCode = jsonObject.getInt("retCode");
                    if (retCode == 1) {
                        // The form is finished after opening the success screen, so back does not
                        // return to it.
                        startActivity(new Intent(MyOrderCommitActivity.this, MyOrderCommitSuccessActivity.class));
                        finish();
                    } else if (retCode == 1006) {
                        // Code 1006 opens the login screen without finishing this one, so the
                        // entered values remain when the user comes back.
                        startActivity(new Intent(MyOrderCommitActivity.this, LoginActivity.class));
                    } else {
                        // Any other code shows the server's retMsg as a toast.
                        String retMsg = jsonObject.getString("retMsg");
                        ToastUtils.showToastCenter(MyOrderCommitActivity.this, retMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed request the error is only logged and the dialog closed; the user
                // sees no message.
                super.onError(ex, isOnCallback);
                LogUtils.e("错误");
                ex.printStackTrace();
                ProgressDialogUtils.dissMissProgressDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
                LogUtils.e("取消");
                ProgressDialogUtils.dissMissProgressDialog();
            }


        });
        // The handle is returned so the caller can attach back-key cancellation to the progress
        // dialog.
        return cancelable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause with the same page name, so every visible
        // period is recorded as one visit.
        MobclickAgent.onPageStart("page40");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the onPageStart call in onResume.
        MobclickAgent.onPageEnd("page40");
        MobclickAgent.onPause(this);
    }
}
