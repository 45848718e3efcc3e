/*
 * Lazily created singleton persisting pedometer counters (steps, saved steps, distance, calories
 * per mile) as ints, plus a database sync status and update time as strings, in the app's default
 * shared preferences. Absent ints read 0 and absent strings the empty string. Each setter commits
 * one key at once through a shared editor. It opens the preferences via
 * getGlobalApplicationContext, so first use before GlobalApplication.onCreate throws
 * IllegalStateException.
 */
package kr.daldalia.garbelia.common.manager.datamanager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import kr.daldalia.garbelia.common.manager.GlobalApplication;

public class PedometerManager {

    private static final String TAG = "PedometerManager";

    private static PedometerManager instance;

    public static PedometerManager getInstance() {
        if (instance == null) {
            instance = new PedometerManager();
            Log.d(TAG, "new Instance");
        }
        return instance;
    }

    /**
     * This field initializer runs inside the private constructor call made by getInstance.
     */
    private SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.getGlobalApplicationContext());
    private SharedPreferences.Editor mEditor = mPrefs.edit();

    private PedometerManager(){
    }

    private static final String KEY_PEDOMETER_ID = "pedometer_id";
    /**
     * Steps and saved steps are separate keys; neither setter touches the other, so this class
     * does not keep them in step.
     */
    private static final String KEY_PEDOMETER_STEPS = "pedometer_steps";
    private static final String KEY_PEDOMETER_SAVED_STEPS = "pedometer_saved_steps";
    private static final String KEY_PEDOMETER_DISTANCE = "pedometer_distance";
    private static final String KEY_PEDOMETER_CALORIE_PER_MILE = "pedometer_calorie_per_mile";
    private static final String KEY_PEDOMETER_DB_STATUS = "pedometer_db_status";
    private static final String KEY_PEDOMETER_DB_UPDATE_TIME = "pedometer_db_update_time";

    // PEDOMETER_ID
    public String get_pedometer_id() {
        return mPrefs.getString(KEY_PEDOMETER_ID, "");
    }

    public void set_pedometer_id(String value) {
        mEditor.putString(KEY_PEDOMETER_ID, value);
        mEditor.commit();
    }

    // PEDOMETER_STEPS
    public int get_pedometer_steps() {
        return mPrefs.getInt(KEY_PEDOMETER_STEPS, 0);
    }

    /**
     * Stored as a Java int, so a count above 2147483647 cannot be held; a wrapped negative value
     * is stored as given.
     */
    public void set_pedometer_steps(int value) {
        mEditor.putInt(KEY_PEDOMETER_STEPS, value);
        mEditor.commit();
    }

    // PEDOMETER_SAVED_STEPS
    public int get_pedometer_saved_steps() {
        return mPrefs.getInt(KEY_PEDOMETER_SAVED_STEPS, 0);
    }

    public void set_pedometer_saved_steps(int value) {
        mEditor.putInt(KEY_PEDOMETER_SAVED_STEPS, value);
        mEditor.commit();
    }

    // PEDOMETER_DISTANCE
    public int get_pedometer_distance() {
        // Distance carries no unit here; whatever unit the caller writes comes back unchanged.
        return mPrefs.getInt(KEY_PEDOMETER_DISTANCE, 0);
    }

    public void set_pedometer_distance(int value) {
        mEditor.putInt(KEY_PEDOMETER_DISTANCE, value);
        mEditor.commit();
    }

    // PEDOMETER_CALORIE_PER_MILE
    public int get_pedometer_calorie_per_mile() {
        return mPrefs.getInt(KEY_PEDOMETER_CALORIE_PER_MILE, 0);
    }

    public void set_pedometer_calorie_per_mile(int value) {
        mEditor.putInt(KEY_PEDOMETER_CALORIE_PER_MILE, value);
        mEditor.commit();
    }

    // PEDOMETER_DB_STATUS
    public String get_pedometer_db_status() {
        return mPrefs.getString(KEY_PEDOMETER_DB_STATUS, "");
    }

    public void set_pedometer_db_status(String value) {
        mEditor.putString(KEY_PEDOMETER_DB_STATUS, value);
        mEditor.commit();
    }

    // PEDOMETER_DB_UPDATE_TIME
    public String get_pedometer_db_update_time() {
        return mPrefs.getString(KEY_PEDOMETER_DB_UPDATE_TIME, "");
    }

    /**
     * Update time is kept as a string, so comparing two times needs parsing by the reader.
     */
    public void set_pedometer_db_update_time(String value) {
        mEditor.putString(KEY_PEDOMETER_DB_UPDATE_TIME, value);
        mEditor.commit();
    }
}
