/*
 * Collects the bank details for a sale application: the account area, the bank, the branch and the
 * card number, and then submits the application. The province and city lists are built once from a
 * bundled JSON asset in initData. The bank and branch lists are fetched from the server each time
 * their row is tapped, and the branch query uses the bank code and area code picked earlier.
 * Picker choices are held in fields until commit, when checkInput validates the shown text, copies
 * the choices into the activity's request map, and onCommitApply sends that map. In the bank and
 * branch queries, retCode 1 builds a picker, 1006 opens the login screen, and any other code shows
 * retMsg.
 */
package com.rennovia.smallrichman.ui.discover.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.fragment.BaseFragment;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.discover.activity.MyOrderCommitSuccessActivity;
import com.rennovia.smallrichman.ui.discover.activity.SaleApplyActivity;
import com.rennovia.smallrichman.ui.discover.mode.BankBean;
import com.rennovia.smallrichman.ui.discover.mode.BranchBankName;
import com.rennovia.smallrichman.ui.index.mode.CityModel;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.activity.UserApplyAgreeActivity;
import com.rennovia.smallrichman.utils.IOUtil;
import com.rennovia.smallrichman.utils.KeyBoardUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * xUtils binds the views from the ContentView layout through the ViewInject ids, and the fragment
 * itself handles every row click and the agreement checkbox.
 */
