/*
 * Shows the signed-in user's vehicle insurance by fetching the list of insured plates, then the
 * detail of one chosen policy, and filling the screen with it. getNetData requests the list with
 * the stored access token, and processData parses it, sets up the plate selector, posts a state to
 * mHandler and requests the first policy's detail. mHandler switches between the loading, error,
 * empty and content layouts. getInsureMessage and processDataMessage parse the detail into data1,
 * and initViewData writes it to the views. showCarPicker lets the user pick another plate, which
 * repeats the detail request, and a renewal button shown only when renewalType is "1" submits
 * through putRenewal.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.BaseActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.mode.CarInsureBean;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.DateUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_insure)
public class MyInsureActivity extends BaseActivity {

    /**
     * Renewal endpoint built from the base URL; only putRenewal uses it.
     */
    private String renewalUrl=CZApi.BASE_URL+"user/renewal/post";
    /**
     * Entries from the last successful list response; picker positions index into it, in the same
     * order as arrayList.
     */
    private List<InsureCarListBean.DataBean> data;
    /**
     * List entry whose detail is being shown; initViewData reads its plate, so processData sets it
     * to the first entry and the picker sets it to the chosen one before each detail request.
     */
    private InsureCarListBean.DataBean bean;
    /**
     * Replaced only when a detail response has retCode 1; the renewal click reads the compulsory
     * policy id from it at click time.
     */
    private CarInsureBean.DataBean data1;//给界面赋值的对象
    @ViewInject(R.id.iv_plateNo_arrow)
    private ImageView ivPlateNoArrow;
    @ViewInject(R.id.tv_insureCompany)
    private TextView tvinsureCompany;
    @ViewInject(R.id.bt_renewal)
    private Button btRenewal;
    /**
     * Read once in initData from preferences with an empty default, then sent with every request
     * this screen makes.
     */
    private String accessToken;
    @ViewInject(R.id.scl_myinsure)
    private ScrollView sclmyInsure;
    @ViewInject(R.id.ll_layout_loading)
    private LinearLayout llLoading;
    @ViewInject(R.id.rl_layout_empty)
    private RelativeLayout rlEmpty;
    @ViewInject(R.id.ll_layout_error)
    private LinearLayout llError;
    @ViewInject(R.id.load_error_tv)
    private Button btError;
    @ViewInject(R.id.tv_layout_empty)
    private TextView tvEmpty;
    @ViewInject(R.id.rl_modelType)
    private RelativeLayout rlModelType;
    @ViewInject(R.id.tv_chassisNo)
    private TextView tvChassisNo;
    @ViewInject(R.id.tv_insureNo)
    private TextView tvinsureNo;
    @ViewInject(R.id.tv_expireTime)
    private TextView tvexpireTime;
    @ViewInject(R.id.iv_insureType_image_c)
    private ImageView ivInsureTypeImagec;
    @ViewInject(R.id.ll_commercial)
    private LinearLayout ll_commercial;
    @ViewInject(R.id.ll_complusory)
    private LinearLayout ll_complusory;
    @ViewInject(R.id.tv_insure_name)
    private TextView tvInsurename;
    @ViewInject(R.id.rl_plateNo)
    private RelativeLayout rlPlateNo;
    @ViewInject(R.id.tv_plateNo)
    private TextView tvPlateNo;
    @ViewInject(R.id.rl_insureType_c)
    private RelativeLayout rlinsureTypec;
    @ViewInject(R.id.tv_insureCompany_c)
    private TextView tvinsureCompanyc;
    @ViewInject(R.id.tv_insureNo_c)
    private TextView tvInsureNoc;
    @ViewInject(R.id.tv_insureTypeText_c)
    private TextView tvInsureTypeTextc;
    @ViewInject(R.id.tv_expireTime_c)
    private TextView tvExpireTimec;
    @ViewInject(R.id.tv_insureTypeText)
    private TextView tvInsureTypeText;
    @ViewInject(R.id.tv_vehicleTax)
    private TextView tvVehicleTax;

    /**
     * Rebuilt on every list response; if two entries share a plate number, the map keeps the later
     * insureId while arrayList lists the plate twice.
     */
    private HashMap<String, String> hashMap;//车牌号与保险id的对应关系
    private ArrayList<String> arrayList;//放置车牌号
    /**
     * Picker position last chosen, used as the initial selection the next time the picker opens; a
     * list reload does not reset it.
     */
    private int selectIndex=0;

    /**
     * Message.what codes for mHandler; each case makes exactly one of the four panes visible and
     * hides the other three.
     */
    private final int success=1;
    private final int fail=2;
    private final int empty=3;
    private final int loading=4;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so the
     * pane changes run on the UI thread even when posted from callbacks.
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case success:
                    llLoading.setVisibility(View.GONE);
                    rlEmpty.setVisibility(View.GONE);
                    llError.setVisibility(View.GONE);
                    sclmyInsure.setVisibility(View.VISIBLE);
                    //正常界面 ，隐藏加载失败页面
                    break;
                case fail:
                    llLoading.setVisibility(View.GONE);
                    rlEmpty.setVisibility(View.GONE);
                    llError.setVisibility(View.VISIBLE);
                    sclmyInsure.setVisibility(View.GONE);
                    //加载失败界面
                    break;
                case empty:
                    tvEmpty.setText("暂无保险信息");
                    llLoading.setVisibility(View.GONE);
                    rlEmpty.setVisibility(View.VISIBLE);
                    llError.setVisibility(View.GONE);
                    sclmyInsure.setVisibility(View.GONE);
                    //加载空页面
                    break;
                case loading:
                    llLoading.setVisibility(View.VISIBLE);
                    rlEmpty.setVisibility(View.GONE);
                    llError.setVisibility(View.GONE);
                    sclmyInsure.setVisibility(View.GONE);//显示网络加载页面
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initView() {
        // Retry reruns the whole list request, which in turn reloads the first policy's detail.
        btError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData();
            }
        });
    }

    @Override
    public void initData() {
        // The token must be read before getNetData, because the request adds it as a parameter.
        BaseTopInit.initTop(this,true,"我的车险");
        accessToken = (String) SPUtils.get(this, CodeMap.accessToken, "");
        /**
         * 获取集合
         *
         */
        getNetData();
    }
    /**
     * GET of the plate list; onStarted shows the loading pane, a response body goes to
     * processData, and errors show the error pane.
     */
    public void getNetData() {
        RequestParams params = new RequestParams(CZApi.USER_VEHICLE_INSURE_LIST);
        params.addParameter(CodeMap.accessToken, accessToken);
        x.http().request(HttpMethod.GET, params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
                LogUtils.e("onWaiting");
            }

            @Override
            public void onStarted() {
                LogUtils.e("onStart");
                sendMSG(loading);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                LogUtils.e("onLoading");
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("onSuccess");
                LogUtils.e(result);
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a null message into "null", so the toLowerCase check below
                // cannot throw.
                String message = String.valueOf(ex.getMessage());
                Log.e("TAG",message+"--错误--");
                // 回调里越界的异常不显示失败页面
                if (!message.toLowerCase().contains("index")) {
                    sendMSG(fail);
                }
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
     * Takes a pooled Message already targeted at mHandler and queues it, so the state change runs
     * after the current callback returns.
     */
    private void sendMSG(int status) {
        Message message = mHandler.obtainMessage();
        message.what = status;
        mHandler.sendMessage(message);
    }

    /**
     * Parses the list response. retCode 1006 opens login and closes this screen; any other code
     * but 1 toasts retMsg and shows the error pane. With one plate the selector arrow is hidden
     * and the row disabled; with two or more both are enabled.
     */
    private void processData(String result) {
        Gson gson=new Gson();
        InsureCarListBean carList = gson.fromJson(result, InsureCarListBean.class);
        if (carList.retCode == 1006){
            Intent intent = new Intent(MyInsureActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        } else if (carList.retCode != 1) {
            ToastUtils.showToastCenter(this, carList.retMsg);
            sendMSG(fail);
            return;
        }
        this.data = carList.data;
        Log.e("TAG", data.size()+"=数据=0");
        if (data.size() < 1) {
            Log.e("TAG", data.size()+"=数据=1");
            sendMSG(empty);//显示空页面
            return;
        } else {//返回是正常的
            if (data.size() == 1){
                ivPlateNoArrow.setVisibility(View.INVISIBLE);
                rlPlateNo.setEnabled(false);
            }else {
                ivPlateNoArrow.setVisibility(View.VISIBLE);
                rlPlateNo.setEnabled(true);
            }
            // The content pane is shown here, before the detail request below has answered, so its
            // fields keep their earlier values until initViewData runs.
            sendMSG(success);//显示正常页面
        }
        //请求车牌号成功后，再去请求车险的详情
         bean = data.get(0);
                /**
                 * 创建一个集合，存放车牌号，和存放车牌号和车辆ID的值
                 */
         hashMap = new HashMap<String, String>();
         // Filled in the same order as data, so a picker position is also a valid index into data.
         arrayList = new ArrayList<String>();
                for (InsureCarListBean.DataBean databean : data) {
                    String plateNo = databean.plateNo;
                    String insureId = databean.insureId;
                    arrayList.add(plateNo);
                    hashMap.put(plateNo, insureId);
                }
                //获取第一条数据
                String insureId = data.get(0).insureId;
                getInsureMessage(insureId);

    }

    /**
     * Single-column, non-cyclic picker over the plate numbers, opening at the last chosen
     * position.
     */
    private void showCarPicker() {
        OptionsPickerView<String> carPicker = new OptionsPickerView<>(this);
        carPicker.setPicker(arrayList);//一级选择器
        carPicker.setCyclic(false);
        carPicker.setSelectOptions(selectIndex);//初始值显示
        //点击事件
        carPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //更新值
                selectIndex=options1;
                // One index serves arrayList and data alike because both were built in the same
                // order; the insureId comes from the plate-to-id map.
                String plateNo = arrayList.get(options1);//选择那个值
                String insureId = hashMap.get(plateNo);
                bean = data.get(options1);
                getInsureMessage(insureId);
            }
        });
        carPicker.show();//显示选择器
    }

    /**
     * GET of one policy's detail; processDataMessage parses it and fills the views, then the
     * renewal button is configured from the same data.
     */
    private void getInsureMessage(String insureId) {
        RequestParams params = new RequestParams(CZApi.USER_VEHICLE_INSURE_DETAIL_GET);
        params.addParameter(CodeMap.accessToken, accessToken);
        params.addParameter("insureId", insureId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(result+"getInsureMessage");
                processDataMessage(result);
                // data1 is null only until some detail response succeeds; after that a failed
                // response leaves the previous detail in place.
                if (data1 == null) {
                    return;
                }
                /**
                 * 判断是否有续保的按钮
                 */
                String renewalType = data1.renewalType;
                //给上面固定的文字赋值
                tvChassisNo.setText(data1.chassisNo);
                // Visible only when renewalType is "1"; the listener is set again on every detail
                // load, replacing the earlier one.
                btRenewal.setVisibility(renewalType.equals("1") ? View.VISIBLE : View.GONE);
                if (renewalType.equals("1")) {
                    btRenewal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Renewal always uses the compulsory policy's id from the detail
                            // loaded at the time of the click.
                            String insureId = data1.complusory.insureId;
                            putRenewal(insureId);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                sendMSG(fail);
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
     * Sends the token, policy id and renewalType "1" to the renewal endpoint. Code "1" with
     * jumpType "1" shows a confirmation toast, code "1" with any other jumpType opens the returned
     * url in InsureWebActivity, 1006 opens login without closing this screen, and any other code
     * toasts retMsg.
     */
    private void putRenewal(String insureId) {
        RequestParams params = new RequestParams(renewalUrl);
        params.addBodyParameter(CodeMap.accessToken, accessToken);
        params.addBodyParameter("insureId", insureId);
        params.addBodyParameter("renewalType", "1");
        LogUtils.e("insureId"+insureId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    LogUtils.e(result);
                    String retCode = jsonObject.getString("retCode");
                    if ("1".equals(retCode)) {
                        // A missing data, jumpType or url key makes org.json throw JSONException,
                        // which is only logged, so the user sees nothing.
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            String jumpType = data.getString("jumpType");
                            if ("1".equals(jumpType)) {
                                ToastUtils.showToastCenter(MyInsureActivity.this,"提交成功，请保持手机畅通，稍后销售顾问与您联系");
                            } else {
                                String url = data.getString("url");
                                InsureWebActivity.startInsureWebActivity(MyInsureActivity.this, url);
                            }
                        }
                    } else if ("1006".equals(retCode)) {
                        Intent intent = new Intent(MyInsureActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToastCenter(MyInsureActivity.this, jsonObject.getString("retMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored here, so the screen state does not change.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
     * Unlike the list path, retCode 1006 here opens login without finishing this screen, and other
     * failures only toast without changing the pane.
     */
    private void processDataMessage(String result) {//再次解析数据在加入
        Gson gson=new Gson();
        CarInsureBean carInsure = gson.fromJson(result, CarInsureBean.class);
        int retCode = carInsure.retCode;
        if (retCode==1){
            data1= carInsure.data;
            initViewData(data1);
        }else if (retCode==1006){
            Intent intent = new Intent(MyInsureActivity.this, LoginActivity.class);
            startActivity(intent);
        }else {
            ToastUtils.showToastCenter(this,carInsure.retMsg);
        }
    }

    /**
     * Writes one policy detail to the views; the plate comes from bean, so bean must already point
     * at the matching list entry.
     */
    private void initViewData(final CarInsureBean.DataBean data1) {
        tvInsurename.setText(data1.insureHolder);
        rlModelType.setVisibility(View.GONE);
        String plateNo = bean.plateNo;
        // Splits after the second character, so "AB12345" becomes "AB 12345"; a plate shorter than
        // two characters throws StringIndexOutOfBoundsException.
        String substring = plateNo.substring(0, 2);
        String substring1 = plateNo.substring(2, plateNo.length());
        String plateNoText = substring + " " + substring1;
        tvPlateNo.setText(plateNoText);
        // The selector becomes clickable only once a detail has loaded, since the listener is
        // attached here.
        rlPlateNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCarPicker();
            }
        });
        /**
         * 商业险的判断，如果没有商业险就隐藏商业险的模块
         */
        final CarInsureBean.DataBean.CommercialBean commercial = data1.commercial;
        // Without a commercial policy the section is hidden and its fields are reset to the
        // placeholder text, so values from a previously shown plate do not linger.
        if (commercial==null){
            ll_commercial.setVisibility(View.GONE);
            tvinsureCompanyc.setText("无");
            tvInsureNoc.setText("无");
            tvInsureTypeTextc.setText("无");
            tvExpireTimec.setText("无");
        }else {
            ll_commercial.setVisibility(View.VISIBLE);


            rlinsureTypec.setOnClickListener(new View.OnClickListener() { //商业险详情
                @Override
                public void onClick(View v) {
                    String kindId = commercial.kindId;

                    LogUtils.e("点击商业详情"+kindId);
                    // With an empty kindId the click does not navigate; it hides the row's arrow
                    // instead.
                    if (!TextUtils.isEmpty(kindId)){
                        MyInsureDetailActivity.startInsureDetail(MyInsureActivity.this,kindId);
                    }else {
                        ivInsureTypeImagec.setVisibility(View.GONE);
                    }
                }
            });
            String insureCompany = commercial.insureCompany;
            String commercialcompany;
            // Shortens the company name: cut before the first "股份" if present, else keep the first
            // 8 characters, else keep it whole. A 10-character name without the marker shows its
            // first 8, and a name starting with the marker shows as empty.
            if (insureCompany.contains("股份")){
                commercialcompany=insureCompany.substring(0,insureCompany.indexOf("股份"));
            }else if(insureCompany.length()>8){
                commercialcompany=insureCompany.substring(0,8);
            }else {
                commercialcompany="" + insureCompany;
            }
            tvinsureCompanyc.setText(commercialcompany);
            tvInsureNoc.setText(commercial.insureNo);
            tvInsureTypeTextc.setText(commercial.insureTypeText);
            // expireTime is concatenated to a string before DateUtils.dateFormat2 formats it.
            tvExpireTimec.setText(DateUtils.dateFormat2("" + commercial.expireTime));
        }

        /**
         * 判断交强险是否隐藏
         */
        CarInsureBean.DataBean.ComplusoryBean complusory = data1.complusory;
        if (complusory!=null){
            ll_complusory.setVisibility(View.VISIBLE);

            // Same shortening rule as the commercial company name above.
            String insureCompany = complusory.insureCompany;
            String complusorycompany;
            if (insureCompany.contains("股份")){
                complusorycompany=insureCompany.substring(0,insureCompany.indexOf("股份"));
            }else if(insureCompany.length()>8){
                complusorycompany=insureCompany.substring(0,8);
            }else {
                complusorycompany="" + insureCompany;
            }
            tvinsureCompany.setText(complusorycompany);
            tvinsureNo.setText(complusory.insureNo);
            tvInsureTypeText.setText(complusory.insureTypeText);
            tvexpireTime.setText(DateUtils.dateFormat2("" + complusory.expireTime));
        }else {
            ll_complusory.setVisibility(View.GONE);
        }
        // The tax is formatted and shown even when both policy sections are hidden.
        double vehicleTax = data1.vehicleTax;
        String format = NumberUtils.numGeshi(vehicleTax);
        tvVehicleTax.setText(format);
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Gson target for the list response: a result code, a message and entries pairing a plate
     * number with its policy id.
     */
    public class InsureCarListBean {

        public int retCode;
        public String retMsg;
        public List<DataBean> data;


        public class DataBean {

            public String plateNo;
            public String insureId;

        }
    }
    @Override
    protected void onResume() {
        // onPause closes the same "page9" page and session that this opens, so the two calls must
        // stay paired.
        super.onResume();
        /**
         * 友盟统计
         */
        MobclickAgent.onPageStart("page9"); //统计页面
        MobclickAgent.onResume(this);           //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page9");
        MobclickAgent.onPause(this);
    }
}
