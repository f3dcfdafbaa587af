/*
 * Map screen that shows one of three layers around a point, chosen by mCurrentType: gas stations
 * from an AMap POI search, parking spots from the app's parking endpoint, or violation hotspots
 * from the violation-point endpoint. The type comes from the SHOW_TYPE extra, defaulting to
 * parking, and changes when the bottom bar selects another tab. The first location fix, a tab
 * change and an address search all end in adjustType with a longitude and latitude. An address
 * search first geocodes the typed text within a stored city, and asks LocationListActivity for
 * that city when none is saved. Every request shows one shared wait dialog and keeps its
 * Cancelable for onDestroy, and marker taps fill the MyMapToast panel.
 */
package com.rennovia.smallrichman.ui.discover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.ui.discover.mode.ParkingListBean;
import com.rennovia.smallrichman.ui.discover.mode.ViolationPoint;
import com.rennovia.smallrichman.ui.index.activity.LocationListActivity;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.view.BottomBar;
import com.rennovia.smallrichman.view.MapWaitDialog;
import com.rennovia.smallrichman.view.MyMapToast;
import com.rennovia.smallrichman.view.MyMapView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MapActivity extends AppCompatActivity implements View.OnClickListener ,MyMapView.MapListener{
    /**
     * Intent extra key holding the int layer code that initBar reads.
     */
    public static String SHOW_TYPE = "show_type";

    private MyMapView mapView;
    private EditText etparksearch;
    private Button btzoomin,btzoomout,btlocation;
    private TextView tvtop;
    private Cancelable mParkCancelable,mHeightCancelable,mSearchCancelable;
    private MyMapToast mMyMapToast;
    private MapWaitDialog mMapWaitDialog;

    //@显示类型 1：加油站 2：车位 3：违章地点
    private int mCurrentType = 0;
    /**
     * The layer codes are matched by the literals 1, 2 and 3 in adjustType, so changing a value
     * here means changing that switch too.
     */
    public static int SHOW_GAS = 1;
    public static int SHOW_CAR = 2;
    public static int SHOW_POI = 3;

    /**
     * Callers pass one of the SHOW_* codes; any other value is handled by the fallback rules in
     * initBar.
     */
    public static void startMapActivity(Context context,int showType){
        Intent intent = new Intent(context,MapActivity.class);
        intent.putExtra(SHOW_TYPE,showType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking);

        /**
         * 获取地图控件引用
         */
        mapView = (MyMapView) findViewById(R.id.map);
        // The map view gets the saved state and this activity as its listener, so locationSuccess
        // and the marker click callbacks arrive here.
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
            mapView.setMapListener(this);
        }
        initBar();
        initView();
    }

    private void initBar() {
        tvtop = (TextView) findViewById(R.id.tv_top);
        mMyMapToast = (MyMapToast) findViewById(R.id.map_toast);
        View iv_left = findViewById(R.id.iv_left);
        if (iv_left != null){
            iv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        View tv_right = findViewById(R.id.tv_right);
        if (tv_right != null){
            tv_right.setVisibility(View.INVISIBLE);
        }
        BottomBar bar = (BottomBar) findViewById(R.id.parking_bottom_bar);
        if (bar != null){
            // Each tab handler acts only when the tab differs from the current type. It then hides
            // the info panel and reloads at the current fix. With no fix yet, only the title
            // changes, and the first fix later loads the newly chosen type through
            // locationSuccess.
            bar.setBottomSelectListener(new BottomBar.BottomSelectListener() {
                @Override
                public void onSelectGasStation() {
                    if (mCurrentType != SHOW_GAS){
                        mCurrentType = SHOW_GAS;
                        mMyMapToast.setVisibility(View.GONE);
                        AMapLocation location = mapView.getAMapLocation();
                        if (location != null){
                            adjustType(location.getLongitude() , location.getLatitude());
                        }
                        tvtop.setText("加油站");
                    }
                }

                @Override
                public void onSelectCarStall() {
                    if (mCurrentType != SHOW_CAR){
                        mCurrentType = SHOW_CAR;
                        mMyMapToast.setVisibility(View.GONE);
                        AMapLocation location = mapView.getAMapLocation();
                        if (location != null){
                            adjustType(location.getLongitude() , location.getLatitude());
                        }
                        tvtop.setText("查看附近");
                    }
                }

                @Override
                public void onSelectHeightPoint() {
                    if (mCurrentType != SHOW_POI){
                        mCurrentType = SHOW_POI;
                        mMyMapToast.setVisibility(View.GONE);
                        AMapLocation location = mapView.getAMapLocation();
                        if (location != null){
                            adjustType(location.getLongitude() , location.getLatitude());
                        }
                        tvtop.setText("违章高发地");
                    }
                }
            });

            // mCurrentType is set before the bar is selected. If a select call notifies the
            // listener, the handler's guard sees the same type and skips a second fetch.
            Intent intent = getIntent();
            // A missing extra gives SHOW_CAR. Any value other than 2 or 3 selects the gas tab, but
            // mCurrentType keeps that value, and adjustType acts only on 1, 2 and 3.
            mCurrentType = intent.getIntExtra(SHOW_TYPE,SHOW_CAR);
            if (mCurrentType == SHOW_POI){
                bar.selectHeightPoint();
                tvtop.setText("违章高发地");
            }else if (mCurrentType == SHOW_CAR){
                bar.selectCarStall();
                tvtop.setText("查看附近");
            }else {
                bar.selectGasStation();
                tvtop.setText("加油站");
            }
        }

    }

    /**
     * 初始化控件引用
     */
    private void initView() {

        btzoomin= (Button) findViewById(R.id.bt_zoomIn);
        btzoomout= (Button) findViewById(R.id.bt_zoomOut);
        btlocation= (Button) findViewById(R.id.bt_location);
        etparksearch= (EditText) findViewById(R.id.et_park_search);

        btzoomin.setOnClickListener(this);
        btzoomout.setOnClickListener(this);
        btlocation.setOnClickListener(this);

        etparksearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed by returning true; other actions return false
                // so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager manager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The search goes ahead only while the input method reports itself active. A
                    // saved city searches at once; otherwise the city picker opens with request
                    // code 1, which onActivityResult handles.
                    if (manager.isActive()) {
                        manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);//隐藏软键盘
                        String city = (String) SPUtils.get(MapActivity.this,MyMapView.parkingcity,"");
                        if (!TextUtils.isEmpty(city)){
                            search(city);
                        }else {
                            Intent intent = new Intent(MapActivity.this , LocationListActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * The city picked in LocationListActivity becomes the search city, and the search runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String city = data.getStringExtra("city");
            // The picked city is saved under the same key, so later searches skip the picker.
            SPUtils.put(this, MyMapView.parkingcity, city);
            search(city);
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }
    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // The analytics page name "page18" is ended here and started in onResume, so each visible
        // period is recorded as one page view.
        MobclickAgent.onPageEnd("page18");
        MobclickAgent.onPause(this);
    }
    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("page18");
        MobclickAgent.onResume(this);
        mapView.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three request handles are cancelled, so no pending response reaches the map view
        // after it is destroyed.
        mapView.onDestroy();
        if (mParkCancelable != null){
            mParkCancelable.cancel();
        }
        if (mHeightCancelable != null){
            mHeightCancelable.cancel();
        }
        if (mSearchCancelable != null){
            mSearchCancelable.cancel();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.bt_location:
                mapView.location();
                break;
            case R.id.bt_zoomIn:
                mapView.changeCamera(CameraUpdateFactory.zoomIn(),null,true);
                break;
            case R.id.bt_zoomOut:
                mapView.changeCamera(CameraUpdateFactory.zoomOut(),null,true);
                break;
            default:
        }
    }


    ////@显示类型 1：加油站 2：车位 3：违章地点
    private void adjustType(double longitude,double latitude){
        // The cases use literal codes: 2 is parking, 1 is gas stations and 3 is violation
        // hotspots.
        switch (mCurrentType){
            case 2:
                searchParkList(longitude, latitude);
                break;
            case 1:
                // The gas search takes its city code from the current fix but centres on the given
                // coordinates, so even a searched address needs a fix. With no fix, the dialog is
                // closed and a not-located toast is shown.
                AMapLocation location = mapView.getAMapLocation();
                if (location != null){
                    getGasPOI(location.getCityCode() ,longitude,latitude);
                }else{
                    dismissDialog();
                    ToastUtils.displayTextShort(MapActivity.this,"未定位");
                }
                break;
            case 3:
                getHeightPoint(longitude , latitude);
                break;
            default:
        }
    }

    private void getGasPOI(String cityCode ,final double longitude,final double latitude){
        showDialog();
        // Searches for the gas-station keyword with an empty type filter, limited to cityCode.
        // Page size 10 and page number 0 give at most 10 results from the first page.
        PoiSearch.Query query = new PoiSearch.Query("加油站", "", cityCode);
        query.setPageSize(10);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        // LatLonPoint takes latitude first, which is the reverse of this method's parameters. The
        // bound is a 3000 m radius around that point.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 3000));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // A failed search (e.g. no network) delivers no result, only its error code i.
                if (poiResult != null) {
                    ArrayList<PoiItem> items = poiResult.getPois();

                    // Markers are added before the camera moves, so the camera lands on an already
                    // filled layer.
                    mapView.addGasMark(items);
                    mapView.moveMap(longitude,latitude);
                } else {
                    ToastUtils.displayTextShort(MapActivity.this, getString(R.string.net_error));
                    mapView.clearOtherMark();
                }

                // The dialog is closed after both the success path and the failure path.
                dismissDialog();
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                // Closing the dialog here too means an item-level callback cannot leave it
                // showing.
                dismissDialog();
            }
        });
        poiSearch.searchPOIAsyn();//开启周边POI查询
    }

    /**
     * 获得违章点数据
     */
    private void getHeightPoint(final double longitude,final double latitude) {
        showDialog();

        // VIOLATION_POINT is used as the complete URL, while the other endpoints are built as
        // BASE_URL plus a path.
        RequestParams params = new RequestParams(CZApi.VIOLATION_POINT);
        // Coordinates are sent as decimal strings built by concatenation; for example 30.5 becomes
        // "30.5".
        params.addBodyParameter("latitude",latitude + "");
        params.addBodyParameter("longitude",longitude + "");
        mHeightCancelable = x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("MapActivity",result);
                Gson gson = new Gson();
                ViolationPoint violationPoint = gson.fromJson(result, ViolationPoint.class);
                if (violationPoint != null){
                    // A retCode of 1 means the data list is drawn and the map recentred; any other
                    // code only shows retMsg and leaves the current markers.
                    if (violationPoint.retCode == 1) {
                        List<ViolationPoint.DataBean> lists = violationPoint.data;
                        mapView.addHeightPoint(lists);
                        mapView.moveMap(longitude,latitude);
                    }else{
                        ToastUtils.displayTextShort(MapActivity.this, violationPoint.retMsg);
                    }
                }else{
                    ToastUtils.displayTextShort(MapActivity.this,"数据解析错误");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a request error the exception message is shown and the layer is cleared.
                // onFinished closes the dialog after success, error or cancel alike.
                ToastUtils.displayTextShort(MapActivity.this,ex.getMessage());
                mapView.clearOtherMark();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * Geocodes the typed address within parkingcity and hands the resulting coordinates to
     * adjustType for the current layer.
     */
    private void search(final String parkingcity) {
        showDialog();
        RequestParams params = new RequestParams(CZApi.BASE_URL + CZApi.GEOCODER);

        // The trimmed text is sent even when it is empty; the server's retCode decides the
        // outcome.
        String address = etparksearch.getText().toString().trim();
        params.addBodyParameter("city", parkingcity);
        params.addBodyParameter("address", address);

        // onFinished is empty because the dialog must stay up on success. The follow-up fetch
        // reuses it, and showDialog's isAdded check keeps it from being shown twice. Each failure
        // branch closes the dialog itself.
        mSearchCancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int retcode = jsonObject.getInt("retCode");
                    // On retCode 1 the data object must contain longitude and latitude. A missing
                    // key throws JSONException, which is caught and closes the dialog.
                    if (retcode == 1) {
                        JSONObject dataobj = jsonObject.getJSONObject("data");
                        double longitude = dataobj.getDouble("longitude");
                        double latitude = dataobj.getDouble("latitude");

                        adjustType(longitude, latitude);
                    } else {
                        dismissDialog();
                        ToastUtils.showToast(MapActivity.this, "没有找到对应的地址");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void searchParkList(final double longitude ,final double latitude) {
        showDialog();
        RequestParams params = new RequestParams(CZApi.BASE_URL + CZApi.PARKING);
        params.addBodyParameter("latitude",""+latitude);
        params.addBodyParameter("longitude",""+longitude);

        // Unlike the other requests, an error clears the parking markers without any toast.
        // onFinished closes the dialog after every outcome.
        mParkCancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                ParkingListBean parkingListBean = gson.fromJson(result, ParkingListBean.class);
                List<ParkingListBean.DataBean> lists = parkingListBean.data;

                // A retCode of 1 draws the list and recentres the map on the queried point; any
                // other code shows retMsg and clears the layer.
                if (parkingListBean.retCode == 1) {
                    mapView.addParkMark(lists);
                    mapView.moveMap(longitude,latitude);
                } else {
                    ToastUtils.showToast(MapActivity.this, parkingListBean.retMsg);
                    mapView.clearOtherMark();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mapView.clearOtherMark();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });

    }

    /**
     * Set by the first successful fix.
     */
    private boolean mLocated;

    @Override
    public void locationSuccess(AMapLocation location) {
        // A fetch runs only for the first fix, so later fixes do not reload the layer.
        if (!mLocated){//第一次定位 去定位数据
            mLocated = true;
            adjustType(location.getLongitude() , location.getLatitude());
        }
    }

    @Override
    public void clickGasStation(Marker marker) {
        // The panel receives the user's current position along with the marker's PoiItem, and
        // nothing is shown without a fix. Markers from addGasMark must carry a PoiItem for this
        // cast to succeed.
        AMapLocation location = mapView.getAMapLocation();
        if (location != null){
            mMyMapToast.showGasMessage((PoiItem) marker.getObject() , new LatLng(location.getLatitude() ,location.getLongitude())) ;
        }
    }

    @Override
    public void clickParking(Marker marker) {
        AMapLocation location = mapView.getAMapLocation();
        // The same rule applies here: markers from addParkMark must carry a
        // ParkingListBean.DataBean, and a fix is required.
        if (location != null){
            mMyMapToast.showParkMessage((ParkingListBean.DataBean) marker.getObject() ,new LatLng(location.getLatitude() ,location.getLongitude()) );
        }
    }

    @Override
    public void clickHeightPoint(Marker marker) {
        // The hotspot panel needs only the marker's ViolationPoint.DataBean, so it opens even
        // without a fix.
        mMyMapToast.showHeightMessage((ViolationPoint.DataBean) marker.getObject());
    }

    private void showDialog(){
        // The dialog is created once and then reused. Pressing back while it shows finishes the
        // whole activity, not just the dialog.
        if (mMapWaitDialog == null){
            mMapWaitDialog = new MapWaitDialog();
            mMapWaitDialog.setDialogListener(new MapWaitDialog.DialogListener() {
                @Override
                public void onKeyBack() {
                    finish();
                }
            });
        }
        // Overlapping requests would otherwise try to show the same dialog twice. isAdded, not
        // isVisible: a request can end before the shown dialog's window is attached.
        if (!mMapWaitDialog.isAdded()){
            mMapWaitDialog.show(getSupportFragmentManager() , "wait");
        }

    }

    private void dismissDialog(){
        // Dismissal is skipped if no request has ever created the dialog.
        if (mMapWaitDialog != null){
            mMapWaitDialog.dismiss();
        }

    }
}
