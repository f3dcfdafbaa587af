/*
 * Runs driving navigation between two points with the shared AMapNavi instance. onCreate fetches
 * that instance and registers this activity as its listener. Each onStart sends the current start
 * and end to calculateDriveRoute, and the engine answers through onCalculateRouteSuccess, which
 * starts navigation. A cancel ends the screen, a nav view set by a subclass follows the activity's
 * resume, pause and destroy, and the listener is removed on destroy.
 */
package com.rennovia.smallrichman.ThirdParty.map;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航基类：子类在 onCreate 中设置布局和 mAMapNaviView，在 super.onStart() 之前设置起点和终点，
 * onStart 按两点算驾车路线，算路成功后开始导航（这里是模拟导航，子类可覆盖）。
 */
public class BaseMapActivity extends Activity implements AMapNaviViewListener, AMapNaviListener {
    protected AMapNaviView mAMapNaviView;
    protected AMapNavi mAMapNavi;
    protected NaviLatLng mStartLatlng, mEndLatlng;
    /**
     * Reused for every calculation and kept private because onStart rebuilds it from mStartLatlng
     * each time.
     */
    private List<NaviLatLng> mStartList = new ArrayList<>();
    protected List<NaviLatLng> mEndList = new ArrayList<>();
    protected List<NaviLatLng> mWayPointList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 两点都有才算路
        if (mStartLatlng != null && mEndLatlng != null) {
            // Cleared first because onStart runs again each time the activity comes back to the
            // foreground. Without the clears, a second visit would send two start points and two
            // end points.
            mStartList.clear();
            mStartList.add(mStartLatlng);
            mEndList.clear();
            mEndList.add(mEndLatlng);
            mAMapNavi.calculateDriveRoute(mStartList, mEndList, mWayPointList, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAMapNaviView != null) {
            mAMapNaviView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAMapNaviView != null) {
            mAMapNaviView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAMapNaviView != null) {
            mAMapNaviView.onDestroy();
        }
        // The instance comes from getInstance and does not belong to this activity, so without
        // this call it would keep calling back into the finished activity.
        mAMapNavi.removeAMapNaviListener(this);
    }

    @Override
    public void onCalculateRouteSuccess() {
        // 2: 模拟导航
        mAMapNavi.startNavi(2);
    }

    @Override
    public void onNaviCancel() {
        finish();
    }
}
