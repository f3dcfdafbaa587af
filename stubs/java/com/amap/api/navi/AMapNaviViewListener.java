// Plain stand-in of AMap's AMapNaviViewListener for this build: the stand-in AMapNaviView calls
// onNaviCancel when its "退出导航" is tapped.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviCancel();
}
