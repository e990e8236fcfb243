// Stand-in for the AMap location SDK (com.amap.api.location, not served by any Maven repository): a reported
// location; error code 0 means a fix, with the city it lies in.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String city;
    private final int errorCode;
    private final String errorInfo;

    AMapLocation(String city, int errorCode, String errorInfo) {
        super("amap");
        this.city = city;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public String getCity() {
        return city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
