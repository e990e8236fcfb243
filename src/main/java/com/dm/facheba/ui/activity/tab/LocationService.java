/*
 * Finds the current city once and shares it. onCreate sets up an AMap client for a single fix, and
 * each start command begins locating. onLocationChanged saves and posts the city through
 * getloation, then stops the service, whose onDestroy stops and releases the client.
 */
package com.dm.facheba.ui.activity.tab;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dm.facheba.method.SetLoationListener;

import org.simple.eventbus.EventBus;

/**
 * 定位服务: locates once through AMap, stores the city as "cityName" in the "Location"
 * preferences, posts it under the tag "cityName" and stops itself.
 */
public class LocationService extends Service implements AMapLocationListener, SetLoationListener {
    private AMapLocationClient mLocationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        // One fix per startLocation call, so the listener fires once rather than repeatedly.
        option.setOnceLocation(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLocationClient.startLocation();
        // If the system kills the service it is not recreated on its own; a new start command is
        // needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null && location.getErrorCode() == 0 && !TextUtils.isEmpty(location.getCity())) {
            getloation(location.getCity());
        }
        // stopSelf runs whether or not a city was found, so a null result, an error code or an
        // empty city leaves the stored city unchanged and posts nothing.
        stopSelf();
    }

    @Override
    public void getloation(String cityName) {
        SharedPreferences.Editor editor = getSharedPreferences("Location", Context.MODE_PRIVATE).edit();
        editor.putString("cityName", cityName);
        editor.apply();
        EventBus.getDefault().post(cityName, "cityName");
    }

    @Override
    public void onDestroy() {
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
