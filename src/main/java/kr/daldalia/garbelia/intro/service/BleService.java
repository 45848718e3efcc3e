package kr.daldalia.garbelia.intro.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.intro.bluetooth.BleManager;
import kr.daldalia.garbelia.intro.utils.Logs;

/**
 * Started and bound service that holds the wearable link for the activities. The GATT work is
 * BleManager's; this service passes its messages on to the handler of the activity that called
 * setupService(), broadcasts the battery level, and links the registered wearable on setup.
 */
public class BleService extends Service {

    private static final String TAG = "BleService";

    /** Action of the battery broadcast, and the name of its String extra. */
    private static final String EXTRAS_DEVICE_BATTERY = "com.the.core.garbelia.EXTRAS_DEVICE_BATTERY";

    private final IBinder mBinder = new ServiceBinder();
    private BleManager mBleManager = null;
    private Handler mActivityHandler = null;

    public class ServiceBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    // BleManager reports here, on the main thread.
    private final Handler mServiceHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BleManager.MESSAGE_BATTERY) {
                Intent intent = new Intent(EXTRAS_DEVICE_BATTERY);
                intent.setPackage(getPackageName());
                intent.putExtra(EXTRAS_DEVICE_BATTERY, (String) msg.obj);
                sendBroadcast(intent);
            }
            if (mActivityHandler != null)
                mActivityHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.d(TAG, "# Service - onCreate()");
        mBleManager = new BleManager(this, mServiceHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logs.d(TAG, "# Service - onStartCommand()");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logs.d(TAG, "# Service - onBind()");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Logs.d(TAG, "# Service - onDestroy()");
        finalizeService();
        super.onDestroy();
    }

    /**
     * From here on the messages go to this handler. A client that comes while the link is up
     * learns that at once.
     */
    public void setupService(Handler handler) {
        Logs.d(TAG, "# Service - setupService()");
        mActivityHandler = handler;
        if (mBleManager.getState() == BleManager.STATE_CONNECTED) {
            mServiceHandler.sendEmptyMessage(BleManager.STATE_CONNECTED);
            if (mBleManager.isUartReady())
                mServiceHandler.sendEmptyMessage(BleManager.MESSAGE_DEVICE_DOES_SUPPORT_UART);
        }
        if (isBluetoothEnabled())
            setupBLE();
    }

    public boolean isBluetoothEnabled() {
        return mBleManager.isBluetoothEnabled();
    }

    /**
     * Called once Bluetooth is on. Links the registered wearable unless a link is up or coming.
     */
    public void setupBLE() {
        Logs.d(TAG, "# Service - setupBLE()");
        if (!mBleManager.initialize())
            return;
        int state = mBleManager.getState();
        String address = BluetoothManager.getInstance().get_user_bluetooth_address();
        if (state != BleManager.STATE_CONNECTING && state != BleManager.STATE_CONNECTED && !TextUtils.isEmpty(address))
            connectDevice(address);
    }

    public void connectDevice(String address) {
        mBleManager.connect(address);
    }

    public void disconnectDevice() {
        mBleManager.disconnect();
    }

    public void sendMessageToRemote(String message) {
        mBleManager.write(message);
    }

    public void checkGARBELIABattery() {
        mBleManager.readBattery();
    }

    /**
     * The client is leaving: it gets no more messages, and the link ends.
     */
    public void finalizeService() {
        Logs.d(TAG, "# Service - finalizeService()");
        mActivityHandler = null;
        mBleManager.disconnect();
    }
}
