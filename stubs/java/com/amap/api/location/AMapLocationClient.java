// Plain stand-in of AMap's AMapLocationClient for this build (there is no device location here): each
// startLocation() reports one fix, posted on the main looper, taken from system properties:
// amap.lat, amap.lng, amap.city, amap.citycode (default: People's Square, Shanghai) and amap.error
// (a non-zero error code makes the fix fail).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(currentFix());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stopLocation() {
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    static AMapLocation currentFix() {
        AMapLocation location = new AMapLocation("lbs");
        int error = Integer.parseInt(System.getProperty("amap.error", "0").trim());
        if (error != 0) {
            location.errorCode = error;
            location.errorInfo = "定位失败(" + error + ")";
            return location;
        }
        location.setLatitude(Double.parseDouble(System.getProperty("amap.lat", "31.2304")));
        location.setLongitude(Double.parseDouble(System.getProperty("amap.lng", "121.4737")));
        location.setAccuracy(30);
        location.setTime(System.currentTimeMillis());
        location.city = System.getProperty("amap.city", "上海市");
        location.cityCode = System.getProperty("amap.citycode", "021");
        return location;
    }
}
