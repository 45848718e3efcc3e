/*
 * Lists nearby LE devices as a scan reports them. onCreate starts a scan at once, or finishes if
 * there is no LE scanner. A scan ends by the posted timer, by the button, by a pick or by
 * onDestroy, and each path goes through stopScan. Scan callbacks hop to the UI thread, and
 * mDevices and the adapter gain rows in the same order, so a list position indexes mDevices.
 */
package kr.daldalia.garbelia.intro;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.intro.utils.Logs;

/**
 * Scans for Bluetooth LE devices and lists them. A tap on one finishes with RESULT_OK and the
 * device's address and name in EXTRA_DEVICE_ADDRESS and EXTRA_DEVICE_NAME.
 */
public class DeviceListActivity extends AppCompatActivity {

    private static final String TAG = "DeviceListActivity";

    /**
     * Result extras. The name extra can be null when the device sent no name.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    // A scan stops by itself after this many ms.
    private static final long SCAN_PERIOD = 10000;

    /**
     * Stays null when the device has no Bluetooth adapter or Bluetooth is off, in which case
     * onCreate finishes.
     */
    private BluetoothLeScanner mScanner = null;
    private boolean mScanning = false;
    /**
     * Created during construction on the UI thread, so the stop timer runs there too.
     */
    private final Handler mHandler = new Handler();

    private Button mScanButton;
    private ArrayAdapter<String> mDevicesArrayAdapter;
    /**
     * Parallel to the adapter's rows: index i here is row i in the list.
     */
    private final ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        // Leaving without a pick is a cancel.
        setResult(Activity.RESULT_CANCELED);

        mDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView deviceList = (ListView) findViewById(R.id.listDevices);
        deviceList.setAdapter(mDevicesArrayAdapter);
        deviceList.setOnItemClickListener(mDeviceClickListener);

        mScanButton = (Button) findViewById(R.id.buttonScan);
        mScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new scan clears both lists together so positions stay aligned.
                if (mScanning) {
                    stopScan();
                } else {
                    mDevices.clear();
                    mDevicesArrayAdapter.clear();
                    startScan();
                }
            }
        });

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null)
            mScanner = adapter.getBluetoothLeScanner();
        if (mScanner == null) {
            Toast.makeText(this, R.string.ble_scan_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also removes a pending timer, so it cannot run after the screen is gone.
        stopScan();
    }

    private void startScan() {
        Logs.d(TAG, "startScan");
        // The timer is posted before the scan starts. stopScan removes it, so an early manual stop
        // leaves no timer to cut the next scan short.
        mHandler.postDelayed(mStopScanRunnable, SCAN_PERIOD);
        mScanning = true;
        mScanButton.setText(R.string.ble_scan_cancel);
        mScanner.startScan(mScanCallback);
    }

    private void stopScan() {
        // Stops the scanner only while scanning, so repeat calls and the call from onDestroy after
        // an early finish do nothing.
        mHandler.removeCallbacks(mStopScanRunnable);
        if (mScanning && mScanner != null) {
            Logs.d(TAG, "stopScan");
            mScanner.stopScan(mScanCallback);
        }
        mScanning = false;
        mScanButton.setText(R.string.ble_scan);
    }

    private final Runnable mStopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Results arrive off the UI thread, and the runnable moves addDevice there so the list
            // and the adapter are only touched on one thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addDevice(result.getDevice());
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failure is only logged, and the button keeps its cancel text until the timer or
            // the user stops the scan.
            Logs.e(TAG, "scan failed " + errorCode);
        }
    };

    private void addDevice(BluetoothDevice device) {
        // Scans report each device repeatedly, so a device whose address is already listed is
        // skipped. The check is linear in the list size.
        for (BluetoothDevice known : mDevices) {
            if (known.getAddress().equals(device.getAddress()))
                return;
        }
        mDevices.add(device);
        String name = device.getName();
        if (name == null)
            name = getString(R.string.ble_unknown_device);
        mDevicesArrayAdapter.add(name + "\n" + device.getAddress());
    }

    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            stopScan();
            // stopScan runs first so no new rows arrive while the result is sent.
            BluetoothDevice device = mDevices.get(position);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
            intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };
}
