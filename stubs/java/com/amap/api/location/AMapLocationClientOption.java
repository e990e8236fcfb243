// Stand-in for the AMap location SDK (com.amap.api.location, not served by any Maven repository): how to
// locate. The stand-in device reports once per startLocation whatever is set here, so the setters only
// chain.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        return this;
    }

    public AMapLocationClientOption setInterval(long millis) {
        return this;
    }
}
