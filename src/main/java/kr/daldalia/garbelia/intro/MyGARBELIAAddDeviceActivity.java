/*
 * Starts and binds BleService, checks that the device supports BLE and has Bluetooth on, then
 * opens DeviceListActivity so the user can pick a device. When a device with an address is picked,
 * the service is asked to connect to it. The activity then finishes with a result that names the
 * next screen, and it saves the device name and address in BluetoothManager on the way.
 * ActivityHandler receives BleService messages on the main thread. When the device reports UART
 * support, it sends "GET/SERIAL" after one second. Data packets go through checkMessage, where an
 * "S/" packet stores the device serial and, like "L/" and "R/", finishes the activity. If BLE is
 * missing or Bluetooth is not enabled, the result names "MyGARBELIAActivity" instead.
 */
package kr.daldalia.garbelia.intro;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.Timer;
import java.util.TimerTask;

import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.intro.bluetooth.BleManager;
import kr.daldalia.garbelia.intro.service.BleService;
import kr.daldalia.garbelia.intro.utils.BleAppSettings;
import kr.daldalia.garbelia.intro.utils.Logs;
import kr.daldalia.garbelia.intro.utils.RecycleUtils;

public class MyGARBELIAAddDeviceActivity extends AppCompatActivity {

    private Context mContext;

    private static String TAG = MyGARBELIAAddDeviceActivity.class.getSimpleName();

    /**
     * Minimum gap in milliseconds between two received packets for checkMessage to parse the later
     * one.
     */
    private static final int NEW_LINE_INTERVAL = 1000;

    /**
     * Key of the result Intent extra that carries the screen name passed to returnActivity.
     */
    public static String EXTRA_RETURN_VALUE = "goto_where";


    /**
     * Cancelled and set to null in onStop; RefreshTimerTask also sets it to null, through
     * mActivityHandler on the main thread.
     */
    private Timer mRefreshTimer = null;
    /**
     * Passed to BleService.setupService in initialize, so the service's state and data messages
     * arrive in ActivityHandler.handleMessage.
     */
    private ActivityHandler mActivityHandler;
    /**
     * Set when the binding connects and reset to null on disconnect; onDestroy, onLowMemory and
     * onActivityResult check it before use.
     */
    private BleService mBleService;
    /**
     * Filled from the DeviceListActivity result and copied into BluetoothManager by returnActivity
     * when the target is the found-device screen.
     */
    public String bluetoothName = "";
    public String bluetoothAddress = "";


