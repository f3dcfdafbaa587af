// Plain stand-in of AMap's AMapLocation for this build: a Location with the city and an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    String city = "";
    String cityCode = "";

    AMapLocation(String provider) {
        super(provider);
    }

    /** 0 is a successful fix. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
