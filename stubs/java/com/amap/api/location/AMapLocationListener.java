// Plain stand-in of AMap's AMapLocationListener for this build; written from the app's calls.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