    /**
     * True from the moment bindService is called; doStopService unbinds and stops the service only
     * while it is true, so a second call skips both.
     */
    private boolean mIsBind = false;
    /**
     * All BLE setup waits for this callback: initialize runs only once the binder has produced the
     * service instance.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            Log.d(TAG, "Activity - Service connected");
            mBleService = ((BleService.ServiceBinder) rawBinder).getService();
            initialize();
        }
        @Override
        public void onServiceDisconnected(ComponentName classname) {
            mBleService = null;
        }
    };

    /**
     * The handler is created before the service is started, so it already exists when initialize
     * hands it to setupService; the searching image is loaded through Glide meanwhile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = MyGARBELIAAddDeviceActivity.this;
        mActivityHandler = new ActivityHandler();

        // Settings are initialized before anything reads them, in particular
        // BleAppSettings.getBgService in finalizeActivity.
        BleAppSettings.initializeAppSettings(mContext);
        setContentView(R.layout.layout_my_garbelia_add_device);

        ImageView imageDeviceSearching = (ImageView)findViewById(R.id.imageDeviceSearching);
        // Loading through this Glide target lets an animated drawable keep playing in the
        // ImageView.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imageDeviceSearching);

        Glide.with(this).load(R.drawable.garbelia_searching).into(imageViewTarget);


        // Started last; everything after this happens in initialize once the service connects.
        doStartService();
    }

    @Override
    public synchronized void onStart() {
        super.onStart();
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // The timer is stopped when the screen is no longer visible so that its task posts nothing
        // more to the handler.
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
        super.onStop();
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        // Guarded because doStopService calls mBleService.finalizeService without checking for
        // null.
        if (mBleService != null)
            finalizeActivity();
    }

    @Override
    public synchronized void onLowMemory() {
        super.onLowMemory();
        // Low memory alone does not end the screen; it is released only when finishing, as in
        // onDestroy().
        if (!isFinishing()) return;
        if (mBleService != null)
            finalizeActivity();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Service Methods
     */
    private void doStartService() {
        // The service is both started and bound, so it can outlive this binding; finalizeActivity
        // stops it only when the background-service setting is off.
        Log.d(TAG, "# Activity - doStartService()");

        startService(new Intent(MyGARBELIAAddDeviceActivity.this, BleService.class));
        bindService(new Intent(MyGARBELIAAddDeviceActivity.this, BleService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        // Set straight after bindService, before onServiceConnected has fired.
        mIsBind = true;
    }

    private void doStopService() {
        Log.d(TAG, "# Activity - doStopService()");

        // The service is finalized while the reference is still valid, before unbinding; this
        // needs a connected service.
        mBleService.finalizeService();
        if (mIsBind) {
            unbindService(mServiceConnection);
            stopService(new Intent(MyGARBELIAAddDeviceActivity.this, BleService.class));
            mIsBind = false;
        }
    }


    /**
     * Called once the service is connected
     */
    private void initialize() {
        // Order matters: a missing BLE feature ends the screen before the service is touched, and
        // the handler is registered before any scan or connection can produce messages.
        Logs.d(TAG, "# Activity - initialize()");

        // Check device for Bluetooth Low Energy support
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.bt_ble_not_supported, Toast.LENGTH_SHORT).show();
            returnActivity("MyGARBELIAActivity");
            return;
        }

        mBleService.setupService(mActivityHandler);

        // Initialize Bluetooth, Request permission to use Bluetooth if not enabled
        if (!mBleService.isBluetoothEnabled()) {
            // Request code 2 is handled in onActivityResult: setupBLE on success, otherwise the
            // screen returns "MyGARBELIAActivity".
            Intent enable_intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enable_intent, 2);
        }

