/*
 * Collects a sales applicant's name, ID card number, region and organization name, and sends them
 * on one of two paths depending on whether the user already has a bound bank card. At startup it
 * builds province and city lists from a bundled JSON asset for a two-column picker. It also
 * fetches the user's info to prefill the form and detect a bound card. Region choices from the
 * picker are kept in the province and city fields, which both submit paths and onResume read. On
 * Next, a user with a bound card is submitted directly to the server; any other user is validated,
 * their values are written into the host activity's request parameter map, and the activity is
 * asked to switch fragments.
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
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.http.DoHttpsUtils;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.discover.activity.MyOrderCommitSuccessActivity;
import com.rennovia.smallrichman.ui.discover.activity.SaleApplyActivity;
import com.rennovia.smallrichman.ui.discover.mode.UserInfoBean;
import com.rennovia.smallrichman.ui.index.mode.CityModel;
import com.rennovia.smallrichman.ui.mine.activity.UserApplyAgreeActivity;
import com.rennovia.smallrichman.utils.CheckIdCard;
import com.rennovia.smallrichman.utils.IOUtil;
import com.rennovia.smallrichman.utils.KeyBoardUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.utils.UIUtils;
import com.rennovia.smallrichman.utils.ZhengZe;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleApplyPersonalInfo extends NoStatusBaseFragment implements View.OnClickListener {


    /**
     * Host activity, cast from mContext in initFragmentData; supplies the request parameter map,
     * switches fragments, and is finished after a successful direct submission.
     */
    private SaleApplyActivity mSaleApplyActivity;

    private CheckBox cbregckb;
    private TextView tvsaleapplyagree;
    private Button btsaleapplynext;
    private EditText etsaleapplypersonalinstitutename;
    private LinearLayout llbelongarea;
    private TextView tvarea;
    private EditText etsaleapplypersonalidcardnum;
    private EditText etsaleapplypersonalname;
    /**
     * Set only by the area picker callback and null until a region is chosen; both submit paths
     * send it as is.
     */
    private String city;
    private String province;
    /**
     * Kept parallel to citylist: index i of citylist holds the cities of province i, and the
     * picker callback relies on that alignment.
     */
    private ArrayList<String> provincelist;
    private ArrayList<ArrayList<String>> citylist;
    private LinearLayout ll_top_step;
    private LinearLayout ll_id_card;
    private LinearLayout ll_name;
    private LinearLayout ll_bank_card;
    private TextView tv_bank_card;
    /**
     * Set only when the server reports bankAuthStatus 2; otherwise it stays 0. In onClick this
     * value chooses between direct submission and validation followed by a fragment switch.
     */
    private int BANK_CARD_AUTO_STATUS = 0;

    @Override
    public void initFragmentData() {
        mSaleApplyActivity = (SaleApplyActivity) mContext;
        // The lists must exist before getCityList appends to them.
        provincelist = new ArrayList<>();
        citylist = new ArrayList<>();
        getCityList();
        getUserInfo();
        initListener();
    }

    @Override
    public View initFragmentView() {
        View inflate = UIUtils.inflate(R.layout.sales_apply_personal_info);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        cbregckb = (CheckBox) inflate.findViewById(R.id.cb_sale_apply_ckb);
        tvsaleapplyagree = (TextView) inflate.findViewById(R.id.tv_sale_apply_agree);
        btsaleapplynext = (Button) inflate.findViewById(R.id.bt_sale_apply_next);
        etsaleapplypersonalinstitutename = (EditText) inflate.findViewById(R.id.et_sale_apply_personal_institute_name);
        llbelongarea = (LinearLayout) inflate.findViewById(R.id.ll_belong_area);
        tvarea = (TextView) inflate.findViewById(R.id.tv_area);
        etsaleapplypersonalidcardnum = (EditText) inflate.findViewById(R.id.et_sale_apply_personal_id_card_num);
        etsaleapplypersonalname = (EditText) inflate.findViewById(R.id.et_sale_apply_personal_name);
        ll_top_step = (LinearLayout) inflate.findViewById(R.id.ll_top_step);
        ll_id_card = (LinearLayout) inflate.findViewById(R.id.ll_id_card);
        ll_name = (LinearLayout) inflate.findViewById(R.id.ll_name);
        ll_bank_card = (LinearLayout) inflate.findViewById(R.id.ll_bank_card);
        tv_bank_card = (TextView) inflate.findViewById(R.id.tv_sale_apply_personal_bank_card);

    }

    private void initListener() {
        llbelongarea.setOnClickListener(this);
        btsaleapplynext.setOnClickListener(this);
        // The Next button's enabled state follows the agreement checkbox, so it can only be
        // pressed while the box is checked once the box has been toggled.
        cbregckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btsaleapplynext.setEnabled(isChecked);
            }
        });
        tvsaleapplyagree.setOnClickListener(this);
    }

    /**
     * An entry whose parentCode is "0" is treated as a province, and a nested scan collects every
     * entry whose parentCode equals that province's code. For example, a province with code "11"
     * and two entries with parentCode "11" adds one name to provincelist and a two-name list to
     * citylist. A province with no children gets an empty list. On IOException the error is only
     * printed, and the lists keep whatever was added.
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
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (CityModel.CityBean citybean : city) {
                        if (citybean.parentCode.equals(bean.code)) {
                            arrayList.add(citybean.name);
                        }
                    }
                    citylist.add(arrayList);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_belong_area:
                KeyBoardUtils.closeKeybord(llbelongarea, mContext);
                showAreaPicker();
                break;
            case R.id.tv_sale_apply_agree:
                KeyBoardUtils.closeKeybord(tvsaleapplyagree, mContext);
                startActivity(new Intent(mContext, UserApplyAgreeActivity.class));
                break;
            case R.id.bt_sale_apply_next:
                KeyBoardUtils.closeKeybord(btsaleapplynext, mContext);
                // A bound-card user skips the personal-info validation and the next step, and
                // submits immediately.
                if (BANK_CARD_AUTO_STATUS == 2) {
                    bindCardApply();
                } else {
                    // The fragment switches only when every check passes and the values have been
                    // stored.
                    if (enterBanckInfoFragment()) {
                        changeActivityView();
                    }
                }
                break;
        }
    }

    //已绑卡用户直接提交申请
    private void bindCardApply() {
        // Only the area and organization name are checked here, and values are not trimmed. Name
        // and ID number come from the fields getUserInfo prefilled, which are hidden for
        // bound-card users. Parameters go into a fresh map, not the activity's map.
        HashMap<String, String> params = new HashMap<>();
        String name = etsaleapplypersonalname.getText().toString();
        String idcardnum = etsaleapplypersonalidcardnum.getText().toString();
        String institutename = etsaleapplypersonalinstitutename.getText().toString();
        String area = tvarea.getText().toString();
        if (TextUtils.isEmpty(area)) {
            ToastUtils.showToastCenter(mContext, "请选择所属地区");
        } else if (TextUtils.isEmpty(institutename)) {
            ToastUtils.showToastCenter(mContext, "请输入机构名称");
        } else {
            LogUtils.e(province + city + institutename);
            params.put("userName", name);
            params.put("idCardNo", idcardnum);
            params.put("province", province);
            params.put("city", city);
            params.put("organizationName", institutename);
            // The onFinished and onError callbacks are empty, so a network failure shows the user
            // nothing.
            DoHttpsUtils.DoGetHttp(CZApi.SALE_APPLYEXT, params, new DoHttpsUtils.MyBackParam() {
                @Override
                public void onFinished() {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e("申请" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A retCode of 1 counts as success; any other code shows the server's
                        // retMsg. A malformed body or a missing key falls through to the
                        // parse-error toast.
                        if (jsonObject.getInt("retCode") == 1) {
                            Intent intent = new Intent(mContext, MyOrderCommitSuccessActivity.class);
                            intent.putExtra("warning", "您的申请已提交，等待审核中");
                            startActivity(intent);
                            // The host activity is finished, so Back from the success screen does
                            // not reopen the form.
                            mSaleApplyActivity.finish();
                        } else {
                            ToastUtils.showToastCenter(mContext, jsonObject.getString("retMsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToastCenter(mContext, "数据解析错误");
                    }
                }
            });
        }
    }

    private void showAreaPicker() {
        OptionsPickerView areapicker = new OptionsPickerView(mContext);
        // The picker is linked: the second column shows the citylist entry for whichever province
        // is selected in the first column.
        areapicker.setPicker(provincelist, citylist, true);
        areapicker.setCyclic(false);
        areapicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The option indices map straight onto the parallel lists. If the city name equals
                // the province name, it is shown once; otherwise it is shown as "province city",
                // so province "A" with city "B" displays "A B".
                city = citylist.get(options1).get(option2);
                province = provincelist.get(options1);
                if (city.equals(province)) {
                    tvarea.setText(city);
                } else {
                    tvarea.setText(province + " " + city);
                }
            }
        });
        areapicker.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The area text is rebuilt from the stored selection when the fragment resumes. This is
        // skipped while either value is empty.
        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(province)) {
            if (city.equals(province)) {
                tvarea.setText(city);
            } else {
                tvarea.setText(province + " " + city);
            }
        }

    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and stops. Name must pass
     * ZhengZe.isPersonName and the ID number must pass CheckIdCard.isIDCard. Only when every check
     * passes are the trimmed values written into the activity's map and true returned.
     */
    private boolean enterBanckInfoFragment() {
        boolean flag = false;
        String name = etsaleapplypersonalname.getText().toString().trim();
        String institute_name = etsaleapplypersonalinstitutename.getText().toString().trim();
        String card_num = etsaleapplypersonalidcardnum.getText().toString().trim();
        String area = tvarea.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToastCenter(mContext, "请输入真实姓名");
        } else if (!ZhengZe.isPersonName(name)) {
            ToastUtils.showToastCenter(mContext, "姓名为2-30个中文字");
        } else if (TextUtils.isEmpty(card_num)) {
            ToastUtils.showToastCenter(mContext, "请输入身份证号");
        } else if (!CheckIdCard.isIDCard(card_num)) {
            ToastUtils.showToastCenter(mContext, "身份证格式错误");
        } else if (TextUtils.isEmpty(area)) {
            ToastUtils.showToastCenter(mContext, "请选择所属地区");
        } else if (TextUtils.isEmpty(institute_name)) {
            ToastUtils.showToastCenter(mContext, "请输入机构名称");
        } else {
            // Writing into the map returned by the activity, rather than a local one, makes these
            // values part of the activity's shared request parameters.
            HashMap<String, String> requsetParams = mSaleApplyActivity.getRequsetParams();
            requsetParams.put("userName", name);
            requsetParams.put("idCardNo", card_num);
            requsetParams.put("organizationName", institute_name);
            requsetParams.put("province", province);
            requsetParams.put("city", city);
            flag = true;
        }

        return flag;
    }

    private void changeActivityView() {
        mSaleApplyActivity.switchFragment();
    }

    public void getUserInfo() {
        // The user-info request sends the activity's request parameters. Prefilling happens only
        // when retCode is 1 and data is present.
        HttpUtils.Get(CZApi.USER_INFO, mSaleApplyActivity.getRequsetParams(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e(result);
                Gson gson = new Gson();
                UserInfoBean userInfoBean = gson.fromJson(result, UserInfoBean.class);

                if (userInfoBean.retCode == 1) {
                    UserInfoBean.DataBean data = userInfoBean.data;
                    if (data != null) {
                        String userName = data.userName;
                        String idCardNo = data.idCardNo;
                        int bankAuthStatus = data.bankAuthStatus;
                        //已绑卡：隐藏姓名、身份证和步骤栏，显示银行卡
                        if (bankAuthStatus == 2) {
                            // Only status 2 is recorded. It hides the name, ID card and step bar,
                            // and shows the bank card instead. The name and ID fields are still
                            // filled below, so bindCardApply can send them.
                            BANK_CARD_AUTO_STATUS = bankAuthStatus;
                            ll_name.setVisibility(View.GONE);
                            ll_bank_card.setVisibility(View.VISIBLE);
                            ll_id_card.setVisibility(View.GONE);
                            ll_top_step.setVisibility(View.GONE);
                            // Concatenating with an empty string turns bankCardNo into text
                            // whatever its type.
                            tv_bank_card.setText(data.bankCardNo + "");
                        }
                        // Server values overwrite the fields only when non-empty, so an empty
                        // value leaves user input untouched.
                        if (!TextUtils.isEmpty(userName)) {
                            etsaleapplypersonalname.setText(userName);
                        }
                        if (!TextUtils.isEmpty(idCardNo)) {
                            etsaleapplypersonalidcardnum.setText(idCardNo);
                        }
                    }
                }
            }
        });
    }
}
