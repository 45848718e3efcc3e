/*
 * Lazily created singleton that keeps a person's body and calorie profile (gender, birth, height,
 * weight, standard weight, obesity, BMI and three calorie figures) in the app's default shared
 * preferences. Every value, numeric ones included, is stored and returned as a string, with the
 * empty string meaning not set. Each setter commits one key at once through a shared editor. The
 * preferences are opened from GlobalApplication's static context, so the first getInstance call
 * must come after that application's onCreate.
 */
package kr.daldalia.garbelia.common.manager.datamanager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import kr.daldalia.garbelia.common.manager.GlobalApplication;

public class MedicalManager {

    private static final String TAG = "MedicalManager";

    private static MedicalManager instance;

    /**
     * Returns the same object on every call after the first; the first call constructs it and
     * opens the preferences.
     */
    public static MedicalManager getInstance() {
        if (instance == null) {
            instance = new MedicalManager();
            Log.d(TAG, "new Instance");
        }
        return instance;
    }

    /**
     * getContext returns whatever onCreate stored and is not checked here, unlike
     * InformationManager and PedometerManager, which go through getGlobalApplicationContext and
     * throw when it is unset.
     */
    private SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.getContext());
    private SharedPreferences.Editor mEditor = mPrefs.edit();

    private MedicalManager(){
    }

    /**
     * The stored key is m_target_id although the accessors say medical id; existing data lives
     * under this exact string, so changing it would leave earlier values unread.
     */
    private static final String KEY_MEDICAL_ID = "m_target_id";             // MEDICAL_ID
    private static final String KEY_MEDICAL_GENDER = "m_gender";          // MEDICAL_GENDER
    private static final String KEY_MEDICAL_BIRTH = "m_birth";             // MEDICAL_BIRTH
    private static final String KEY_MEDICAL_HEIGHT = "m_height";            // MEDICAL_HEIGHT
    private static final String KEY_MEDICAL_WEIGHT = "m_weight";            // MEDICAL_WEIGHT
    private static final String KEY_MEDICAL_STANDARD_WEIGHT = "m_standard_weight";  // MEDICAL_STANDARD_WEIGHT
    private static final String KEY_MEDICAL_OBESITY = "m_obesity";         // MEDICAL_OBESITY
    private static final String KEY_MEDICAL_BMI = "m_bmi";               // MEDICAL_BMI
    private static final String KEY_MEDICAL_BASIC_CALORIE = "m_basic_calorie";  // MEDICAL_BASIC_CALORIE
    private static final String KEY_MEDICAL_DAY_CALORIE = "m_day_calorie";     // MEDICAL_DAY_CALORIE
    private static final String KEY_MEDICAL_CONSUMPTION_CALORIE = "m_consumption_calorie";  // MEDICAL_CONSUMPTION_CALORIE

    // KEY_MEDICAL_ID
    public String get_medical_id() {
        return mPrefs.getString(KEY_MEDICAL_ID, "");
    }

    public void set_medical_id(String value) {
        mEditor.putString(KEY_MEDICAL_ID, value);
        mEditor.commit();
    }

    // MEDICAL_GENDER
    public String get_medical_gender() {
        return mPrefs.getString(KEY_MEDICAL_GENDER, "");
    }

    public void set_medical_gender(String value) {
        mEditor.putString(KEY_MEDICAL_GENDER, value);
        mEditor.commit();
    }

    // MEDICAL_BIRTH
    public String get_medical_birth() {
        return mPrefs.getString(KEY_MEDICAL_BIRTH, "");
    }

    public void set_medical_birth(String value) {
        mEditor.putString(KEY_MEDICAL_BIRTH, value);
        mEditor.commit();
    }

    // MEDICAL_HEIGHT
    public String get_medical_height() {
        // Numeric values come back as strings; parsing the empty default, as in
        // Integer.parseInt(""), throws NumberFormatException, so readers must test for it first.
        return mPrefs.getString(KEY_MEDICAL_HEIGHT, "");
    }

    public void set_medical_height(String value) {
        mEditor.putString(KEY_MEDICAL_HEIGHT, value);
        mEditor.commit();
    }

    // MEDICAL_WEIGHT
    public String get_medical_weight() {
        return mPrefs.getString(KEY_MEDICAL_WEIGHT, "");
    }

    public void set_medical_weight(String value) {
        mEditor.putString(KEY_MEDICAL_WEIGHT, value);
        mEditor.commit();
    }

    // MEDICAL_STANDARD_WEIGHT
    public String get_medical_standard_weight() {
        return mPrefs.getString(KEY_MEDICAL_STANDARD_WEIGHT, "");
    }

    public void set_medical_standard_weight(String value) {
        mEditor.putString(KEY_MEDICAL_STANDARD_WEIGHT, value);
        mEditor.commit();
    }

    // MEDICAL_OBESITY
    public String get_medical_obesity() {
        return mPrefs.getString(KEY_MEDICAL_OBESITY, "");
    }

    public void set_medical_obesity(String value) {
        mEditor.putString(KEY_MEDICAL_OBESITY, value);
        mEditor.commit();
    }

    // MEDICAL_BMI
    public String get_medical_bmi() {
        // BMI is stored as given, not derived here from height and weight, so changing the weight
        // does not update it.
        return mPrefs.getString(KEY_MEDICAL_BMI, "");
    }

    public void set_medical_bmi(String value) {
        mEditor.putString(KEY_MEDICAL_BMI, value);
        mEditor.commit();
    }

    // MEDICAL_BASIC_CALORIE
    public String get_medical_basic_calorie() {
        return mPrefs.getString(KEY_MEDICAL_BASIC_CALORIE, "");
    }

    public void set_medical_basic_calorie(String value) {
        mEditor.putString(KEY_MEDICAL_BASIC_CALORIE, value);
        mEditor.commit();
    }

    // MEDICAL_DAY_CALORIE
    public String get_medical_day_calorie() {
        return mPrefs.getString(KEY_MEDICAL_DAY_CALORIE, "");
    }

    public void set_medical_day_calorie(String value) {
        mEditor.putString(KEY_MEDICAL_DAY_CALORIE, value);
        mEditor.commit();
    }

    // MEDICAL_CONSUMPTION_CALORIE
    public String get_medical_consumption_calorie() {
        // The three calorie fields are independent keys; this class keeps no relation between
        // basic, day and consumption values.
        return mPrefs.getString(KEY_MEDICAL_CONSUMPTION_CALORIE, "");
    }

    public void set_medical_consumption_calorie(String value) {
        mEditor.putString(KEY_MEDICAL_CONSUMPTION_CALORIE, value);
        mEditor.commit();
    }

}
