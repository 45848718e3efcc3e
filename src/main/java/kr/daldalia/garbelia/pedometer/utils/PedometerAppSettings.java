package kr.daldalia.garbelia.pedometer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Pedometer flags, kept in the PedometerConstants preference and cached here.
 * initializeAppSettings must run before the other members are used.
 */
public class PedometerAppSettings {

    /**
     * Setting type of setSettingsValue: keep the step service running in the background.
     */
    public static final int SETTINGS_BACKGROUND_SERVICE = 1;

    private static SharedPreferences mPrefs = null;
    private static boolean mUseBackgroundService = false;

    public static void initializeAppSettings(Context context) {
        mPrefs = context.getSharedPreferences(PedometerConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        mUseBackgroundService = mPrefs.getBoolean(PedometerConstants.PREFERENCE_KEY_BG_SERVICE, false);
    }

    /**
     * Stores the setting named by type; the value argument that fits the setting is used
     * (SETTINGS_BACKGROUND_SERVICE takes boolValue).
     */
    public static void setSettingsValue(int type, boolean boolValue, int intValue, String stringValue) {
        switch (type) {
            case SETTINGS_BACKGROUND_SERVICE:
                mUseBackgroundService = boolValue;
                mPrefs.edit().putBoolean(PedometerConstants.PREFERENCE_KEY_BG_SERVICE, boolValue).commit();
                break;
            default:
                break;
        }
    }

    /**
     * True while the step service is to keep running when the main screen pauses.
     */
    public static boolean getBgService() {
        return mUseBackgroundService;
    }
}
