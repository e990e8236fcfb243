// Stand-in for the AMap location SDK (com.amap.api.location, not served by any Maven repository), playing
// the device's locator: startLocation reports once, on the main thread, a location in the city named by the
// system property "amap.city" (error code 0), or, when that is not set, a location without a fix (error
// code 1). Nothing is reported after stopLocation or onDestroy.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started || listener == null) return;
                String city = System.getProperty("amap.city");
                listener.onLocationChanged(city != null && !city.isEmpty()
                        ? new AMapLocation(city, 0, "success")
                        : new AMapLocation(null, 1, "no location fix"));
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
