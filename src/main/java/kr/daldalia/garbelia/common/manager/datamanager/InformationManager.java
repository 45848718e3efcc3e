/*
 * Lazily created singleton holding activity information (counts, times, location and a database
 * sync status) in the app's default shared preferences. Integer values default to 0 and string
 * values to the empty string when the key is absent. Each setter puts one key through the shared
 * editor and commits immediately. Unlike BluetoothManager, MedicalManager and PropertyManager, it
 * opens the preferences through getGlobalApplicationContext, so creating it before
 * GlobalApplication.onCreate throws IllegalStateException instead of passing a null context.
 */
package kr.daldalia.garbelia.common.manager.datamanager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import kr.daldalia.garbelia.common.manager.GlobalApplication;

public class InformationManager {

    private static final String TAG = "InformationManager";

    private static InformationManager instance;

    public static InformationManager getInstance() {
        if (instance == null) {
            instance = new InformationManager();
            Log.d(TAG, "new Instance");
        }
        return instance;
    }

    /**
     * Evaluated when getInstance first constructs the object; the file is shared with the other
     * managers, so key strings must stay distinct across them.
     */
    private SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.getGlobalApplicationContext());
    private SharedPreferences.Editor mEditor = mPrefs.edit();

    private InformationManager(){
    }

    private static final String KEY_INFO_ID = "info_id";
    private static final String KEY_INFO_CALORIES = "info_calories";
    private static final String KEY_INFO_WEAR_TIMES = "info_wear_times";
    private static final String KEY_INFO_KEEP_TIMES = "info_keep_times";
    private static final String KEY_INFO_VIBRATION_COUNTS = "info_vibration_counts";
    private static final String KEY_INFO_LONGITUDE = "info_longitude";
    private static final String KEY_INFO_LATITUDE = "info_latitude";
    private static final String KEY_INFO_PLACE = "info_place";
    private static final String KEY_INFO_DB_STATUS = "info_db_status";
    private static final String KEY_INFO_DB_UPDATE_TIME = "info_db_update_time";

    // INFO_ID
    public String get_info_id() {
        return mPrefs.getString(KEY_INFO_ID, "");
    }

    public void set_info_id(String value) {
        mEditor.putString(KEY_INFO_ID, value);
        mEditor.commit();
    }

    // INFO_CALORIES
    public int get_info_calories() {
        // getInt throws ClassCastException if this key was ever stored with another type, so the
        // int type used by the setter must stay fixed.
        return mPrefs.getInt(KEY_INFO_CALORIES, 0);
    }

    public void set_info_calories(int value) {
        mEditor.putInt(KEY_INFO_CALORIES, value);
        mEditor.commit();
    }

    // INFO_WEAR_TIMES
    public int get_info_wear_times() {
        return mPrefs.getInt(KEY_INFO_WEAR_TIMES, 0);
    }

    public void set_info_wear_times(int value) {
        mEditor.putInt(KEY_INFO_WEAR_TIMES, value);
        mEditor.commit();
    }

    // INFO_KEEP_TIMES
    public int get_info_keep_times() {
        return mPrefs.getInt(KEY_INFO_KEEP_TIMES, 0);
    }

    public void set_info_keep_times(int value) {
        mEditor.putInt(KEY_INFO_KEEP_TIMES, value);
        mEditor.commit();
    }

    // INFO_VIBRATION_COUNTS
    public int get_info_vibration_counts() {
        return mPrefs.getInt(KEY_INFO_VIBRATION_COUNTS, 0);
    }

    public void set_info_vibration_counts(int value) {
        mEditor.putInt(KEY_INFO_VIBRATION_COUNTS, value);
        mEditor.commit();
    }

    // INFO_LONGITUDE
    public String get_info_longitude() {
        // Coordinates are strings: the text passed in comes back unchanged, and an unset one reads
        // as empty rather than 0.
        return mPrefs.getString(KEY_INFO_LONGITUDE, "");
    }

    public void set_info_longitude(String value) {
        mEditor.putString(KEY_INFO_LONGITUDE, value);
        mEditor.commit();
    }

    // INFO_LATITUDE
    public String get_info_latitude() {
        return mPrefs.getString(KEY_INFO_LATITUDE, "");
    }

    public void set_info_latitude(String value) {
        mEditor.putString(KEY_INFO_LATITUDE, value);
        mEditor.commit();
    }

    // INFO_PLACE
    public String get_info_place() {
        return mPrefs.getString(KEY_INFO_PLACE, "");
    }

    public void set_info_place(String value) {
        mEditor.putString(KEY_INFO_PLACE, value);
        mEditor.commit();
    }

    // INFO_DB_STATUS
    public String get_info_db_status() {
        // Status is free text; nothing here limits it to known values, and unset reads as empty.
        return mPrefs.getString(KEY_INFO_DB_STATUS, "");
    }

    public void set_info_db_status(String value) {
        mEditor.putString(KEY_INFO_DB_STATUS, value);
        mEditor.commit();
    }

    // INFO_DB_UPDATE_TIME
    public String get_info_db_update_time() {
        // Update time is an opaque string; whatever format the caller writes is what this getter
        // returns.
        return mPrefs.getString(KEY_INFO_DB_UPDATE_TIME, "");
    }

    public void set_info_db_update_time(String value) {
        mEditor.putString(KEY_INFO_DB_UPDATE_TIME, value);
        mEditor.commit();
    }
}
