/*
 * Wraps the AMap location client behind two abstract hooks. A subclass calls location(), the SDK
 * listener fires, and the result reaches either locationSuccessful or locationFail. The client is
 * built on the first call and kept in mLocationClient for later calls. destroyLocation tears the
 * client down and clears the field, so a later location() builds a fresh one.
 */
package com.rennovia.smallrichman.service;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德单次定位：location() 每调用一次定位一次（客户端只建一次），
 * 成功回调 locationSuccessful(纬度, 经度)，失败回调 locationFail()；用完调 destroyLocation()。
 */
public abstract class GaoDeLocationService {
    private Context mContext;
    private AMapLocationClient mLocationClient;

    public GaoDeLocationService(Context context) {
        mContext = context;
    }

    public void location() {
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Once mode makes each startLocation deliver a single fix, which is why location()
            // calls startLocation on every call, not only when the client is built.
            option.setOnceLocation(true);
            option.setNeedAddress(true);
            mLocationClient.setLocationOption(option);
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // A null result or any nonzero error code counts as failure; only code 0
                    // passes coordinates on.
                    if (location != null && location.getErrorCode() == 0) {
                        locationSuccessful(location.getLatitude(), location.getLongitude());
                    } else {
                        locationFail();
                    }
                }
            });
        }
        mLocationClient.startLocation();
    }

    public void destroyLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            // Clearing the field lets location() rebuild the client, and a second destroyLocation
            // call then does nothing.
            mLocationClient = null;
        }
    }

    protected abstract void locationSuccessful(double latitude, double longitude);

    protected abstract void locationFail();
}
