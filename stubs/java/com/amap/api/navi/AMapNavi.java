// Plain stand-in of AMap's AMapNavi for this build (AMap's routing is its cloud service): a drive route is
// the straight line from the start through the way points to the end; success is posted to the listeners on
// the main looper. "Navigating" only shows the route on the stand-in AMapNaviView.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private List<NaviLatLng> route;
    private float routeLength;
    private int naviType;
    AMapNaviView view;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** The stand-in's position (the same settings as the stand-in location client) is always known. */
    public boolean isGpsReady() {
        return true;
    }

    /** From the current position (system properties amap.lat/amap.lng, as the stand-in location client). */
    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        List<NaviLatLng> from = new ArrayList<>();
        from.add(new NaviLatLng(Double.parseDouble(System.getProperty("amap.lat", "31.2304")),
                Double.parseDouble(System.getProperty("amap.lng", "121.4737"))));
        return calculateDriveRoute(from, to, wayPoints, strategy);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        List<NaviLatLng> points = new ArrayList<>();
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            return false;
        }
        points.add(from.get(0));
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(to.get(to.size() - 1));
        float length = 0;
        for (int i = 0; i < points.size(); i++) {
            NaviLatLng p = points.get(i);
            if (p == null) {
                return false;
            }
            if (i > 0) {
                NaviLatLng q = points.get(i - 1);
                length += AMapUtils.calculateLineDistance(new LatLng(q.getLatitude(), q.getLongitude()),
                        new LatLng(p.getLatitude(), p.getLongitude()));
            }
        }
        route = points;
        routeLength = length;
        naviType = 0;
        showOnView();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onCalculateRouteSuccess();
                }
            }
        });
        return true;
    }

    /** 1: real-time (GPS), 2: emulator. Needs a calculated route. */
    public boolean startNavi(int type) {
        if (route == null) {
            return false;
        }
        naviType = type;
        showOnView();
        return true;
    }

    private void showOnView() {
        if (view == null) {
            return;
        }
        String km = String.format("%.1f", routeLength / 1000f);
        if (naviType == 0) {
            view.showText("路线规划完成\n全程约" + km + "公里");
        } else {
            view.showText((naviType == 2 ? "模拟导航中" : "实时导航中") + "\n直线路线，全程约" + km + "公里");
        }
    }
}
