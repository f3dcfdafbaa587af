// Plain stand-in of AMap's BitmapDescriptorFactory for this build; written from the app's calls.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
