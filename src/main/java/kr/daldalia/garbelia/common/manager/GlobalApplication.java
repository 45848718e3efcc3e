/*
 * Application subclass that, at process start, publishes itself through two static accessors,
 * creates the push alarm channel, starts the Kakao SDK with the app's adapter, and registers and
 * schedules the background data job. The data managers in this program open the default shared
 * preferences through these accessors, so they work only after onCreate has run.
 */
package kr.daldalia.garbelia.common.manager;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.evernote.android.job.JobManager;
import com.kakao.auth.KakaoSDK;

import kr.daldalia.garbelia.common.job.GARBELIADataJob;
import kr.daldalia.garbelia.common.job.GARBELIAJobCreator;
import kr.daldalia.garbelia.common.manager.datamanager.PushManager;
import kr.daldalia.garbelia.login.KakaoSDKAdapter;

public class GlobalApplication extends Application {
    private static final String TAG = "GlobalApplication";
    private static GlobalApplication instance;
    static Context context;

    /**
     * Throws rather than returning null when onCreate has not yet run or onTerminate has cleared
     * the instance.
     */
    public static GlobalApplication getGlobalApplicationContext() {
        if (instance == null)
            throw new IllegalStateException("This Application does not inherit com.kakao.GlobalApplication");
        return instance;
    }

    public static Context getContext() { return context; }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any manager below is used, so getContext is non-null for their preference
        // lookups; onTerminate clears only instance and leaves this field in place.
        this.context = this;
        instance = this;

        Log.d(TAG, "------------------------- [Start] GlobalApplication -------------------------");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Set Alarm Notification Channel
            PushManager.getInstance().set_alarm_channel();
        }

        Log.d(TAG, "GlobalApplication, Android Version : " + Build.VERSION.SDK_INT);

        // Initialize SDK
        KakaoSDK.init(new KakaoSDKAdapter());

        // Schedule Data Job
        try {
            // The creator is registered before scheduling so the job manager can build the job
            // when it fires; an exception from either call is only logged, so startup continues
            // without the job.
            JobManager.create(this).addJobCreator(new GARBELIAJobCreator());
            GARBELIADataJob.scheduleGARBELIADataJob();
        } catch (Exception e) {
            Log.e(TAG, "GARBELIADataJob.scheduleGARBELIADataJob() : " + e.getMessage());
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }
}
