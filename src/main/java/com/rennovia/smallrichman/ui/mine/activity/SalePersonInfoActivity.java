/*
 * Shows a salesperson's profile and lets them change only the organization name and its province
 * and city. onCreate reads the stored access token, binds the views, loads the province and city
 * lists from a bundled asset, and then fetches the profile. The fetch callback fills the views and
 * masks the ID card and bank card numbers. The area picker writes the chosen names into the shared
 * province and city fields, which the commit later sends with the trimmed organization name. A
 * server code of 1006 sends the user to the login screen.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.rennovia.smallrichman.ui.index.mode.CityModel;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.mode.SaleManInfoBean;
import com.rennovia.smallrichman.utils.AppUtils;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.IOUtil;
import com.rennovia.smallrichman.utils.KeyBoardUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SalePersonInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvname, tvidcard, tvarea, tvbankname, tvbankarea, tvbranchbankname, tvcardnumb, tvcardnumbinsure;
    private EditText etsaleinstitute;
    private Button btcommit;
    private LinearLayout llbelongarea;
    /**
     * These are parallel lists: citylist entry i holds the city names of the province at
     * provincelist index i, and the picker and its listener depend on that matching order.
     */
    private ArrayList<String> provincelist = new ArrayList<>();
    private ArrayList<ArrayList<String>> citylist = new ArrayList<>();

    /**
     * Only the area picker sets these; the names shown from the loaded profile do not fill them,
     * so they stay null until the user picks an area.
     */
    private String city, province;
    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_person_info);

        // This is read before initData because the profile request sends it; an empty string is
        // the default when no token is stored.
        accessToken = (String) SPUtils.get(this, CodeMap.accessToken, "");

        // Views must be bound before the profile request starts, because its callback writes into
        // them.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        btcommit.setOnClickListener(this);
        llbelongarea.setOnClickListener(this);
    }

    private void initData() {
        getSalesManInfo();
    }

    private void initView() {
        BaseTopInit.initSalesBar(this, false, "修改信息", "");

        btcommit = (Button) findViewById(R.id.bt_commit);

        tvcardnumbinsure = (TextView) findViewById(R.id.tv_card_numb_insure);
        tvcardnumb = (TextView) findViewById(R.id.tv_card_numb);
        tvbranchbankname = (TextView) findViewById(R.id.tv_branch_bank_name);
        tvbankarea = (TextView) findViewById(R.id.tv_bank_area);
        tvbankname = (TextView) findViewById(R.id.tv_bank_name);
        etsaleinstitute = (EditText) findViewById(R.id.et_sale_institute);
        llbelongarea = (LinearLayout) findViewById(R.id.ll_belong_area);
        tvarea = (TextView) findViewById(R.id.tv_area);
        tvidcard = (TextView) findViewById(R.id.tv_id_card);
        tvname = (TextView) findViewById(R.id.tv_name);

        // The asset is read synchronously on the UI thread, so the picker lists are ready before
        // any click.
        getCityList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_commit: //提交
                KeyBoardUtils.closeKeybord(btcommit, this);
                changeSaleManInfo();
                break;
            case R.id.ll_belong_area: //省市
                KeyBoardUtils.closeKeybord(llbelongarea, this);
                showAreaPicker();
                break;
        }
    }

    //获取个人信息
    public void getSalesManInfo() {
        HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put(CodeMap.accessToken, accessToken);
        // The callback acts only on retCode 1, which fills the views, and 1006, which opens login
        // and closes this screen; any other code leaves the views as laid out.
        HttpUtils.Get(CZApi.SALE_USER_INFO, hashMap, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e(result);
                Gson gson = new Gson();

                SaleManInfoBean saleManInfoBean = gson.fromJson(result, SaleManInfoBean.class);
                int retCode = saleManInfoBean.retCode;
                if (retCode == 1) {
                    SaleManInfoBean.DataBean data = saleManInfoBean.data;
                    if (data != null) {
                        tvname.setText(data.userName);
                        String idCardNo = data.idCardNo;
                        if (!TextUtils.isEmpty(idCardNo)) {
                            // This keeps the first and last characters and swaps the text between
                            // them for a fixed run of 16 asterisks. For an 18-character number,
                            // characters 2 to 17 (16 of them) become asterisks, so the length
                            // stays 18.
                            String replace = idCardNo.replace(idCardNo.substring(1, idCardNo.length() - 1), "****************");
                            tvidcard.setText(replace);
                        }

                        tvarea.setText(data.province + " " + data.city);
                        etsaleinstitute.setText(data.organizationName);

                        tvbankname.setText(data.bankName);
                        tvbankarea.setText(data.bankProvince + " " + data.bankCity);
                        tvbranchbankname.setText(data.branchBankName);

                        String cardNo = data.cardNo;
                        if (!TextUtils.isEmpty(cardNo)) {
                            // This shows the first six and last four digits with six asterisks
                            // between them, so a 16-digit number becomes 6 + 6 + 4 = 16
                            // characters. Both card-number views get the same masked text.
                            String substring = cardNo.substring(0, 6);
                            String substring1 = cardNo.substring(cardNo.length() - 4, cardNo.length());
                            String replace = substring + "******" + substring1;
                            tvcardnumb.setText(replace);
                            tvcardnumbinsure.setText(replace);
                        }

                    }
                } else if (retCode == 1006) {
                    startActivity(new Intent(SalePersonInfoActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });
    }


    //修改个人信息
    public void changeSaleManInfo() {
        // The network is checked first, so no validation message appears while offline.
        if (!AppUtils.isNetAvailable(this)) {
            ToastUtils.showToastCenter(this, getResources().getString(R.string.net_error));
        } else {
            HashMap<String, String> params = new HashMap<>();
            // The name is trimmed before the length check, so " ab " counts as 2 characters and
            // passes the 2–20 rule.
            String institute = etsaleinstitute.getText().toString().trim();

            if (TextUtils.isEmpty(institute)) {
                ToastUtils.showToastCenter(this, "请输入机构名称");
            } else if (institute.length() < 2 || institute.length() > 20) {
                ToastUtils.showToastCenter(this, "机构名称为2-20个字符");
            } else {
                params.put(CodeMap.accessToken, accessToken);
                params.put("organizationName", institute);
                params.put("province", province);
                params.put("city", city);
                HttpUtils.Get(CZApi.SALE_USER_INFO_UPDATE, params, new MyCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        LogUtils.e(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt throws JSONException when retCode is missing or not numeric,
                            // and that case is only printed, with no message to the user.
                            int retCode = jsonObject.getInt("retCode");
                            if (retCode == 1) {
                                // On success the screen just closes and no data is passed back.
                                finish();
                            } else if (retCode == 1006) {
                                // Unlike the profile load, this branch does not call finish, so
                                // this screen stays under the login screen.
                                startActivity(new Intent(SalePersonInfoActivity.this, LoginActivity.class));
                            } else {
                                String retMsg = jsonObject.getString("retMsg");
                                ToastUtils.showToastCenter(SalePersonInfoActivity.this, retMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    //获取省市列表数据
    public void getCityList() {
        try {
            // The asset is a flat list of entries linked by parentCode, and entries whose
            // parentCode is "0" are taken as provinces.
            InputStream open = getResources().getAssets().open("citycodeapply.json");
            String cityjson = IOUtil.readFromStream(open);

            Gson gson = new Gson();

            CityModel cityModel = gson.fromJson(cityjson, CityModel.class);

            List<CityModel.CityBean> city = cityModel.city;

            // For each province the whole list is scanned again for its children, so the cost
            // grows with the square of the entry count; cities keep the asset's order.
            for (CityModel.CityBean cityBean : city) {
                if ("0".equals(cityBean.parentCode)) {
                    provincelist.add(cityBean.name); //省份数据
                    ArrayList<String> cl = new ArrayList<>(); //市的数据
                    for (CityModel.CityBean bean : city) {
                        if (bean.parentCode.equals(cityBean.code)) {
                            cl.add(bean.name);
                        }
                    }
                    citylist.add(cl);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //选择本机构所在地对话框
    private void showAreaPicker() {
        final OptionsPickerView<String> areapicker = new OptionsPickerView<>(this);
        // The true argument links the second column to the first, so the city column follows the
        // chosen province index.
        areapicker.setPicker(provincelist, citylist, true);
        areapicker.setCyclic(false);
        areapicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                // Only two columns are set, so options3 is ignored; options1 indexes both lists
                // and relies on their matching order.
                city = citylist.get(options1).get(options2);
                province = provincelist.get(options1);

                // When the city and province names are the same, the name is shown once instead of
                // twice.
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
    protected void onResume() {
        super.onResume();
        // Page start and end calls must pair: the page starts here and ends in onPause under the
        // same page name.
        MobclickAgent.onPageStart("page45");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page45");
        MobclickAgent.onPause(this);
    }
}
