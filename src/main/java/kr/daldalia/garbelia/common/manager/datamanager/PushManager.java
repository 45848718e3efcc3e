/*
 * Keeps the notification channel settings and two persisted values, a badge count and the last
 * push message, behind a lazily created singleton. The channel and the system NotificationManager
 * live in static fields and are created on first use. set_alarm_channel configures and registers
 * the channel on API 26 and above, and only logs on older versions. The badge and message values
 * are stored in the default SharedPreferences, and each setter commits at once.
 */
package kr.daldalia.garbelia.common.manager.datamanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import kr.daldalia.garbelia.common.manager.GlobalApplication;

public class PushManager {
    // 공통
    private static final String TAG = "PushManager";
    private SharedPreferences mPrefs;
    /**
     * Both setters reuse this one editor and call commit(), which writes to disk synchronously on
     * the calling thread before returning.
     */
    private SharedPreferences.Editor mEditor;
    private static int currentAPIVersion = Build.VERSION.SDK_INT;
    // 알람 관련( 채널 )
    private static NotificationChannel notificationChannel;
    private static NotificationManager notificationManager;
    private static String CHANNEL_ID = "GARBELIA-APP";
    private static String CHANNEL_NAME = "GARBELIA";
    private static String CHANNEL_DESCRIPTION = "GARBELIA Alarm";
    // prefs
    private static final String ALARM_BADGE_NUMBER = "alarm_badge_number";
    private static final String KEY_GARBELIA_PUSH_MESSAGE = "garbelia_push_message";
    static private PushManager instance;

    /**
     * Fallback that get_badge_number returns when nothing has been stored yet; it is private and
     * assigned only here, so the default is 0.
     */
    static private int badge_number = 0;

    private PushManager() {
        // Preferences are fetched once, and every getter and setter below reads or writes through
        // this instance.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.getContext());
        mEditor = mPrefs.edit();
    }

    static public PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
            Log.d(TAG, "new Instance");
        }
        return instance;
    }

    // 초기화 작업
    private static NotificationChannel getNotificationChannel(){
        // 26미만이면 이 작업을 하지 않는다.
        if(notificationChannel == null && currentAPIVersion >= android.os.Build.VERSION_CODES.O){
            // NotificationChannel exists only from API 26 (O), so on older versions the field
            // stays null and the method returns null.
            notificationChannel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
        }
        return notificationChannel;
    }

    public static NotificationManager getNotificationManager(){
        if(notificationManager == null){
            notificationManager = (NotificationManager)GlobalApplication.
                    getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return  notificationManager;
    }

    public void set_alarm_channel(){
        Log.d(TAG, "channel setting : -------------------- [start]");
        notificationChannel = getNotificationChannel();
        notificationManager = getNotificationManager();
        Log.d(TAG, "PushManager, Android Version : " + String.valueOf(android.os.Build.VERSION.SDK_INT));
        // 26미만이면 채널을 사용할 수 없다.
        if(currentAPIVersion >= android.os.Build.VERSION_CODES.O){
            // The channel is only dereferenced inside this branch, because getNotificationChannel
            // returns null below API 26.
            Log.d(TAG, "PushManager, Can set notificationChannel");
            // 채널 설정
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            // Android reads the array as alternating off and on durations in milliseconds: wait
            // 100, vibrate 200, wait 100, vibrate 200.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            // VISIBILITY_PRIVATE shows the notification on a secure lock screen with its contents
            // hidden.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // All properties are set before this call because the system fixes most of a channel's
            // behaviour once it is created.
            notificationManager.createNotificationChannel(notificationChannel);
        }else{
            Log.d(TAG, "PushManager, Can't set notificationChannel");
        }
        Log.d(TAG, "channel setting : -------------------- [end]");
    }

    public String get_channel_id(){
        return CHANNEL_ID;
    }
    public String get_channel_name(){
        return CHANNEL_NAME;
    }
    public int get_badge_number(){
        return mPrefs.getInt(ALARM_BADGE_NUMBER, badge_number);
    }
    public void set_badge_number(int _number){
        mEditor.putInt(ALARM_BADGE_NUMBER, _number);
        mEditor.commit();
    }
    public String get_push_message() { return mPrefs.getString(KEY_GARBELIA_PUSH_MESSAGE, ""); }
    public void set_push_message(String _message) {
        mEditor.putString(KEY_GARBELIA_PUSH_MESSAGE, _message);
        mEditor.commit();
    }
}