        // Runs straight after the enable request, without waiting for its result.
        doScan();
    }

    /**
     * Finalize the activity. If background service setting is false, then it'll call
     * stopService() method in order to stop service. Finally, recycle UI components
     */
    private void finalizeActivity() {
        // After the service is optionally stopped, the whole view tree is recycled and a garbage
        // collection is requested.
        Logs.d(TAG, "# Activity - finalizeActivity()");

        // If background service setting is false, then it'll stop the service.
        if (!BleAppSettings.getBgService())
            doStopService();

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }





    private void doScan() {
        // Request code 1; onActivityResult reads the chosen address and name from this activity's
        // result.
        final Intent intent_act = new Intent(MyGARBELIAAddDeviceActivity.this, DeviceListActivity.class);
        startActivityForResult(intent_act, 1);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logs.d(TAG, "onActivityResult " + resultCode);

        // Request 1 is the device picker from doScan, and request 2 is the Bluetooth enable
        // request from initialize.
        switch (requestCode) {
            case 1:
                // When DeviceListActivity returns a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    String name = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_NAME);

                    // A null address or an unbound service leaves this screen open with no result
                    // set.
                    if (address != null && mBleService != null) {
                        mBleService.connectDevice(address);

                        // Stored in the fields before returnActivity, which copies them into
                        // BluetoothManager and finishes the activity.
                        bluetoothAddress = address;
                        bluetoothName = name;

                        returnActivity("MyGARBELIAFoundDeviceActivity");
                    }
                }

                break;

            case 2:
                // When the request to enable Bluetooth  returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth has been enabled,
                    mBleService.setupBLE();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Logs.e(TAG, "BT is not enabled");
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    returnActivity("MyGARBELIAActivity");
                }
                break;
        }
    }



    /**
     * Created in onCreate on the main thread, so messages are handled on that thread, where
     * returnActivity may finish the activity.
     */
    public class ActivityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The msg.what codes come from BleService. Only the UART message and the three data
            // messages cause any action; the rest are only logged.
            switch (msg.what) {
                case BleManager.STATE_INITIALIZED:
                    Logs.d(TAG, "ActivityHandler - MESSAGE_BT_STATE_INITIALIZED");
                    break;

                case BleManager.STATE_LISTENING:
                    Logs.d(TAG, "ActivityHandler - MESSAGE_BT_STATE_LISTENING");
                    break;

                case BleManager.STATE_CONNECTING:
                    Logs.d(TAG, "ActivityHandler - MESSAGE_BT_STATE_CONNECTING");
                    break;

                case BleManager.STATE_CONNECTED:
                    Logs.d(TAG, "ActivityHandler - MESSAGE_BT_STATE_CONNECTED");
                    break;
                case BleManager.STATE_ERROR:
                    Logs.d(TAG, "ActivityHandler - MESSAGE_BT_STATE_ERROR");
                    break;

                case BleManager.MESSAGE_DEVICE_DOES_SUPPORT_UART:
                    Logs.d(TAG, "ActivityHandler - MESSAGE_BT_STATE_DEVICE_DOES_SUPPORT_UART");
                    // 시리얼 넘버 요청
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The serial arrives later as a data message; checkMessage stores a
                            // packet that begins with "S/" as the serial.
                            sendCommand("GET/SERIAL");
                        }
                    }, 1000);
                  
                    break;

                case BleManager.MESSAGE_DEVICE_DOES_NOT_SUPPORT_UART:
                    Logs.d(TAG, "ActivityHandler - MESSAGE_BT_STATE_DEVICE_DOES_NOT_SUPPORT_UART");
                    break;

                case BleManager.MESSAGE_CMD_ERROR_NOT_CONNECTED:
                    Logs.d(TAG, "ActivityHandler - MESSAGE_CMD_ERROR_NOT_CONNECTED");
                    break;

                case BleManager.MESSAGE_CMD_RETURN_VALUE:
                    Logs.d(TAG, "ActivityHandler - MESSAGE_BT_STATE_CMD_RETURN_VALUE");
                    int rtnValue = msg.arg2;
                    break;

                case BleManager.MESSAGE_READ_SERIAL_DATA:
                    Logs.d(TAG, "ActivityHandler - MESSAGE_READ_SERIAL_DATA");
                    // The three data messages all go through checkMessage, and the packet prefix,
                    // not the message, decides what happens.
                    if (msg.obj != null) {
                        final byte[] data = (byte[]) msg.obj;
                        checkMessage(data);
                    }
                    break;

                case BleManager.MESSAGE_READ_TILT_DATA:
                    Logs.d(TAG, "ActivityHandler - MESSAGE_READ_TILT_DATA");
                    if (msg.obj != null) {
                        final byte[] data = (byte[]) msg.obj;
                        checkMessage(data);
                    }
                    break;

                case BleManager.MESSAGE_READ_LOADCELL_DATA:
                    Logs.d(TAG, "ActivityHandler - MESSAGE_READ_LOADCELL_DATA");
                    if (msg.obj != null) {
                        final byte[] data = (byte[]) msg.obj;
                        checkMessage(data);
                    }
                    break;

                default:
                    break;
            }
            // Every message, handled or not, is passed on to the base Handler afterwards.
            super.handleMessage(msg);
        }
    }



    // 전송 커멘드 수행
    private void sendCommand(String cmdStr) {
        // A null or empty command is dropped. mBleService is used without a null check, so this
        // needs a bound service.
        if (cmdStr != null && cmdStr.length() >= 1) {
            mBleService.sendMessageToRemote(cmdStr);
             Logs.d(TAG, "TX : " + cmdStr);
        }
    }

    /**
     * Every target, including the failure cases, finishes with RESULT_OK; only the string under
     * EXTRA_RETURN_VALUE tells the caller which screen comes next.
     */
    private void returnActivity(String name)
    {
        Intent intent = new Intent();

        intent.putExtra(EXTRA_RETURN_VALUE, name);
        // Only the found-device target copies the device name and address into BluetoothManager;
        // the "MyGARBELIAActivity" failure path leaves it unchanged.
        if(name.equals("MyGARBELIAFoundDeviceActivity"))
        {
            BluetoothManager.getInstance().set_user_bluetooth_name(bluetoothName);
            BluetoothManager.getInstance().set_user_bluetooth_address(bluetoothAddress);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A packet is parsed only if more than NEW_LINE_INTERVAL ms have passed since the previous
     * one. A packet shorter than its two-byte prefix is dropped; mLastReceivedTime is updated for
     * every other packet. Example: packets at 0, 600 and 1300 ms
     * parse only the first, because each gap (600, 700) is measured from the packet before it.
     */
    private void checkMessage(final byte[] data) {
        if (data != null && data.length > 1) {
            long curTime = System.currentTimeMillis();
            StringBuilder sb = new StringBuilder(data.length);
            String strTarget = "";
            if ((curTime - mLastReceivedTime) > NEW_LINE_INTERVAL) {
                sb.append("RX : ");
                // The first two bytes, read as text, select the packet type. Any other prefix
                // leaves strTarget empty, so the packet is logged and the screen stays open.
                String strStartBit = new String(data,0, data.length).substring(0,2);


                switch(strStartBit) {
                    case "S/":
                        // 시리얼 넘버 등록
                        StringBuilder sb_serial = new StringBuilder(data.length);
                        int idx_serial = 0;
                        for (byte byteChar : data) {
                            // Bytes 2 to 5 become eight hex digits, for example bytes 01 A2 03 04
                            // give "01A20304". A packet with fewer bytes gives a shorter serial.
                            if(idx_serial == 2 || idx_serial == 3 || idx_serial == 4 || idx_serial == 5) {
                                sb_serial.append(String.format("%02X", byteChar));
                            }
                           idx_serial++;
                        }
                        BluetoothManager.getInstance().set_user_device_serial(sb_serial.toString());
                        strTarget = "MyGARBELIAFoundDeviceActivity";
                        break;
                    case "L/" :
                        // L/로 시작시 로드셀 측정값 전달
                        int idx_foot = 0;
                        for (byte byteChar : data) {
                            idx_foot++;

                        }
                        // An "L/" packet sets the same target as a serial packet, without storing
                        // anything.
                        strTarget = "MyGARBELIAFoundDeviceActivity";
                        break;
                    case "R/" :
                        int idx_foot_r = 0;
                        byte bRotX = 0, bRotY = 0;
                        int nRotX = 0, nRotY = 0;

                        for (byte byteChar : data) {
                            // Bytes 2 and 4 are shift counts and bytes 3 and 5 are values, all
                            // read as signed Java bytes.
                            if(idx_foot_r == 2) nRotX = byteChar;
                            else if(idx_foot_r == 3) bRotX = byteChar;
                            else if(idx_foot_r == 4) nRotY = byteChar;
                            else if(idx_foot_r == 5) bRotY = byteChar;
                            idx_foot_r++;
                        }
                        // Example: byte 2 = 0 and byte 3 = 0x05 give a shift of 8, so 5 << 8 =
                        // 1280 and 1280 / 16 = 80; a value byte of 0xFB (-5) gives -80 instead.
                        nRotX += 0x08;
                        int rotX = (bRotX << nRotX) / 16;
                        nRotY += 0x08;
                        int rotY = (bRotY << nRotY) / 16;
                        strTarget = "MyGARBELIAFoundDeviceActivity";
                        break;
                }

                // The hex dump is appended only to packets that passed the interval check, so a
                // skipped packet logs an empty line.
                for (byte byteChar : data)
                    sb.append(String.format("%02X ", byteChar));
            }
            final String message = sb.toString();
            Logs.d(TAG, message);
            mLastReceivedTime = curTime;

            // The screen finishes only after logging, and only for the three known prefixes.
            if(!strTarget.isEmpty())
                returnActivity(strTarget);
        }
    }

    /**
     * Runs on the Timer thread and clears the field through mActivityHandler, so the field is
     * changed only on the main thread.
     */
    private class RefreshTimerTask extends TimerTask {
        public RefreshTimerTask() {
        }

        public void run() {
            mActivityHandler.post(new Runnable() {
                public void run() {
                    mRefreshTimer = null;
                }
            });
        }
    }

    /**
     * Starts at 0, so the first packet always passes the interval check, because the current time
     * in milliseconds is far above 1000.
     */
    private long mLastReceivedTime = 0;

}
