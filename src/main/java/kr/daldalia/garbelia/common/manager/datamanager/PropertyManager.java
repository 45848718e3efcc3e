/*
 * Lazily created singleton storing the signed-in user's account profile, tokens and a few app
 * flags in the app's default shared preferences. Getters read directly with fallbacks: the empty
 * string for account fields and the tilt setting, false for the start flag, true for the
 * first-login flag and "Server" for the profile target. Each setter puts one key and commits at
 * once through a shared editor. It reads GlobalApplication's static context at construction, so it
 * must first be created after that application's onCreate.
 */
package kr.daldalia.garbelia.common.manager.datamanager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import kr.daldalia.garbelia.common.manager.GlobalApplication;

public class PropertyManager {

    private static final String TAG = "PropertyManager";

    private static PropertyManager instance;

    /**
     * The first call constructs the singleton and opens the preferences; every later call returns
     * that same object.
     */
    public static PropertyManager getInstance() {
        if (instance == null) {
            instance = new PropertyManager();
            Log.d(TAG, "new Instance");
        }
        return instance;
    }

    /**
     * Uses the static context directly; if it is still null when the instance is built, the
     * preference lookup receives null.
     */
    private SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.getContext());
    /**
     * One editor serves every setter below; each setter puts a single key and commits it before
     * returning.
     */
    private SharedPreferences.Editor mEditor = mPrefs.edit();

    private PropertyManager(){
    }

    /**
     * Same key as BluetoothManager's user id in the same preferences file, so both managers read
     * and write one value.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_PROFILE_IMAGE_URL = "user_profile_image_url";
    private static final String KEY_USER_THUMBNAIL_IMAGE_URL = "user_thumbnail_image_url";
    private static final String KEY_USER_GENDER = "user_gender";
    private static final String KEY_USER_BIRTHDAY = "user_birthday";
    private static final String KEY_USER_PHONE_NUMBER = "user_phone_number";
    private static final String KEY_USER_AGE_RANGE = "user_age_range";
    private static final String KEY_USER_ACCESS_TOKEN = "user_access_token";
    private static final String KEY_USER_FCM_TOKEN = "user_fcm_token";
    private static final String KEY_USER_TARGET_LOGIN = "user_target_login";
    private static final String KEY_USER_JOIN_TIME = "user_join_time";

    /**
     * The key string starts with user_ although the constant names a profile key; stored data
     * depends on this exact string.
     */
    private static final String KEY_PROFILE_TARGET = "user_profile_target";
    private static final String GARBELIA_START = "garbelia_start";
    private static final String FIRST_LOGIN = "first_login";
    private static final String GARBELIA_TILT_DETECTION = "garbelia_tilt_detection";

    /**
     * Never assigned, so it stays false, and get_garbelia_start reads false until a value is stored.
     */
    private static boolean garbelia_start;
    /**
     * Default for get_first_login: it reads true until set_first_login(false) is stored, so a
     * fresh install reads as a first login.
     */
    private static final boolean first_login = true;
    /**
     * Fallback for get_profile_target when nothing is stored; any stored value replaces it,
     * including the empty string.
     */
    private static final String profile_target = "Server";

    public String get_user_id() {
        return mPrefs.getString(KEY_USER_ID, "");
    }

    public void set_user_id(String value) {
        mEditor.putString(KEY_USER_ID, value);
        mEditor.commit();
    }

    public String get_user_name() {
        return mPrefs.getString(KEY_USER_NAME, "");
    }

    public void set_user_name(String value) {
        mEditor.putString(KEY_USER_NAME, value);
        mEditor.commit();
    }

    public String get_user_email() {
        return mPrefs.getString(KEY_USER_EMAIL, "");
    }

    public void set_user_email(String value) {
        mEditor.putString(KEY_USER_EMAIL, value);
        mEditor.commit();
    }

    public String get_user_profile_image_url() {
        return mPrefs.getString(KEY_USER_PROFILE_IMAGE_URL, "");
    }

    public void set_user_profile_image_url(String value) {
        mEditor.putString(KEY_USER_PROFILE_IMAGE_URL, value);
        mEditor.commit();
    }

    public String get_user_thumbnail_image_url() {
        return mPrefs.getString(KEY_USER_THUMBNAIL_IMAGE_URL, "");
    }

    public void set_user_thumbnail_image_url(String value) {
        mEditor.putString(KEY_USER_THUMBNAIL_IMAGE_URL, value);
        mEditor.commit();
    }

    public String get_user_gender() {
        return mPrefs.getString(KEY_USER_GENDER, "");
    }

    public void set_user_gender(String value) {
        mEditor.putString(KEY_USER_GENDER, value);
        mEditor.commit();
    }

    public String get_user_birthday() {
        return mPrefs.getString(KEY_USER_BIRTHDAY, "");
    }

    public void set_user_birthday(String value) {
        mEditor.putString(KEY_USER_BIRTHDAY, value);
        mEditor.commit();
    }

    public String get_user_phone_number() {
        return mPrefs.getString(KEY_USER_PHONE_NUMBER, "");
    }

    public void set_user_phone_number(String value) {
        mEditor.putString(KEY_USER_PHONE_NUMBER, value);
        mEditor.commit();
    }

    public String get_user_age_range() {
        return mPrefs.getString(KEY_USER_AGE_RANGE, "");
    }

    public void set_user_age_range(String value) {
        mEditor.putString(KEY_USER_AGE_RANGE, value);
        mEditor.commit();
    }

    public String get_user_access_token() {
        return mPrefs.getString(KEY_USER_ACCESS_TOKEN, "");
    }

    public void set_user_access_token(String value) {
        // commit runs synchronously on the calling thread; its boolean result is not used.
        mEditor.putString(KEY_USER_ACCESS_TOKEN, value);
        mEditor.commit();
    }

    public String get_user_fcm_token() {
        return mPrefs.getString(KEY_USER_FCM_TOKEN, "");
    }

    public void set_user_fcm_token(String value) {
        mEditor.putString(KEY_USER_FCM_TOKEN, value);
        mEditor.commit();
    }

    /**
     * The login target is a free string; nothing here restricts it to known values.
     */
    public String get_user_target_login() { return mPrefs.getString(KEY_USER_TARGET_LOGIN, ""); }

    public void set_user_target_login(String value) {
        mEditor.putString(KEY_USER_TARGET_LOGIN, value);
        mEditor.commit();
    }

    /**
     * Join time is kept as an opaque string and returned exactly as written.
     */
    public String get_user_join_time() { return mPrefs.getString(KEY_USER_JOIN_TIME, ""); }

    public void set_user_join_time(String value) {
        mEditor.putString(KEY_USER_JOIN_TIME, value);
        mEditor.commit();
    }

    public String get_profile_target() { return mPrefs.getString(KEY_PROFILE_TARGET, profile_target); }

    public void set_profile_target(String value) {
        mEditor.putString(KEY_PROFILE_TARGET, value);
        mEditor.commit();
    }

    public boolean get_garbelia_start() {
        return mPrefs.getBoolean(GARBELIA_START, garbelia_start);
    }

    public void set_garbelia_start(boolean value) {
        mEditor.putBoolean(GARBELIA_START, value);
        mEditor.commit();
    }

    public boolean get_first_login() {
        // getBoolean returns the stored flag once any value exists; the true fallback applies only
        // while the key is absent.
        return mPrefs.getBoolean(FIRST_LOGIN, first_login);
    }

    public void set_first_login(boolean value) {
        mEditor.putBoolean(FIRST_LOGIN, value);
        mEditor.commit();
    }

    /**
     * Tilt detection is stored as a string, not a boolean, so on and off are whatever text callers
     * write, and unset reads as empty.
     */
    public String get_garbelia_tilt_detection() {
        return mPrefs.getString(GARBELIA_TILT_DETECTION, "");
    }

    public void set_garbelia_tilt_detection(String value) {
        mEditor.putString(GARBELIA_TILT_DETECTION, value);
        mEditor.commit();
    }
}
