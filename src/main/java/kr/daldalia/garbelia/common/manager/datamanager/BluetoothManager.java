/*
 * Lazily created singleton that stores Bluetooth pairing and feedback settings in the app's
 * default shared preferences, one getter and setter pair per key. Getters read straight from the
 * preferences with an empty-string default, or true for the secure flag. Setters write through one
 * shared editor and commit at once. The preferences are opened from GlobalApplication's static
 * context, so the first getInstance call must come after that application's onCreate.
 */
package kr.daldalia.garbelia.common.manager.datamanager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import kr.daldalia.garbelia.common.manager.GlobalApplication;

public class BluetoothManager {

    private static final String TAG = "BluetoothManager";

    private static BluetoothManager instance;

    /**
     * The first call builds the instance, which opens the preferences in its field initializers;
     * later calls return that same object.
     */
    public static BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
            Log.d(TAG, "new Instance");
        }
        return instance;
    }

    /**
     * Runs during construction and relies on GlobalApplication.getContext having been set, which
     * happens in onCreate.
     */
    private SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.getContext());
    /**
     * One editor is kept and reused by every setter; each setter puts a single key and commits it
     * immediately.
     */
    private SharedPreferences.Editor mEditor = mPrefs.edit();

    private BluetoothManager(){
    }

    /**
     * Same key string as PropertyManager's user id in the same default preferences file, so
     * set_user_id here and there overwrite one shared value.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_BLUETOOTH_NAME = "user_bluetooth_name";
    private static final String KEY_USER_BLUETOOTH_ADDRESS = "user_bluetooth_address";
    private static final String KEY_USER_DEVICE_SERIAL = "user_device_serial";
    private static final String KEY_USER_FEEDBACK_TARGET = "user_feedback_target";
    private static final String KEY_USER_VIBRATION_STRENGTH = "user_vibration_strength";
    private static final String KEY_USER_SET_TIME = "user_set_time";
    private static final String BLUETOOTH_SECURE = "bluetooth_secure";

    /**
     * Default for get_bluetooth_secure: it reads true until false is stored.
     */
    private static final boolean bluetooth_secure = true;

    // USER_ID
    public String get_user_id() {
        return mPrefs.getString(KEY_USER_ID, "");
    }

    public void set_user_id(String value) {
        mEditor.putString(KEY_USER_ID, value);
        // commit blocks until the write finishes; its boolean result is not used.
        mEditor.commit();
    }

    // USER_BLUETOOTH_NAME
    public String get_user_bluetooth_name() {
        return mPrefs.getString(KEY_USER_BLUETOOTH_NAME, "");
    }

    public void set_user_bluetooth_name(String value) {
        mEditor.putString(KEY_USER_BLUETOOTH_NAME, value);
        mEditor.commit();
    }

    // USER_BLUETOOTH_ADDRESS
    public String get_user_bluetooth_address() {
        return mPrefs.getString(KEY_USER_BLUETOOTH_ADDRESS, "");
    }

    public void set_user_bluetooth_address(String value) {
        mEditor.putString(KEY_USER_BLUETOOTH_ADDRESS, value);
        mEditor.commit();
    }

    // USER_DEVICE_SERIAL
    public String get_user_device_serial() {
        return mPrefs.getString(KEY_USER_DEVICE_SERIAL, "");
    }

    public void set_user_device_serial(String value) {
        mEditor.putString(KEY_USER_DEVICE_SERIAL, value);
        mEditor.commit();
    }

    // USER_FEEDBACK_TARGET
    public String get_user_feedback_target() {
        return mPrefs.getString(KEY_USER_FEEDBACK_TARGET, "");
    }

    public void set_user_feedback_target(String value) {
        mEditor.putString(KEY_USER_FEEDBACK_TARGET, value);
        mEditor.commit();
    }

    // USER_VIBRATION_STRENGTH
    public String get_user_vibration_strength() {
        // Kept as a string, so an unset strength reads as the empty string rather than zero.
        return mPrefs.getString(KEY_USER_VIBRATION_STRENGTH, "");
    }

    public void set_user_vibration_strength(String value) {
        mEditor.putString(KEY_USER_VIBRATION_STRENGTH, value);
        mEditor.commit();
    }

    // USER_SET_TIME
    public String get_user_set_time() {
        return mPrefs.getString(KEY_USER_SET_TIME, "");
    }

    public void set_user_set_time(String value) {
        mEditor.putString(KEY_USER_SET_TIME, value);
        mEditor.commit();
    }

    // BLUETOOTH_SECURE
    public boolean get_bluetooth_secure() {
        return mPrefs.getBoolean(BLUETOOTH_SECURE, bluetooth_secure);
    }

    public void set_bluetooth_secure(boolean value) {
        mEditor.putBoolean(BLUETOOTH_SECURE, value);
        mEditor.commit();
    }
}