@ContentView(R.layout.sales_apply_banck_info)
public class SaleApplyBanckInfo extends BaseFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    @ViewInject(R.id.ll_sale_apply_banck_area)
    private LinearLayout llBankArea;
    @ViewInject(R.id.ll_sale_apply_banck_name)
    private LinearLayout llBankName;
    @ViewInject(R.id.ll_sale_apply_banck)
    private LinearLayout llBank;
    /**
     * Province names in picker order; index i here matches entry i of citylist.
     */
    private ArrayList<String> provinceList;
    /**
     * Every asset entry whose parentCode is not "0"; it is searched by name to find the code of
     * the chosen city.
     */
    private ArrayList<CityModel.CityBean> cityList;
    /**
     * For each province index, the names of the entries whose parentCode equals that province's
     * code, in asset order; this is the picker's second column.
     */
    private ArrayList<ArrayList<String>> citylist;
    private String province;
    private String city;
    /**
     * Set by the area picker and sent as areaCode in the branch query.
     */
    private String cityCode;
    private SaleApplyActivity mSaleApplyActivity;
    private String bankName;
    /**
     * Code of the chosen bank, sent as bankCode in both the branch query and the application.
     */
    private String bankNo;
    @ViewInject(R.id.tv_area)
    private TextView tvArea;
    @ViewInject(R.id.tv_banck)
    private TextView tvBank;
    @ViewInject(R.id.tv_banck_name)
    private TextView tvBankName;
    @ViewInject(R.id.bt_sale_apply_commit)
    private Button commit;
    @ViewInject(R.id.tv_sale_apply_agree)
    private TextView agree;
    @ViewInject(R.id.cb_sale_apply_ckb)
    private CheckBox isAgree;
    @ViewInject(R.id.et_sale_apply_card_num)
    private EditText account;
    @ViewInject(R.id.et_sale_apply_card_num_insure)
    private EditText reAccount;
    /**
     * Read from SPUtils in initData, with an empty string as the default, and added to the bank
     * and branch queries.
     */
    private String accessToken;
    /**
     * Branch code and name from the branch picker, sent as branchBankNo and branchBankName.
     */
    private String branchNo;
    private String allBankName;
    /**
     * Map returned by the activity's getRequsetParams; checkInput adds the bank fields to it and
     * onCommitApply sends it.
     */
    private HashMap<String, String> requestParams;

    @Override
    protected void initView() {
        commit.setOnClickListener(this);
        llBank.setOnClickListener(this);
        llBankArea.setOnClickListener(this);
        llBankName.setOnClickListener(this);
        agree.setOnClickListener(this);
        isAgree.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        // The cast requires the host to be a SaleApplyActivity; any other host throws
        // ClassCastException here.
        mSaleApplyActivity = (SaleApplyActivity)context;
        requestParams = mSaleApplyActivity.getRequsetParams();
        accessToken = (String) SPUtils.get(context, CodeMap.accessToken,"");
        // Both lists must exist before getCityList appends to them; cityList is created inside
        // getCityList instead.
        provinceList = new ArrayList<>();
        citylist = new ArrayList<>();
        getCityList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_sale_apply_banck_area:
                KeyBoardUtils.closeKeybord(llBankArea, context);
                showBankAreaPicker();
                break;
            case R.id.ll_sale_apply_banck:
                KeyBoardUtils.closeKeybord(llBank, context);
                showBankPicker();
                break;
            case R.id.ll_sale_apply_banck_name:
                KeyBoardUtils.closeKeybord(llBankName, context);
                showBankNamePicker();
                break;
            case R.id.tv_sale_apply_agree:
                KeyBoardUtils.closeKeybord(agree, context);
                startActivity(new Intent(context, UserApplyAgreeActivity.class));
                break;
            case R.id.bt_sale_apply_commit:
                KeyBoardUtils.closeKeybord(commit, context);
                // The application is sent only after checkInput passes, because checkInput is what
                // puts the bank fields into requestParams.
                if(checkInput()){
                    onCommitApply();
                }
                break;
        }
    }
    /**
     * 获取银行开户地区
     *
     */
    private void showBankAreaPicker() {
        OptionsPickerView<String> areapicker = new OptionsPickerView<>(context);
        // The true flag links the columns, so the city column shows only the cities of the
        // selected province.
        areapicker.setPicker(provinceList, citylist, true);
        areapicker.setCyclic(false);
        areapicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 indexes the province and option2 the city within it; for example,
                // province index 2 and city index 0 read citylist.get(2).get(0).
                city = citylist.get(options1).get(option2);
                LogUtils.e(city);
                province = provinceList.get(options1);
                // Matching is by name with no break, so if two entries share a name the last one's
                // code wins; if none match, cityCode keeps its previous value.
                for (CityModel.CityBean bean : cityList) {
                    if (city.equals(bean.name)) {
                        cityCode = bean.code;
                    }
                }
                // The branch depends on the area, so its shown text is cleared and checkInput then
                // refuses to commit until a branch is picked again; branchNo and allBankName keep
                // their old values until that happens.
                tvBankName.setText("");
                // When the province and city names are equal, the name is shown once; for example,
                // "X" and "X" display as "X" rather than "X X".
                if (province.equals(city)) {
                    tvArea.setText(city);
                } else {
                    tvArea.setText(province + " " + city);
                }
            }
        });
        areapicker.show();
    }
    /**
     * 获取开户地区的城市
     */
    public void getCityList() {
        try {
            // On IOException the trace is only printed, so the lists stay empty and the area
            // picker has nothing to show.
            InputStream open = getResources().getAssets().open("citycodeapply.json");
            String cityjson = IOUtil.readFromStream(open);
            Gson gson = new Gson();

            CityModel cityModel = gson.fromJson(cityjson, CityModel.class);
            List<CityModel.CityBean> city = cityModel.city;
            cityList = new ArrayList<>();
            for (CityModel.CityBean bean : city) {
                // Entries with parentCode "0" are the provinces; each one gets its city list at
                // the same index.
                if ("0".equals(bean.parentCode)) {
                    provinceList.add(bean.name);
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (CityModel.CityBean citybean : city) {
                        // Each province scans the whole asset again, so every entry must have a
                        // non-null parentCode.
                        if (citybean.parentCode.equals(bean.code)) {
                            arrayList.add(citybean.name);
                        }
                    }
                    citylist.add(arrayList);
                }
                // Every non-top-level entry is kept here, whatever its parent, for the code
                // lookup.
                if (!"0".equals(bean.parentCode)) {
                    cityList.add(bean);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     *  查询银行名称
     */
    private void showBankPicker() {
        // The bank list is queried again on every tap, with no caching.
        HashMap<String, String> params = new HashMap<>();
        params.put(CodeMap.accessToken, accessToken);
        HttpUtils.Get(CZApi.BANK_QUERY, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Gson gson = new Gson();
                BankBean bankBean = gson.fromJson(result, BankBean.class);
                int retCode = bankBean.retCode;
                if (retCode == 1) {
                    final List<BankBean.DataBean> data = bankBean.data;
                    // A null data list shows nothing and gives no message.
                    if (data != null) {
                        final HashMap<String, String> hashMap = new HashMap<>();
                        final ArrayList<String> list = new ArrayList<>();
                        for (BankBean.DataBean s : data) {
                            // If two banks share a name, the later code overwrites the earlier one
                            // in the map, while the list keeps both names.
                            hashMap.put(s.bankName, s.bankCode);
                            list.add(s.bankName);
                        }
                        OptionsPickerView<String> areapicker = new OptionsPickerView<>(context);
                        areapicker.setPicker(list);
                        areapicker.setCyclic(false);
                        areapicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3) {
                                bankName = list.get(options1);
                                bankNo = hashMap.get(bankName);
                                // A new bank makes the chosen branch invalid, so the branch text
                                // is cleared for the same reason as in the area picker.
                                tvBankName.setText("");
                                tvBank.setText(bankName);
                            }
                        });
                        areapicker.show();
                    }
                } else if (retCode == 1006) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    ToastUtils.showToastCenter(context, bankBean.retMsg);
                }
            }
        });
    }
    /**
     *  选择支行名称
     */
    private void showBankNamePicker() {
        // Until a bank and an area have been picked, bankNo and cityCode are still null when they
        // are put into the query.
        HashMap<String, String> params = new HashMap<>();
        params.put(CodeMap.accessToken, accessToken);
        params.put("bankCode", bankNo);
        params.put("areaCode", cityCode);
        HttpUtils.Get(CZApi.BANKBRANCH_QUERY, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Gson gson = new Gson();
                BranchBankName branchBankName = gson.fromJson(result, BranchBankName.class);
                int retCode = branchBankName.retCode;
                LogUtils.e(result);
                if (retCode == 1) {
                    final List<BranchBankName.DataBean> data = branchBankName.data;
                    if (data != null) {
                        final ArrayList<String> list = new ArrayList<>();
                        for (BranchBankName.DataBean dataBean : data) {
                            list.add(dataBean.bankName);
                        }
                        // An empty result means the chosen bank has no branch in the chosen area,
                        // and the user is told to pick another area.
                        if (list.size() == 0) {
                            ToastUtils.showToastCenter(context, "该地区暂无此银行，请选择其他地区");
                        } else {
                            // This picker is the app's own OptionsPickerView class, not the
                            // pickerview library class used by the other two pickers.
                            final com.rennovia.smallrichman.view.OptionsPickerView<String> areapicker = new com.rennovia.smallrichman.view.OptionsPickerView<>(context);
                            areapicker.setPicker(list);
                            areapicker.setCyclic(false);
                            areapicker.setOnoptionsSelectListener(new com.rennovia.smallrichman.view.OptionsPickerView.OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int option2, int options3) {
                                    allBankName = list.get(options1);
                                    // branchNo is taken from the last data entry whose name equals
                                    // the chosen one.
                                    for (BranchBankName.DataBean bean : data) {
                                        if (allBankName.equals(bean.bankName)) {
                                            branchNo = bean.bankNo;
                                            LogUtils.e(branchNo+"branchno");
                                        }
                                    }
                                    tvBankName.setText(allBankName);
                                }
                            });
                            areapicker.show();
                        }
                    }
                } else if (retCode == 1006) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    ToastUtils.showToastCenter(context, branchBankName.retMsg);
                }
            }
        });
    }
    /**
     * 提交申请
     */
    private void onCommitApply() {
        HttpUtils.Get(CZApi.SALE_APPLY, requestParams, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing retCode or retMsg throws JSONException, which is only printed, so
                    // the user sees no message.
                    int retCode = jsonObject.getInt("retCode");
                    String retMsg = jsonObject.getString("retMsg");
                    if (retCode != 1) {
                        ToastUtils.showToastCenter(context, retMsg);
                    }else {
                        Intent intent = new Intent(context,MyOrderCommitSuccessActivity.class);
                        intent.putExtra("warning","您的申请已提交，等待审核中");
                        startActivity(intent);
                        // On success the host activity is finished after the success screen
                        // starts, so going back does not return to the form.
                        mSaleApplyActivity.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 检验输入
     * @return 布尔值
     */
    private boolean checkInput(){
        // The checks run in a fixed order and only the first failure is shown; for example, a bank
        // picked with an empty area shows only the area message.
        boolean result = false;
        // Validation reads the displayed text, not the fields, so the clearing done by the pickers
        // decides what counts as missing.
        String bank = tvBank.getText().toString().trim();
        String bank_area = tvArea.getText().toString().trim();
        String bank_name = tvBankName.getText().toString().trim();
        String card_num = account.getText().toString().trim();
        String card_num_insure = reAccount.getText().toString().trim();
        if(TextUtils.isEmpty(bank)){
            ToastUtils.showToastCenter(context, "请选择银行");
        } else if(TextUtils.isEmpty(bank_area)){
            ToastUtils.showToastCenter(context, "请选择开户地区");
        }else if(TextUtils.isEmpty(bank_name)){
            ToastUtils.showToastCenter(context, "请选择开户行");
        }else if(TextUtils.isEmpty(card_num)){
            ToastUtils.showToastCenter(context, "请输入银行卡号");
        }else if(TextUtils.isEmpty(card_num_insure)){
            ToastUtils.showToastCenter(context, "请输入银行卡号");
        }else if(!card_num.equals(card_num_insure)){
            ToastUtils.showToastCenter(context, "两次银行卡号输入不一致");
        }else {
            // The values are copied into the shared map only once every check has passed; the bank
            // name comes from the shown text, and the codes come from the picker fields.
            requestParams.put("bankName",bank);
            requestParams.put("bankCode",bankNo);
            requestParams.put("branchBankName",allBankName);
            requestParams.put("branchBankNo",branchNo);
            requestParams.put("bankProvince",province);
            requestParams.put("bankCardNo",card_num);
            requestParams.put("bankCity",city);
            result = true;
        }
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The commit button follows the agreement checkbox, so it is enabled only while the box is
        // checked.
        commit.setEnabled(isChecked);
    }
}
