/*
 * Keeps one GATT client, held in mGatt. connect closes any earlier client before it opens a new
 * one. Setup runs as a callback chain: connection, service discovery, finding TX, RX and the
 * optional battery level, then a CCC write that turns on RX notifications and ends in
 * MESSAGE_DEVICE_DOES_SUPPORT_UART. GATT callbacks arrive off the caller's thread. Every one
 * except onCharacteristicChanged takes the same lock as the public methods and first drops calls
 * from a client other than mGatt. Every state change is also sent to the Handler, with the state
 * itself as msg.what.
 */
package kr.daldalia.garbelia.intro.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.UUID;

import kr.daldalia.garbelia.intro.utils.Logs;

/**
 * The GATT side of the wearable link. The wearable offers a UART-like service: the phone writes
 * ASCII commands to TX and the wearable notifies 6-byte packets on RX ("S/" serial, "R/" roll and
 * pitch, "L/" load cell). The battery comes from the standard Battery Service.
 * Everything it learns goes to the Handler it was given, as messages with the codes below, which
 * are the codes the activities' handlers switch on. GATT runs one operation at a time, so commands
 * and battery reads wait in a queue for the previous one to be answered.
 */
public class BleManager {

    private static final String TAG = "BleManager";

    // States, sent as msg.what
    private static final int STATE_NONE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_LISTENING = 2;        // set up, the last link has ended
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_CONNECTED = 4;
    /**
     * Set when Bluetooth is off, when the address is invalid, when connectGatt returns null, or
     * when a link ends with a non-success status. The last case is followed at once by LISTENING.
     */
    public static final int STATE_ERROR = 10;

    // Messages
    public static final int MESSAGE_CMD_ERROR_NOT_CONNECTED = -50;
    public static final int MESSAGE_DEVICE_DOES_NOT_SUPPORT_UART = 99;
    public static final int MESSAGE_DEVICE_DOES_SUPPORT_UART = 100;
    /**
     * Also sent with GATT_FAILURE when a write could not even be started.
     */
    public static final int MESSAGE_CMD_RETURN_VALUE = 101;    // arg2: GATT status of the write
    /**
     * arg1 is the queue length, including the command just added.
     */
    public static final int MESSAGE_CMD_PENDING = 102;         // a command waits for an earlier one
    public static final int MESSAGE_BATTERY = 200;              // obj: level text
    /**
     * For this and the next two codes, arg1 is the packet length and obj is a copy of the packet,
     * the prefix included.
     */
    public static final int MESSAGE_READ_SERIAL_DATA = 201;    // obj: packet bytes
    public static final int MESSAGE_READ_TILT_DATA = 202;
    public static final int MESSAGE_READ_LOADCELL_DATA = 203;

    private static final UUID UART_SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID UART_TX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID UART_RX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * The standard Client Characteristic Configuration descriptor, which turns notifications on.
     */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Battery Service, whose Battery Level characteristic is one byte from 0 to 100.
     */
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    private static final Charset ASCII = Charset.forName("US-ASCII");
    /**
     * A sentinel compared by identity in nextOperation, so it can never be mistaken for a byte[]
     * command.
     */
    private static final Object READ_BATTERY = new Object();

    private final Context mContext;
    private final Handler mHandler;
    private final BluetoothAdapter mAdapter;

    private BluetoothGatt mGatt = null;
    private BluetoothGattCharacteristic mTx = null;
    private BluetoothGattCharacteristic mBattery = null;
    private int mState = STATE_NONE;
    /**
     * Set only after the CCC write succeeds, and cleared by closeGatt.
     */
    private boolean mUartReady = false;

    // Queued operations: byte[] to write to TX, or READ_BATTERY
    private final ArrayDeque<Object> mQueue = new ArrayDeque<Object>();
    /**
     * True while one GATT operation awaits its callback. It is also set during the CCC write, so
     * commands queued meanwhile wait for it.
     */
    private boolean mBusy = false;

