/*
 * Shows a short "网络不可用" toast when a connectivity broadcast arrives and the device has no usable
 * network. isPad picks how this is checked. Large screens test only the active network's
 * availability. Smaller screens test whether either the mobile or the Wi-Fi network is connected.
 * The receiver keeps no state between broadcasts.
 */
package com.dm.facheba.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络变化监听
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isPad(context)) {// 平板
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network means nothing is currently active, so it is treated the same
            // as an unavailable one.
            if ((activeNetInfo == null || !activeNetInfo.isAvailable())){
                Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
            }
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // The toast shows only when neither mobile nor Wi-Fi is connected; a radio the device
            // lacks (null info) counts as not connected.
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())){
                Toast.makeText(context, "网络不可用",Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean isPad(Context context) {
        // The mask keeps only the screen-size bits of screenLayout, and the size constants rise
        // from small to xlarge, so both large and xlarge screens count as a pad.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
