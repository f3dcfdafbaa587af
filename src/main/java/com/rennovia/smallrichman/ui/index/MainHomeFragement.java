/*
 * Drives the home tab. It builds a view with a city button, a message button and its red dot, a
 * scrolling text strip, an image banner and an icon grid, then fills them from network calls. A
 * location fix is sent to the server, which returns a city. That city leads to a query for the
 * user's plate numbers, and then to traffic-limit and car-wash lines for the strip. Shared
 * preferences carry the chosen city, the access token, the uid and an unread flag between these
 * steps. A local broadcast on ANDROID_MSG_POINT toggles the red dot and reacts to login and
 * logout. initFragmentData uses views that initView assigns, so the view must be created first.
 */
package com.rennovia.smallrichman.ui.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.CustomRefreshLayout;
import com.rennovia.smallrichman.MainActivity;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.LoadingPage;
import com.rennovia.smallrichman.base.fragment.BaseLoadFragment;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.db.Message;
import com.rennovia.smallrichman.db.MessageDao;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.service.GaoDeLocationService;
import com.rennovia.smallrichman.ui.discover.activity.BreakRuleActivity;
import com.rennovia.smallrichman.ui.discover.activity.CarValueActivity;
import com.rennovia.smallrichman.ui.discover.activity.CreditCardActivity;
import com.rennovia.smallrichman.ui.discover.activity.FinancingActivity;
import com.rennovia.smallrichman.ui.discover.activity.GasCardActivity;
import com.rennovia.smallrichman.ui.discover.activity.MapActivity;
import com.rennovia.smallrichman.ui.discover.activity.ProxyDriveActivity;
import com.rennovia.smallrichman.ui.discover.activity.SaleManIntroActivity;
import com.rennovia.smallrichman.ui.discover.activity.WashIndexActivity;
import com.rennovia.smallrichman.ui.index.activity.BannerH5Activity;
import com.rennovia.smallrichman.ui.index.activity.LocationListActivity;
import com.rennovia.smallrichman.ui.index.activity.MsgActivity;
import com.rennovia.smallrichman.ui.index.activity.PaymentListActivity;
import com.rennovia.smallrichman.ui.index.adapter.IndexAdapter;
import com.rennovia.smallrichman.ui.index.mode.Banner;
import com.rennovia.smallrichman.ui.index.mode.FastPayBean;
import com.rennovia.smallrichman.ui.index.mode.MessageBean;
import com.rennovia.smallrichman.ui.index.mode.WashIndexBean;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.mode.CarListBean;
import com.rennovia.smallrichman.utils.AppUtils;
import com.rennovia.smallrichman.utils.JumpUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.utils.UIUtils;
import com.rennovia.smallrichman.view.CustomDialog;
import com.rennovia.smallrichman.view.MyGridView;
import com.rennovia.smallrichman.view.SwitchViewGroup;
import com.rennovia.smallrichman.view.convenientbanner.ConvenientBanner;
import com.rennovia.smallrichman.view.convenientbanner.adapter.NetworkImageHolderView;
import com.rennovia.smallrichman.view.convenientbanner.holder.CBViewHolderCreator;
import com.rennovia.smallrichman.view.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both grid item clicks (onItemClick) and plain view clicks (onClick) for the whole home
 * screen.
 */
