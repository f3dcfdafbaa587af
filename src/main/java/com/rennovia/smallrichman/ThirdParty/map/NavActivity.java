/*
 * Runs AMap driving navigation. Start and end points arrive as NaviLatLng extras, the navigation
 * view is tied to this activity's lifecycle and listener, and a successful route calculation
 * switches straight into live GPS navigation.
 */
package com.rennovia.smallrichman.ThirdParty.map;

import android.content.Intent;
import android.os.Bundle;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.rennovia.smallrichman.R;

/**
 * 基础导航页面
 *
 */
public class NavActivity extends BaseMapActivity {
    @Override
    protected void onStart() {
        // The extras are read before super.onStart(), so the start and end fields are already set
        // when the superclass's onStart runs.
        Intent intent = getIntent();
        mStartLatlng = (NaviLatLng) intent.getParcelableExtra("mStartLatlng");
        mEndLatlng = (NaviLatLng) intent.getParcelableExtra("mEndLatlng");
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);
        mAMapNaviView = (AMapNaviView) findViewById(R.id.amap_navi_view);
        // Without this view the map view's lifecycle and listener hookup is skipped instead of
        // throwing.
        if (mAMapNaviView != null) {
            mAMapNaviView.onCreate(savedInstanceState);
            mAMapNaviView.setAMapNaviViewListener(this);
        }
    }


    private void noStartCalculate() {
        if (mAMapNavi.isGpsReady()) {
            mAMapNavi.calculateDriveRoute(mEndList, mWayPointList, 0);
        }
    }

    @Override
    public void onCalculateRouteSuccess() {
        // 1: GPS 实时导航
        mAMapNavi.startNavi(1);
    }
}