    public BleManager(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized boolean isUartReady() {
        return mUartReady;
    }

    public boolean isBluetoothEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * Reports INITIALIZED when Bluetooth is on and no link is up or coming, ERROR when it is off.
     */
    public synchronized boolean initialize() {
        if (!isBluetoothEnabled()) {
            setState(STATE_ERROR);
            return false;
        }
        // Leaves the state alone while a link is coming up or up, so a second initialize does not
        // report INITIALIZED over it.
        if (mState != STATE_CONNECTING && mState != STATE_CONNECTED)
            setState(STATE_INITIALIZED);
        return true;
    }

    /**
     * Returns true once an attempt has begun, and the outcome arrives later as CONNECTED, or as
     * ERROR and LISTENING. autoConnect is false for a direct attempt. On M and later, TRANSPORT_LE
     * keeps dual-mode devices on LE.
     */
    public synchronized boolean connect(String address) {
        Logs.d(TAG, "connect : " + address);
        if (!isBluetoothEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            setState(STATE_ERROR);
            return false;
        }
        // Closing first drops the old client's queue and makes any of its late callbacks fail the
        // mGatt check.
        closeGatt();
        setState(STATE_CONNECTING);

        BluetoothDevice device = mAdapter.getRemoteDevice(address);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        else
            mGatt = device.connectGatt(mContext, false, mGattCallback);

        if (mGatt == null) {
            setState(STATE_ERROR);
            return false;
        }
        return true;
    }

    /**
     * Ends the link (or the attempt) at once; the GATT client is closed, so no callback follows.
     */
    public synchronized void disconnect() {
        if (mGatt == null)
            return;
        closeGatt();
        // No disconnect callback follows a closed client, so LISTENING is reported here.
        setState(STATE_LISTENING);
    }

    public synchronized void write(String message) {
        if (mGatt == null || mState != STATE_CONNECTED || mTx == null) {
            send(MESSAGE_CMD_ERROR_NOT_CONNECTED, 0, 0, null);
            return;
        }
        // US-ASCII encoding turns any character outside ASCII into '?'. A command sent before
        // setup finishes waits in the queue, because mBusy is held by the CCC write.
        mQueue.add(message.getBytes(ASCII));
        if (mBusy)
            send(MESSAGE_CMD_PENDING, mQueue.size(), 0, null);
        else
            nextOperation();
    }

    /**
     * Does nothing without a link or when the device has no battery level. The result comes back
     * as MESSAGE_BATTERY.
     */
    public synchronized void readBattery() {
        if (mGatt == null || mState != STATE_CONNECTED || mBattery == null)
            return;
        mQueue.add(READ_BATTERY);
        if (!mBusy)
            nextOperation();
    }

    /**
     * Callers hold the lock. The loop stops as soon as one operation has started and moves on when
     * one fails to start. Example: with a queue of command A then READ_BATTERY, if A's write
     * returns false, a GATT_FAILURE return value is sent, mBusy clears, and the battery read
     * starts.
     */
    private void nextOperation() {
        while (!mBusy && !mQueue.isEmpty() && mGatt != null) {
            Object operation = mQueue.poll();
            mBusy = true;
            boolean started;
            if (operation == READ_BATTERY) {
                started = mGatt.readCharacteristic(mBattery);
            } else {
                mTx.setValue((byte[]) operation);
                // The default write type asks for a response, so onCharacteristicWrite reports
                // each write and frees the queue.
                mTx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                started = mGatt.writeCharacteristic(mTx);
                if (!started)
                    send(MESSAGE_CMD_RETURN_VALUE, 0, BluetoothGatt.GATT_FAILURE, null);
            }
            // A started operation clears mBusy in its callback, which may already have run.
            if (!started)
                mBusy = false;
        }
    }

    private void closeGatt() {
        if (mGatt != null) {
            BluetoothGatt gatt = mGatt;
            mGatt = null;   // callbacks of this client are ignored from here on
            gatt.disconnect();
            gatt.close();
        }
        mTx = null;
        mBattery = null;
        mUartReady = false;
        // Queued operations are dropped without any message.
        mQueue.clear();
        mBusy = false;
    }

    private void setState(int state) {
        Logs.d(TAG, "setState " + mState + " -> " + state);
        mState = state;
        send(state, 0, 0, null);
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        // The message is delivered on the Handler's own thread, not on the GATT callback thread.
        mHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    private void uartNotSupported() {
        Logs.e(TAG, "UART service not usable");
        send(MESSAGE_DEVICE_DOES_NOT_SUPPORT_UART, 0, 0, null);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            synchronized (BleManager.this) {
                if (gatt != mGatt)
                    return;
                Logs.d(TAG, "onConnectionStateChange status=" + status + " newState=" + newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    setState(STATE_CONNECTED);
                    // If discovery cannot start, UART is reported as unsupported while the state
                    // stays CONNECTED.
                    if (!gatt.discoverServices())
                        uartNotSupported();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The failed client is released at once. A failing status sends ERROR and then
                    // LISTENING, so the handler sees both.
                    closeGatt();
                    if (status != BluetoothGatt.GATT_SUCCESS)
                        setState(STATE_ERROR);
                    setState(STATE_LISTENING);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            synchronized (BleManager.this) {
                if (gatt != mGatt)
                    return;
                BluetoothGattService uart = gatt.getService(UART_SERVICE);
                if (status != BluetoothGatt.GATT_SUCCESS || uart == null) {
                    uartNotSupported();
                    return;
                }
                BluetoothGattService battery = gatt.getService(BATTERY_SERVICE);
                // The battery is optional: without it, readBattery does nothing, but UART setup
                // continues.
                mBattery = (battery != null) ? battery.getCharacteristic(BATTERY_LEVEL) : null;
                mTx = uart.getCharacteristic(UART_TX);
                BluetoothGattCharacteristic rx = uart.getCharacteristic(UART_RX);
                if (mTx == null || rx == null || !gatt.setCharacteristicNotification(rx, true)) {
                    uartNotSupported();
                    return;
                }
                BluetoothGattDescriptor ccc = rx.getDescriptor(CCC_DESCRIPTOR);
                if (ccc == null) {
                    uartNotSupported();
                    return;
                }
                // The remote side notifies only once its CCC descriptor says so.
                ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBusy = true;
                if (!gatt.writeDescriptor(ccc)) {
                    mBusy = false;
                    uartNotSupported();
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            synchronized (BleManager.this) {
                if (gatt != mGatt)
                    return;
                // mBusy is freed for any descriptor, but only the CCC descriptor decides UART
                // support. Queued commands then start.
                mBusy = false;
                if (CCC_DESCRIPTOR.equals(descriptor.getUuid())) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        mUartReady = true;
                        send(MESSAGE_DEVICE_DOES_SUPPORT_UART, 0, 0, null);
                    } else {
                        uartNotSupported();
                    }
                }
                nextOperation();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (BleManager.this) {
                if (gatt != mGatt)
                    return;
                mBusy = false;
                send(MESSAGE_CMD_RETURN_VALUE, 0, status, null);
                nextOperation();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (BleManager.this) {
                if (gatt != mGatt)
                    return;
                mBusy = false;
                byte[] value = characteristic.getValue();
                if (BATTERY_LEVEL.equals(characteristic.getUuid()) && status == BluetoothGatt.GATT_SUCCESS
                        && value != null && value.length > 0) {
                    // Masking with 0xFF reads the byte as unsigned. The level is sent as decimal
                    // text, for example "85".
                    send(MESSAGE_BATTERY, 0, 0, String.valueOf(value[0] & 0xFF));
                }
                nextOperation();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Runs without the lock, since it reads only its argument and sends on the final
            // Handler.
            if (!UART_RX.equals(characteristic.getUuid()))
                return;
            byte[] value = characteristic.getValue();
            if (value == null || value.length < 2)
                return;
            // The first two bytes pick the message code. Example: a packet starting "R/" goes out
            // as MESSAGE_READ_TILT_DATA with arg1 = 6 for a 6-byte packet.
            String prefix = new String(value, 0, 2, ASCII);
            int what;
            switch (prefix) {
                case "S/": what = MESSAGE_READ_SERIAL_DATA; break;
                case "R/": what = MESSAGE_READ_TILT_DATA; break;
                case "L/": what = MESSAGE_READ_LOADCELL_DATA; break;
                default:
                    Logs.d(TAG, "unknown packet " + prefix);
                    return;
            }
            // The packet is sent as a copy, so a later notification cannot change bytes the
            // handler has not read yet.
            send(what, value.length, 0, value.clone());
        }
    };
}
