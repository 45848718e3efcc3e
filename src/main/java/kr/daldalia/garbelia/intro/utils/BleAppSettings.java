package kr.daldalia.garbelia.intro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the Bluetooth LE link, kept in their own preference file. getBgService() tells
 * whether BleService keeps running (and keeps its link) after the activity that started it ends.
 */
public class BleAppSettings {

    private static final String PREFERENCE_NAME = "Ble_Pref";
    private static final String PREFERENCE_KEY_BG_SERVICE = "BackgroundService";

    private static Context mContext = null;

    public static void initializeAppSettings(Context context) {
        mContext = context.getApplicationContext();
    }

    public static boolean getBgService() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREFERENCE_KEY_BG_SERVICE, false);
    }
}
