// Stand-in for the AMap location SDK (com.amap.api.location, not served by any Maven repository): receives
// the locations an AMapLocationClient reports.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
