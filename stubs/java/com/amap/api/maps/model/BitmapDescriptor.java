// Plain stand-in of AMap's BitmapDescriptor for this build: it only remembers the drawable resource.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