public class MainHomeFragement extends BaseLoadFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code for the LocationListActivity city picker; onActivityResult only reacts when
     * this code comes back with RESULT_OK.
     */
    public static final int REQUEST_LOACTION = 1;

    private View inflate;
    private MyGridView myGridView;
    private SwitchViewGroup switchViewGroup;
    private ImageView ivfragmenthomemanagemoney;
    private ImageView ivfragmenthomeinsure;
    private ImageView ivfragmenthomecreditcard;
    private ImageView ivfragmenthomeload;
    private Button bt_left;
    private ImageButton bt_right;
    private ConvenientBanner<String> vpbanner;
    private MainActivity activity;
    /**
     * Static, so each call to initView overwrites it with the refresh layout of the most recently
     * built home view.
     */
    public static CustomRefreshLayout ptrl;
    /**
     * Kept parallel with mBannerData: entry i here is the image URL of banner entry i, and the
     * banner click handler looks up mBannerData by the same position.
     */
    private List<String> arrayList = new ArrayList<>();
    private List<Banner.DataBean> mBannerData = new ArrayList<>();
    private IndexAdapter adapter;
    /**
     * Grid icon resources; their order fixes what each position means in onItemClick.
     */
    private ArrayList<Integer> mIconIDArray = new ArrayList<>();
    /**
     * Used as the strip's initial lines and also passed as the plate list when there are no cars;
     * while it has no entries, getWashAndLimit requests the limit without a plate.
     */
    List<String> textBanner = new ArrayList<>();
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Action of the local broadcast. NEW_MSG below is used both as the extra key and as one of its
     * values.
     */
    public static String ANDROID_MSG_POINT = "android_msg_poit";
    String NEW_MSG = "new_msg";
    String NO_NEW_MSG = "no_new_msg";
    private ImageView iv_msg;
    private GaoDeLocationService gaoDeLocationService;
    private ImageView iv_top;
    /**
     * Set by reGetIcon: true only after a fast-pay response with a non-empty list, which is then
     * held in data.
     */
    private boolean isFastPay;
    /**
     * Fast-pay list handed to PaymentListActivity from grid position 1 and from banner "repayment"
     * links; null whenever the default grid is shown.
     */
    private ArrayList<FastPayBean.DataBean> data;

    @Override
    protected void initFragmentData() {
        // The cast requires the host to be MainActivity; the field is later used to switch tabs
        // through activity.mTabs.
        activity = (MainActivity) getActivity();
        // subShow runs half a second later on the shared UI handler, after the calls below have
        // been issued.
        UIUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                subShow();
            }
        }, 500);
        switchViewGroup.addData(textBanner);
        switchViewGroup.startScroll();
        // initGPS starts the chain location → city → cars → strip lines. The banner request does
        // not depend on it, and refreshMain only attaches the pull listener.
        initGPS();
        initBanner();
        refreshMain();
    }

    @Override
    public LoadingPage.ResultState onSubLoad() {
        // Nothing is loaded here, so the base class is always told to show the success view.
        return LoadingPage.ResultState.STATE_SUCCESSED;
    }

    @Override
    public View onCreateSubSuccessedView() {
        // initView must run before initListener, because the listeners are attached to the views
        // it looks up.
        initView();
        initListener();

        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy. The receiver uses iv_msg, which initView
        // assigns.
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ANDROID_MSG_POINT);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each check reads its own extra, so one intent can trigger more than one branch.
                // Logout hides the dot and reloads the strip for the saved city. Login recomputes
                // the dot and reloads the strip, now with the access token present for the car
                // query.
                if (NEW_MSG.equals(intent.getStringExtra(NEW_MSG))) {
                    iv_msg.setVisibility(View.VISIBLE);
                }
                if (NO_NEW_MSG.equals(intent.getStringExtra(NEW_MSG))) {
                    iv_msg.setVisibility(View.INVISIBLE);
                }
                if ("logout".equals(intent.getStringExtra("logout"))) {
                    LogUtils.e("退出广播");
                    iv_msg.setVisibility(View.INVISIBLE);
                    // The saved city is an empty string when none has been chosen yet.
                    getBelongCarList((String) SPUtils.get(mContext, "city", ""));
                }

                if ("login".equals(intent.getStringExtra("login"))) {
                    LogUtils.e("登录广播");
                    msgPoint();
                    getBelongCarList((String) SPUtils.get(mContext, "city", ""));
                }

            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initListener() {
        myGridView.setOnItemClickListener(this);
        ivfragmenthomemanagemoney.setOnClickListener(this);
        ivfragmenthomeinsure.setOnClickListener(this);
        ivfragmenthomecreditcard.setOnClickListener(this);
        ivfragmenthomeload.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        bt_left.setOnClickListener(this);
    }

    private void initView() {
        // initLocation, called below, writes to bt_left, so it has to stay after bt_left is looked
        // up.
        inflate = UIUtils.inflate(R.layout.fragment_main_home);
        bt_left = (Button) inflate.findViewById(R.id.btn_home_left);
        bt_right = (ImageButton) inflate.findViewById(R.id.ib_home_message);
        iv_msg = (ImageView) inflate.findViewById(R.id.iv_home_msg_point);
        iv_top = (ImageView) inflate.findViewById(R.id.iv_home_top);
        bt_right.setVisibility(View.VISIBLE);
        iv_top.setVisibility(View.VISIBLE);
        bt_left.setVisibility(View.VISIBLE);
        initLocation();
        // The adapter starts without icons. reGetIcon, called from onResume, fills it through
        // updateRes.
        adapter = new IndexAdapter(getContext(), R.layout.fragment_main_discover_grid_item);
        switchViewGroup = (SwitchViewGroup) inflate.findViewById(R.id.switchViewGroup);
        ivfragmenthomemanagemoney = (ImageView) inflate.findViewById(R.id.iv_fragment_home_manage_money);
        ivfragmenthomeinsure = (ImageView) inflate.findViewById(R.id.iv_fragment_home_insure);
        ivfragmenthomecreditcard = (ImageView) inflate.findViewById(R.id.iv_fragment_home_credit_card);
        ivfragmenthomeload = (ImageView) inflate.findViewById(R.id.iv_fragment_home_load);
        myGridView = (MyGridView) inflate.findViewById(R.id.fragment_main_home_grid);
        vpbanner = (ConvenientBanner) inflate.findViewById(R.id.vp_banner);
        ptrl = (CustomRefreshLayout) inflate.findViewById(R.id.refresh_view);

        myGridView.setAdapter(adapter);
    }

    /**
     * 初始化Banner
     */
    private void initBanner() {
        HashMap<String, String> params = new HashMap<>();
        HttpUtils.Get(CZApi.BANNER_URL, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("轮播图" + result);
                Gson gson = new Gson();
                Banner banner = gson.fromJson(result, Banner.class);
                List<Banner.DataBean> banners = banner.getData();
                // An empty or missing list leaves the previous banner pages in place.
                if (banners == null || banners.size() == 0) {
                    return;
                } else {
                    // Both lists are cleared and refilled together so that their indices stay
                    // aligned.
                    arrayList.clear();
                    mBannerData.clear();
                    for (Banner.DataBean data : banners) {
                        arrayList.add(data.getImageUrl());
                        mBannerData.add(data);
                    }
                    // Each successful load rebuilds the pages and sets a new click listener.
                    setViewPager();

                }
            }
        });
    }

    public void initGPS() {
        // An anonymous subclass supplies the success and failure callbacks. The instance is kept
        // so that pull-to-refresh can call location() again and onDestroy can release it.
        gaoDeLocationService = new GaoDeLocationService(mContext) {

            @Override
            protected void locationFail() {
                bt_left.setText("定位失败");
                // On failure the user picks a city by hand. The choice arrives in onActivityResult
                // under REQUEST_LOACTION.
                startActivityForResult(new Intent(mContext, LocationListActivity.class), REQUEST_LOACTION);
            }

            @Override
            protected void locationSuccessful(double latitude, double longitude) {
                LogUtils.e("定位");
                // Login and registration save this fix with the user's position.
                SPUtils.put(mContext, "LocationLongitude", "" + longitude);
                SPUtils.put(mContext, "LocationLatitude", "" + latitude);
                // The coordinates travel as decimal strings; for example 116.4 becomes "116.4"
                // through string concatenation.
                getCity("" + longitude, "" + latitude);
            }
        };
        gaoDeLocationService.location();
    }

    /**
     * 根据定位获取城市
     *
     * @param longitude
     * @param latitude
     */
    public void getCity(final String longitude, final String latitude) {
        HashMap<String, String> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        HttpUtils.Get(CZApi.BASE_URL + CZApi.GEO, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only retCode 1 is handled. Any other code leaves the city button and strip
                    // unchanged.
                    if (jsonObject.getInt("retCode") == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String cityName = data.getString("cityName");
                        String provinceName = data.getString("provinceName");
                        String city = (String) SPUtils.get(mContext, "city", "");
                        LogUtils.e("定位省份 城市" + provinceName + cityName);
                        // The Location* keys always record the fix, whatever city the user has
                        // chosen. The province name is stored with every 省 character removed.
                        SPUtils.put(mContext, "LocationCity", cityName);
                        SPUtils.put(mContext, "LocationProvince", provinceName.replace("省", ""));

                        //判断弹提示框
                        if (TextUtils.isEmpty(city)) {
                            // First run, with no saved city: the located city becomes the chosen
                            // one without asking.
                            SPUtils.put(mContext, "city", cityName);
                            bt_left.setText(cityName);
                            getBelongCarList(cityName);
                        } else {
                            // The fix matches the saved city, so only the strip is reloaded.
                            if (cityName.equals(city)) {
                                getBelongCarList(cityName);
                                bt_left.setText(city);
                            } else if (!cityName.equals(city)) {
                                // The fix differs from the saved city. The dialog decides, and the
                                // saved city stays unchanged until the user confirms.
                                locationChangeDialog(cityName, longitude, latitude);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initLocation() {
        // Shows the saved city at once, before any location fix arrives.
        String city = (String) SPUtils.get(mContext, "city", "");
        if (!TextUtils.isEmpty(city)) {
            bt_left.setText(city);
        } else {
            bt_left.setText("定位中...");
        }
    }

    /**
     * 获取城市限行和洗车天气
     */
    public void getWashAndLimit(String city, List<String> platnos) {
        // The reset happens before any request goes out, because every response below appends its
        // own line asynchronously.
        switchViewGroup.resetData(textBanner);
        if (platnos != null && platnos.size() != 0) {
            // One limit request per plate. With two cars, two limit lines are appended, in
            // whatever order the responses return, plus one weather line.
            for (String platno : platnos) {
                getCityLimit(city, platno);
            }
        } else {
            getCityLimit(city, "");
        }
        // The weather is requested once per call, whatever the number of plates.
        getWashIndex(city);
    }

    /**
     * 获取城市限行
     */
    public void getCityLimit(String city, String platno) {
        HashMap<String, String> params = new HashMap<>();
        params.put("city", city);
        // plateNo is left out of the request entirely, rather than sent as an empty value.
        if (!TextUtils.isEmpty(platno)) {
            params.put("plateNo", platno);
        }
        HttpUtils.Get(CZApi.LIMIT, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("城市限行" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("retCode") == 1) {
                        // The limit text arrives with span markup and is converted by
                        // getColoredSpanned before it is added to the strip.
                        String limit = object.getJSONObject("data").getString("limit");
                        String coloredSpanned = getColoredSpanned(limit);
                        switchViewGroup.addData(coloredSpanned);
                        switchViewGroup.startScroll();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /***
     * 获取今日天气
     *
     * @param city
     */
    public void getWashIndex(String city) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cityName", city);
        HttpUtils.Get(CZApi.Wash_Index, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取天气" + result);
                Gson gson = new Gson();
                WashIndexBean washIndexBean = gson.fromJson(result, WashIndexBean.class);
                // All three checks guard the data.get(0) below against a failed code or an empty
                // list.
                if (washIndexBean.getRetCode() == 1 && washIndexBean.getData() != null && washIndexBean.getData().size() != 0) {
                    List<WashIndexBean.DataBean> data = washIndexBean.getData();
                    // Only the first entry is used, combining its weather and its wash index into
                    // one line.
                    String wash = "今日" + data.get(0).getWeather() + "," + data.get(0).getWashIndex();
                    switchViewGroup.addData(wash);
                    switchViewGroup.startScroll();
                } else {
                    // Without a weather line the default lines join the limit lines already shown.
                    switchViewGroup.addData(textBanner);
                    switchViewGroup.startScroll();
                }
            }
        });
    }

    /**
     * 解析
     */
    private String getColoredSpanned(String htmlText) {
        // Turns the server's span markup into font markup the scroller can show. For example,
        // <span style='color:#f00'>x</span> becomes <font color=#f00>x</font>. The patterns are
        // regexes, but these ones only match literally. Only the colon of the colour becomes "=",
        // so clock times in the text keep theirs.
        return htmlText.replaceAll("span", "font").replaceAll("'", "").replaceAll("color:", "color=").replaceAll("style=", "");
    }

    /**
     * 定位和城市不一致提示框
     */
    protected void locationChangeDialog(final String city, final String longitude, final String latitude) {
        LogUtils.e("---------------------------------");
        CustomDialog.Builder ibuilder = new CustomDialog.Builder(getActivity());
        ibuilder.setMessage("系统定位到您在" + city + ",需要切换吗？");
        ibuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirm: the button, the strip, the saved city and the server position all
                // switch to the located city.
                bt_left.setText(city);
                getBelongCarList(city);
                SPUtils.put(mContext, "city", city);
                saveLocation(city, longitude, latitude);
                dialog.dismiss();
            }
        });
        ibuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel: the saved city is kept and the strip reloads for it. The server is still
                // sent the located city with the fix coordinates.
                String city1 = (String) SPUtils.get(mContext, "city", "");
                LogUtils.e(city1 + "city1");
                getBelongCarList(city1);
                if (!TextUtils.isEmpty(city1)) {

                }
                saveLocation(city, longitude, latitude);
                dialog.dismiss();
            }
        });
        ibuilder.create().show();
    }

    /**
     * 接口保存定位
     *
     * @param city
     * @param longitude
     * @param latitude
     */
    private void saveLocation(String city, String longitude, String latitude) {
        // The result is only logged; success or failure does not change the screen.
        HashMap<String, String> params = new HashMap<>();
        params.put("cityName", city);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        HttpUtils.Get(CZApi.SAVE_POSITION, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("saveLocation:" + result);
            }
        });
    }

    /**
     * 获取用户车辆
     */
    public void getBelongCarList(final String city) {
        HashMap<String, String> params = new HashMap<>();
        // Type is fixed at "1". The token is an empty string when the user is logged out.
        params.put("type", "1");
        params.put(CodeMap.accessToken, (String) SPUtils.get(mContext, CodeMap.accessToken, ""));
        HttpUtils.Get(CZApi.BASE_URL + CZApi.VEHICLE_QUERY, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("用户车辆" + result);
                Gson gson = new Gson();
                CarListBean carList = gson.fromJson(result, CarListBean.class);
                // Any code other than 1 falls back to the same no-plate path as an empty car list.
                if (carList.getRetCode() == 1) {
                    List<CarListBean.DataBean> data = carList.getData();
                    List<String> platnos = new ArrayList<>();
                    // Plates are collected in the order the server lists the cars.
                    if (data == null || data.size() == 0) {
                        getWashAndLimit(city, textBanner);
                    } else {
                        for (CarListBean.DataBean carbean : data) {
                            platnos.add(carbean.getPlateNo());
                        }
                        getWashAndLimit(city, platnos);
                    }
                } else {
                    getWashAndLimit(city, textBanner);
                }
            }
        });
    }

    public void sendbroadcast(String key, String value) {
        // Uses the action the fragment's own receiver listens for, so this both updates the local
        // dot and reaches every other receiver registered for the action.
        Intent intent = new Intent(ANDROID_MSG_POINT);
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


    /**
     * msgPoint passes the messageId of the first stored message, or an empty string when none are
     * stored.
     */
    public void getMessageList(final String messageId) {
        String accessToken = (String) SPUtils.get(mContext, CodeMap.accessToken, "");
        HashMap<String, String> params = new HashMap<>();
        params.put(CodeMap.accessToken, accessToken);
        params.put("messageId", messageId);
        HttpUtils.Get(CZApi.MSG_LIST, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e("消息" + result);
                Gson gson = new Gson();
                MessageBean messageBean = gson.fromJson(result, MessageBean.class);
                // Only retCode 1 is processed; on other codes nothing is stored and the dot is
                // left alone.
                if (messageBean.retCode == 1) {
                    List<Message> dataList = messageBean.data;
                    for (Message msg : dataList) {
                        MessageDao.savaData(msg);
                        // Besides saving every message, an unread message (status 1) lights the red
                        // dot.
                        if (msg.status == 1) {
                            // One broadcast per unread message. The receiver only sets the dot
                            // visible, so repeats have no further effect.
                            sendbroadcast(NEW_MSG, NEW_MSG);
                        }
                    }
                }
            }
        });
    }

    // 小红点
    public void msgPoint() {
        // Runs only when a uid is stored; otherwise neither the dot nor the flag is touched.
        String uid = (String) SPUtils.get(mContext, "uid", "");
        if (!TextUtils.isEmpty(uid)) {
            List<Message> personData = MessageDao.getPersonData(uid);
            if (personData != null && personData.size() > 0) {
                // Trace: statuses [0, 1] first store false and broadcast no-new, then store true,
                // broadcast new and stop. Statuses [0, 0] end with false. The flag ends true
                // exactly when an unread message was found.
                for (int i = 0; i < personData.size(); i++) {
                    if (personData.get(i).status == 1) {
                        SPUtils.put(mContext, "newmsg", true);
                        sendbroadcast(NEW_MSG, NEW_MSG);
                        break;
                    } else {
                        SPUtils.put(mContext, "newmsg", false);
                        sendbroadcast(NEW_MSG, NO_NEW_MSG);
                    }
                }
            } else {
                SPUtils.put(mContext, "newmsg", false);
                sendbroadcast(NEW_MSG, NO_NEW_MSG);
            }
            // The server is queried only when no stored message is unread.
            boolean newmsg = (boolean) SPUtils.get(mContext, "newmsg", false);
            if (newmsg != true) {
                if (personData != null && personData.size() != 0) {
                    getMessageList(personData.get(0).messageId);
                } else {
                    getMessageList("");
                }
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the icon order in mIconIDArray, so changing one list means changing the
        // other.
        switch (position) {
            case 0:
                AppUtils.startActivityWithToken(getContext(), BreakRuleActivity.class);
                break;
            case 1:
                // Position 1 follows the grid mode that reGetIcon set. In fast-pay mode with no
                // list, the tap does nothing.
                if (isFastPay) {
                    if (data != null) {
                        JumpUtils.jumpFastPay(mContext, PaymentListActivity.class, data);
                    }
                } else {
                    MapActivity.startMapActivity(mContext, MapActivity.SHOW_POI);
                }
                break;
            case 2:
                startActivity(new Intent(getContext(), GasCardActivity.class));
                break;
            case 3:
                MapActivity.startMapActivity(mContext, MapActivity.SHOW_CAR);
                break;
            case 4:
                CarValueActivity.startCarValueActivity(mContext);
                break;
            case 5:                      //洗车指数
                // The wash-index page needs a chosen city; without one, a toast asks the user to
                // pick one first.
                String city = (String) SPUtils.get(getContext(), "city", "");
                if (!TextUtils.isEmpty(city)) {
                    WashIndexActivity.startWashIndexActivity(mContext, city);
                } else {
                    ToastUtils.showToastCenter(mContext, "请先选择城市");
                }
                break;
            case 6:
                startActivity(new Intent(getContext(), ProxyDriveActivity.class));
                break;
            case 7:
                // Switches to the fourth tab through MainActivity's tab list instead of opening a
                // new screen.
                activity.onClick(activity.mTabs.get(3));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The ids are those of the views initListener registered, looked up in initView.
        switch (v.getId()) {
            case R.id.iv_fragment_home_load:
                activity.onClick(activity.mTabs.get(1));
                break;
            case R.id.iv_fragment_home_credit_card:
                startActivity(new Intent(getContext(), CreditCardActivity.class));
                break;
            case R.id.iv_fragment_home_insure:
                activity.onClick(activity.mTabs.get(2));
                break;
            case R.id.iv_fragment_home_manage_money:
                startActivity(new Intent(getContext(), FinancingActivity.class));
                break;
            case R.id.btn_home_left:
                // Opens the same city picker as a failed location fix.
                startActivityForResult(new Intent(mContext, LocationListActivity.class), REQUEST_LOACTION);
                break;
            case R.id.ib_home_message:
                String accessToken = (String) SPUtils.get(mContext, CodeMap.accessToken, "");
                // Without an access token the message button leads to login instead of the message
                // list.
                if (TextUtils.isEmpty(accessToken)) {
                    JumpUtils.jumpActivity(mContext, LoginActivity.class, false);
                } else {
                    startActivity(new Intent(mContext, MsgActivity.class));
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current city. A picked city updates the button and the strip
        // here but is not written to the "city" preference.
        if (requestCode == REQUEST_LOACTION && resultCode == Activity.RESULT_OK) {
            final String city = data.getStringExtra("city");
            if (!TextUtils.isEmpty(city)) {
                bt_left.setText(city);
                getBelongCarList(city);
            }
        }
    }

    public void refreshMain() {
        ptrl.setOnPullListener(new CustomRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(CustomRefreshLayout pullToRefreshLayout) {
                // refreshFinish(0) is called right away, so the spinner closes before the
                // location, banner and icon requests complete.
                gaoDeLocationService.location();
                pullToRefreshLayout.refreshFinish(0);
                initBanner();//轮播图重新加载
                reGetIcon();//快捷图标重新加载
            }

            @Override
            public void onLoadMore(CustomRefreshLayout pullToRefreshLayout) {
            }
        });
    }


    private void setViewPager() {
        // The page creator makes one NetworkImageHolderView per page for the URLs in arrayList.
        // The indicator uses the unselected and selected dot images.
        vpbanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, arrayList).setPageIndicator(new int[]{R.mipmap.point_unselect, R.mipmap.point_select});

        vpbanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The click position indexes mBannerData, which is aligned with the image URLs in
                // arrayList.
                String webUrl = mBannerData.get(position).getWebUrl();
                if (!TextUtils.isEmpty(webUrl)) {
                    // Links containing "jump" are in-app routes matched by substring, in order. A
                    // link containing both "loan" and "insure" goes to the loan tab.
                    if (webUrl.contains("jump")) {
                        if (webUrl.contains("loan")) {
                            activity.onClick(activity.mTabs.get(1));
                        } else if (webUrl.contains("insure")) {
                            activity.onClick(activity.mTabs.get(2));
                        } else if (webUrl.contains("repayment")) {
                            // The repayment route opens only when a fast-pay list is held.
                            if (data != null) {
                                JumpUtils.jumpFastPay(mContext, PaymentListActivity.class, data);
                            }
                        } else {
                            startActivity(new Intent(getActivity(), SaleManIntroActivity.class));
                        }
                    } else {
                        // Any other non-empty link opens in BannerH5Activity under the key
                        // "bannerUrl".
                        JumpUtils.jumpActivity(mContext, BannerH5Activity.class, "bannerUrl", webUrl, false);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rechecks the red dot and the grid mode, so a login elsewhere shows up on
        // return.
        msgPoint();
        // Turns pages every 5000 ms; onPause stops it.
        vpbanner.startTurning(5000);  //开始自动轮播
        reGetIcon();
    }

    @Override
    public void onPause() {
        super.onPause();
        vpbanner.stopTurning();  //停止自动轮播
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated. The location service is released only
        // if initGPS created it.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        if (gaoDeLocationService != null) {
            gaoDeLocationService.destroyLocation();
        }
    }

    /**
     * 设置图标
     */
    private void setDefulGrid() {
        // Clearing the flag makes grid position 1 open the map instead of fast pay; the banner's
        // repayment page drops the previous list with it.
        isFastPay = false;
        data = null;
        // Eight icons, in the order that onItemClick positions 0 to 7 expect.
        mIconIDArray.clear();
        mIconIDArray.add(R.mipmap.main_home_wzcj);
        mIconIDArray.add(R.mipmap.main_home_wzgfd);
        mIconIDArray.add(R.mipmap.main_home_ykcz);
        mIconIDArray.add(R.mipmap.main_home_ckfj);
        mIconIDArray.add(R.mipmap.main_home_clpg);
        mIconIDArray.add(R.mipmap.main_home_xczs);
        mIconIDArray.add(R.mipmap.main_home_dj);
        mIconIDArray.add(R.mipmap.main_home_more);
        adapter.updateRes(mIconIDArray);
    }

    private void getIconNew() {
        // Same order as the default grid except slot 1, which shows the fast-pay icon. isFastPay
        // and data are left to the caller.
        mIconIDArray.clear();
        mIconIDArray.add(R.mipmap.main_home_wzcj);
        mIconIDArray.add(R.mipmap.fast_pay);
        mIconIDArray.add(R.mipmap.main_home_ykcz);
        mIconIDArray.add(R.mipmap.main_home_ckfj);
        mIconIDArray.add(R.mipmap.main_home_clpg);
        mIconIDArray.add(R.mipmap.main_home_xczs);
        mIconIDArray.add(R.mipmap.main_home_dj);
        mIconIDArray.add(R.mipmap.main_home_more);
        adapter.updateRes(mIconIDArray);
    }

    /**
     * 重新获取
     */
    private void reGetIcon() {
        // Logged-out users get the default grid without a request.
        String token = (String) SPUtils.get(mContext, CodeMap.accessToken, "");
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> map = new HashMap<>();
            map.put(CodeMap.accessToken, token);
            HttpUtils.Get(CZApi.FASTPAY_URL, map, new MyCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("TAG", "快捷-" + result);
                    Gson gson = new Gson();
                    // The flag is set before parsing; each fallback path calls setDefulGrid, which
                    // clears it again, so it stays true only for a non-empty list.
                    isFastPay = true;
                    FastPayBean fast = gson.fromJson(result, FastPayBean.class);
                    // Return code 1006, or an empty list, falls back to the default grid, which
                    // drops data; a non-empty list replaces it.
                    if (fast.getRetCode() == 1006) {
                        setDefulGrid();
                    } else {
                        if (fast.getData() != null && fast.getData().size() > 0) {
                            data = new ArrayList<>();
                            data.addAll(fast.getData());
                            getIconNew();
                        } else {
                            setDefulGrid();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request also falls back to the default grid and clears any held
                    // fast-pay list.
                    setDefulGrid();
                }
            });
        } else {
            setDefulGrid();//未登录不请求接口直接显示另一套
        }
    }


}
