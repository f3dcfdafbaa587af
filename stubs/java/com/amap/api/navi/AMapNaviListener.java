// Plain stand-in of AMap's AMapNaviListener for this build: only the callback the app overrides.
package com.amap.api.navi;

public interface AMapNaviListener {
    void onCalculateRouteSuccess();
}
