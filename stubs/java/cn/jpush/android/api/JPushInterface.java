// Stand-in for the JPush push SDK (cn.jpush, not served by any Maven repository): there is no push service,
// so every call does nothing and the device never gets a registration id (empty, as JPush answers before
// registering).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
