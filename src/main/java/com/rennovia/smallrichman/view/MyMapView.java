/*
 * Wraps an AMap map view that finds the device's position, keeps it in shared preferences, and
 * shows one kind of point at a time (parking lots, gas stations or violation points) as markers.
 * The map drives locating through the LocationSource callbacks activate and deactivate, and
 * location() starts the same client directly. A successful fix in onLocationChanged moves the
 * location layer, saves latitude, longitude and city, centres the camera, shuts the client down
 * and reports to the MapListener. Each add method clears the map, adds markers that carry their
 * data bean, and redraws the saved position. A marker click dispatches on that bean's type, swaps
 * the selected icon and calls the matching listener method.
 */
package com.rennovia.smallrichman.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.ui.discover.mode.ParkingListBean;
import com.rennovia.smallrichman.ui.discover.mode.ViolationPoint;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyMapView extends MapView implements LocationSource, AMapLocationListener, AMap.OnMarkerClickListener {

    /**
     * Last successful fix, set in onLocationChanged and returned by getAMapLocation; null until
     * the first fix arrives.
     */
    private AMapLocation aMapLocation;

    /**
     * Preference key for the city. It is written only when no city is stored yet, so the first
     * successful fix sets it and later fixes leave it unchanged.
     */
    public static String parkingcity = "parkingcity";

    /**
     * Callback the map passes to activate; it draws the location layer. deactivate clears it so a
     * late fix no longer reaches it.
     */
    private OnLocationChangedListener mListener;

    /**
     * Shared by activate, location and deactivate. Null means no client is running, and the next
     * start builds a fresh one.
     */
    private AMapLocationClient mLocationClient;

    private AMapLocationClientOption mLocationOption;

    public MyMapView(Context context) {
        this(context, null);
    }

    public MyMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here. The map is set up first, then the camera jumps to the last saved
     * position at zoom 15; a new fix later moves it to zoom 14.
     */
    public MyMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        changeCamera(context);

    }

    private void initView(Context context) {
        // 设置缩放按钮的位置
        UiSettings settings = getMap().getUiSettings();
        settings.setZoomPosition(2);
        settings.setScaleControlsEnabled(true);
        settings.setZoomControlsEnabled(false);

        //定位蓝点
        getMap().setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // This must come before setMyLocationEnabled(true) below, because enabling the layer makes
        // the map call activate on this source.
        getMap().setLocationSource(this);// 设置定位监听

//设置类型
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(Color.argb(100, 0, 0, 180));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(255, 0, 0, 220));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.location));
        getMap().setMyLocationStyle(myLocationStyle);
        getMap().setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        getMap().setOnMarkerClickListener(this);

    }

    private void changeCamera(Context context) {
        // onLocationChanged saves the coordinates as strings; concatenating with an empty string
        // turns whatever is read back into a String.
        String latitude = "" + SPUtils.get(context, "latitude", "");
        String longitude = "" + SPUtils.get(context, "longitude", "");
        if (!TextUtils.isEmpty(latitude) || !TextUtils.isEmpty(longitude)) {
            LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().zoom(15).target(latLng).build());
            getMap().moveCamera(cameraUpdate);
        }
    }

    /**
     * 改变地图位置
     *
     * @param update
     * @param callback
     * @param isAnime
     */
    public void changeCamera(CameraUpdate update, AMap.CancelableCallback callback, boolean isAnime) {
        // An animated move takes 1000 ms and reports to callback when it finishes or is cancelled.
        // The plain move jumps at once and ignores callback.
        if (isAnime) {
            getMap().animateCamera(update, 1000, callback);
        } else {
            getMap().moveCamera(update);
        }

    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // A client is built only when none exists. A repeated activate while one is running just
        // replaces the listener and starts nothing new.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getContext());
            mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(this);
//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//设置为单次定位
            mLocationOption.setOnceLocation(true);
//设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
// 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
// 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
// 在定位结束后，在合适的生命周期调用onDestroy()方法
// 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mLocationClient.startLocation();//开始定位


        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            // The client is stopped before it is destroyed. The field is then nulled so that
            // activate or location will create a new client.
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        // A null fix is ignored entirely.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {//可在其中解析amapLocation获取相应内容。
                if (mListener != null) {
                    // Hands the fix to the map's location layer so the dot moves.
                    mListener.onLocationChanged(amapLocation);
                }

                // Stored as strings, which changeCamera(Context) and initLocationPic read back
                // with Double.valueOf. Example: latitude 31.2 is stored as "31.2".
                SPUtils.put(getContext(), "latitude", "" + amapLocation.getLatitude());
                SPUtils.put(getContext(), "longitude", "" + amapLocation.getLongitude());
                String parkcity = (String) SPUtils.get(getContext(), parkingcity, "");
                if (TextUtils.isEmpty(parkcity)) {
                    SPUtils.put(getContext(), parkingcity, amapLocation.getCity());
                }
                LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().zoom(14).target(latLng).build());
                getMap().moveCamera(cameraUpdate);
                // The client has delivered its single fix, so it is stopped and destroyed here.
                // deactivate also clears mListener, so the map callback above must run first.
                deactivate();
                // Stored before locationSuccess, so the listener can read this fix (city code).
                aMapLocation = amapLocation;
                if (mMapListener != null) {
                    mMapListener.locationSuccess(amapLocation);
                }
            } else {
                // A failure only shows a short toast. Nothing is stored, the camera stays where it
                // is, and mMapListener is not called.
                String errText = "定位失败," + amapLocation.getErrorInfo();
                ToastUtils.displayTextShort(getContext(), errText);
            }
        }

    }

    /**
     * Starts locating outside the LocationSource flow, and results arrive in onLocationChanged
     * just like those from activate. If no client exists, it builds one with address lookup, a
     * single fix and Wi-Fi scanning. A client still left over from activate is reused with its own
     * options.
     */
    public void location() {


        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getContext());
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //是否返回地址
            mLocationOption.setNeedAddress(true);
            //设置是否一次性定位
            mLocationOption.setOnceLocation(true);
            //设置是否主动刷新WiFi
            mLocationOption.setWifiActiveScan(true);
            //是否允许模拟位置
            mLocationOption.setMockEnable(false);
            //单位：ms
            mLocationOption.setInterval(2000);
            //为定位客户端设置参数
            mLocationClient.setLocationOption(mLocationOption);
        }
        mLocationClient.startLocation();


    }

    /**
     * Takes longitude first, but LatLng wants latitude first, so the order is swapped here.
     * Animates to zoom 14 using the map's default duration.
     */
    public void moveMap(double longitude, double latitude) {

            LatLng latLng = new LatLng(latitude, longitude);
            getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
    }

    /**
     * Replaces all markers with one per parking lot that has free spaces, each keeping its bean so
     * onMarkerClick can tell the type. Coordinates are parsed before the spaces check, so every
     * bean needs numeric coordinates. Example: three beans with spaces 5, 0 and 2 give two parking
     * markers plus the position marker.
     */
    public void addParkMark(List<ParkingListBean.DataBean> dataBeen) {
        clearMark();
        for (ParkingListBean.DataBean bean : dataBeen) {
            String lat = bean.latitude + "";
            String lng = bean.longitude + "";
            LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            // 没有车位的停车场不显示
            if (bean.spaces != 0) {
                // An anchor of 0.5, 0.5 centres the icon on the point.
                MarkerOptions option = new MarkerOptions().anchor(0.5f, 0.5f).position(latLng).title(bean.parkName).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_point_parking)).draggable(true);
                Marker marker = getMap().addMarker(option);
                marker.setObject(bean);
            }
        }
        // clear() also removed the position marker, so it is drawn again last.
        initLocationPic();

    }

    /**
     * Same pattern for gas-station search results; each marker keeps the PoiItem itself.
     */
    public void addGasMark(ArrayList<PoiItem> poiItems) {
        clearMark();
        for (PoiItem poiItem : poiItems) {
            LatLonPoint mLatLonPoint = poiItem.getLatLonPoint();
            MarkerOptions option = new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(mLatLonPoint.getLatitude(), mLatLonPoint.getLongitude())).title(poiItem.getTitle()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_point_gas)).draggable(true);
            Marker marker = getMap().addMarker(option);
            marker.setObject(poiItem);
        }
        initLocationPic();
    }

    /**
     * Same pattern for violation points, but unlike parking lots every point gets a marker.
     */
    public void addHeightPoint(List<ViolationPoint.DataBean> dataBeen) {
        clearMark();
        for (ViolationPoint.DataBean pointBean : dataBeen) {

            double latitude = pointBean.latitude;
            double longitude = pointBean.longitude;

            MarkerOptions option = new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(latitude, longitude)).title(pointBean.title).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_point_height)).draggable(true);
            Marker marker = getMap().addMarker(option);
            marker.setObject(pointBean);
        }
        initLocationPic();
    }


    /**
     * 清空所有上次的图标
     */
    public void clearMark() {
        // clear() removes every overlay, including the position marker. Callers that want it back
        // call initLocationPic afterwards, as clearOtherMark does.
        if (getMap() != null) {
            getMap().clear();
        }

    }

    /**
     * Draws the saved position as a plain marker with no object attached, so onMarkerClick returns
     * false for it.
     */
    private void initLocationPic() {

        String latitude = (String) SPUtils.get(getContext(), "latitude", "");
        String longitude = (String) SPUtils.get(getContext(), "longitude", "");
        // 尚未定位成功时没有可显示的位置
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            return;
        }
        LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        getMap().addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location)));

    }

    public void clearOtherMark() {
        clearMark();
        initLocationPic();
    }

    /**
     * Optional. Every call through it is null-checked, so events are dropped until setMapListener
     * is called.
     */
    MapListener mMapListener;

    public interface MapListener {
        void locationSuccess(AMapLocation amapLocation);

        void clickParking(Marker marker);

        void clickGasStation(Marker marker);

        void clickHeightPoint(Marker marker);
    }

    public void setMapListener(MapListener mapListener) {
        mMapListener = mapListener;
    }

    /**
     * The marker currently shown as selected; changeIcon resets it when another marker is clicked.
     */
    Marker oldMarker;

    @Override
    public boolean onMarkerClick(Marker marker) {
        Object o = marker.getObject();
        // Markers without an object, such as the position marker, are left to the map's default
        // handling by returning false.
        if (o == null) {
            return false;
        }
        // The bean type decides which icon pair and which listener method are used.
        if (o instanceof ParkingListBean.DataBean) {
            changeIcon(marker, R.mipmap.map_point_parking_select, R.mipmap.map_point_parking);

            if (mMapListener != null) {
                mMapListener.clickParking(marker);
            }
        } else if (o instanceof PoiItem) {
            changeIcon(marker, R.mipmap.map_point_gas_select, R.mipmap.map_point_gas);
            if (mMapListener != null) {
                mMapListener.clickGasStation(marker);
            }

        } else if (o instanceof ViolationPoint.DataBean) {
            changeIcon(marker, R.mipmap.map_point_height_select, R.mipmap.map_point_height);
            if (mMapListener != null) {
                mMapListener.clickHeightPoint(marker);
            }
        }


        // Returning true consumes the click, so the map applies no default reaction of its own.
        return true;
    }

    /**
     * 改变图标
     *
     * @param marker         被点击的标记
     * @param rId            选中图标
     * @param unSelectImgRid 上一个选中标记恢复的未选中图标
     */
    private void changeIcon(Marker marker, int rId, int unSelectImgRid) {
        // The previous marker gets the unselected icon of the clicked marker's type. Each add
        // method clears the map first, so all clickable markers on screen share that type.
        // Clicking the same marker twice resets it and then reselects it, so it stays selected.
        if (oldMarker != null) {
            oldMarker.setIcon(BitmapDescriptorFactory.fromResource(unSelectImgRid));
        }
        marker.setIcon(BitmapDescriptorFactory.fromResource(rId));
        oldMarker = marker;


    }

    public AMapLocation getAMapLocation() {
        return aMapLocation;
    }
}
