package kr.daldalia.garbelia.pedometer.step;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.daldalia.garbelia.common.constant.Constants;
import kr.daldalia.garbelia.common.manager.datamanager.PedometerManager;

/**
 * Counts today's steps from the step-counter sensor, bound by action
 * "intent.action.pedometer.step.service". The sensor gives steps since the phone booted; today's
 * count is that value minus COUNTER_OFFSET, kept with RECORD_DATE in the DAILY_STEPS prefs.
 * Without the sensor the pedometer id becomes "No Sensor" and nothing is counted.
 */
public class StepService extends Service implements SensorEventListener {

    private static final String TAG = "StepService";
    private static final String NO_SENSOR = "No Sensor";
    /**
     * COUNTER_OFFSET when the next sensor value has to fix the offset.
     */
    private static final long NO_OFFSET = Long.MIN_VALUE;

    private final RemoteCallbackList<IRemoteStepServiceCallback> mCallbacks = new RemoteCallbackList<IRemoteStepServiceCallback>();

    private SensorManager mSensorManager;
    private Sensor mStepCounter;
    private SharedPreferences mPrefs;
    private boolean mCounting = false;

    /**
     * The day being counted is kept here, not re-read from RECORD_DATE, because the data pass
     * writes RECORD_DATE (and zeroes STEPS) on every pass.
     */
    private String mRecordDate;
    private long mSteps;
    private long mOffset;

    private final IStepService.Stub mBinder = new IStepService.Stub() {
        @Override
        public void registerCallback(IRemoteStepServiceCallback callback) {
            mCallbacks.register(callback);
        }

        @Override
        public void unregisterCallback(IRemoteStepServiceCallback callback) {
            mCallbacks.unregister(callback);
        }

        @Override
        public boolean getCounterStatus() {
            return mCounting;
        }

        @Override
        public void enableStepCounter(boolean enable) {
            // Steps taken while the counter was off are not counted: the next value fixes a new
            // offset that keeps today's count.
            if (enable && !mCounting) mOffset = NO_OFFSET;
            setCounting(enable);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mPrefs = getSharedPreferences(Constants.PEDOMETER_PREF_NAME, MODE_PRIVATE);
        mRecordDate = mPrefs.getString(Constants.PEDOMETER_PREF_RECORD_DATE, "");
        mSteps = mPrefs.getLong(Constants.PEDOMETER_PREF_STEPS, 0);
        mOffset = mPrefs.getLong(Constants.PEDOMETER_PREF_COUNTER_OFFSET, NO_OFFSET);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mStepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (mStepCounter == null) {
            Log.w(TAG, "no step counter sensor");
            PedometerManager.getInstance().set_pedometer_id(NO_SENSOR);
            return;
        }
        PedometerManager.getInstance().set_pedometer_id(mStepCounter.getName());

        // A counter left enabled goes on counting when the service is created again.
        if (mPrefs.getBoolean(Constants.PEDOMETER_PREF_COUNTER_ENABLED, false)) setCounting(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mCounting) mSensorManager.unregisterListener(this);
        mCallbacks.kill();
        super.onDestroy();
    }

    private void setCounting(boolean enable) {
        if (mStepCounter == null) return;
        if (enable && !mCounting) {
            mSensorManager.registerListener(this, mStepCounter, SensorManager.SENSOR_DELAY_NORMAL);
        } else if (!enable && mCounting) {
            mSensorManager.unregisterListener(this);
        }
        mCounting = enable;
        mPrefs.edit()
                .putBoolean(Constants.PEDOMETER_PREF_COUNTER_ENABLED, enable)
                .putLong(Constants.PEDOMETER_PREF_COUNTER_OFFSET, mOffset)
                .apply();
        notifyCallbacks(true, enable, 0);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long counter = (long) event.values[0];
        String today = new SimpleDateFormat(Constants.SDF_YYYY_MM_DD, Locale.KOREA).format(new Date());

        if (!today.equals(mRecordDate)) {
            // A new day starts from zero.
            mRecordDate = today;
            mSteps = 0;
            mOffset = counter;
        } else if (mOffset == NO_OFFSET || counter < mOffset + mSteps) {
            // First value since the counter was enabled, or the sensor restarted with the phone:
            // today's count goes on from where it was.
            mOffset = counter - mSteps;
        }
        mSteps = counter - mOffset;

        mPrefs.edit()
                .putLong(Constants.PEDOMETER_PREF_STEPS, mSteps)
                .putString(Constants.PEDOMETER_PREF_RECORD_DATE, mRecordDate)
                .putLong(Constants.PEDOMETER_PREF_COUNTER_OFFSET, mOffset)
                .apply();
        notifyCallbacks(false, mCounting, mSteps);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Sends statusChanged (status true) or valueChanged to every registered callback.
     */
    private synchronized void notifyCallbacks(boolean status, boolean counting, long steps) {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                if (status) mCallbacks.getBroadcastItem(i).statusChanged(counting);
                else mCallbacks.getBroadcastItem(i).valueChanged(steps);
            } catch (RemoteException e) {
                Log.e(TAG, "callback : " + e.getMessage());
            }
        }
        mCallbacks.finishBroadcast();
    }
}
