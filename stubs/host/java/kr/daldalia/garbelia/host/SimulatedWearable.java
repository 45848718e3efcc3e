/*
 * Stand-in for the GARBELIA wearable (a device, not had here): a simulated Bluetooth LE peripheral
 * on Robolectric's Bluetooth shadows. It advertises to the phone's LE scans, accepts a GATT link
 * with a UART-like service (TX 6E400002 written by the phone, RX 6E400003 notified after the CCC
 * descriptor enables it) and the standard Battery Service (0x180F, level 0x2A19). It answers
 * GET/SERIAL with an "S/" packet of its four serial bytes, takes the SET/... commands, and sends
 * the "R/" (roll, pitch: little-endian 16-bit, x16) and "L/" (little-endian 32-bit) packets a run
 * or test gives it. Everything it sends reaches the app on the main looper, as a real link would.
 */
package kr.daldalia.garbelia.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class SimulatedWearable {
    private static final UUID UART_SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID UART_TX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID UART_RX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    private final Handler air = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final byte[] serial = {0x01, (byte) 0xA2, 0x03, 0x04};
    private int batteryLevel = 87;
    private String feedback = "";
    private boolean running = false;

    // The current link
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic rx;
    private BluetoothGattCharacteristic battery;
    private boolean notifying = false;

    public SimulatedWearable() {
        this("GARBELIA", "C0:FF:EE:47:00:01");
    }

    public SimulatedWearable(String name, String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** The serial as the app writes it from an "S/" packet: eight upper-case hex digits. */
    public String getSerialHex() {
        StringBuilder out = new StringBuilder();
        for (byte b : serial) out.append(String.format("%02X", b));
        return out.toString();
    }

    /** Starts advertising: every later LE scan finds it, and so do the scans running now. */
    public void advertise() {
        ScanResult result = new ScanResult(device, null, -55, SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        shadowOf(scanner).addScanResult(result);
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            air.post(() -> callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
        }
    }

    /** The phone's GATT client reached it: offer the services, then complete the link. */
    private void accept(BluetoothGatt client) {
        ShadowBluetoothGatt shadow = shadowOf(client);
        BluetoothGattCallback callback = shadow.getGattCallback();

        BluetoothGattService uart = new BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UART_TX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UART_RX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(tx);
        uart.addCharacteristic(notify);

        BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        level.setValue(new byte[]{(byte) batteryLevel});
        batteryService.addCharacteristic(level);

        shadow.addDiscoverableService(uart);
        shadow.addDiscoverableService(batteryService);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new Firmware(callback));

        gatt = client;
        phone = callback;
        rx = notify;
        battery = level;
        notifying = false;

        air.post(() -> {
            if (gatt == client && !shadow.isClosed()) shadow.notifyConnection(getAddress());
        });
    }

    /** Sits between the phone's GATT client and its callback: what the phone does reaches the wearable here. */
    private class Firmware extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;

        Firmware(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt client, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && client == gatt) {
                gatt = null;
                notifying = false;
            }
            phone.onConnectionStateChange(client, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt client, int status) {
            phone.onServicesDiscovered(client, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt client, BluetoothGattDescriptor descriptor, int status) {
            if (CCC.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            phone.onDescriptorWrite(client, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt client, BluetoothGattCharacteristic characteristic, int status) {
            if (UART_TX.equals(characteristic.getUuid())) {
                command(new String(characteristic.getValue(), StandardCharsets.US_ASCII));
            }
            phone.onCharacteristicWrite(client, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt client, BluetoothGattCharacteristic characteristic, int status) {
            phone.onCharacteristicRead(client, characteristic, status);
        }
    }

    private void command(String text) {
        switch (text) {
            case "GET/SERIAL":
                send('S', serial);
                break;
            case "SET/FEEDBACK/PHONE":
                feedback = "PHONE";
                break;
            case "SET/FEEDBACK/GARBELIA":
                feedback = "GARBELIA";
                break;
            case "SET/GARBELIA/START":
                running = true;
                break;
            case "SET/GARBELIA/STOP":
                running = false;
                break;
        }
    }

    /** Notifies one 6-byte packet: the prefix letter, '/', then four data bytes. False without a link. */
    private boolean send(char prefix, byte[] data) {
        if (!isLinked() || !notifying) return false;
        byte[] packet = new byte[]{(byte) prefix, '/', data[0], data[1], data[2], data[3]};
        BluetoothGatt client = gatt;
        BluetoothGattCallback callback = phone;
        BluetoothGattCharacteristic characteristic = rx;
        air.post(() -> {
            if (client != gatt) return;
            characteristic.setValue(packet);
            callback.onCharacteristicChanged(client, characteristic, packet);
        });
        return true;
    }

    /** An "R/" packet: roll and pitch in degrees. */
    public boolean sendTilt(int roll, int pitch) {
        int r = roll * 16;
        int p = pitch * 16;
        return send('R', new byte[]{(byte) r, (byte) (r >> 8), (byte) p, (byte) (p >> 8)});
    }

    /** An "L/" packet: the load cell value. */
    public boolean sendLoad(int value) {
        return send('L', new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
    }

    public void setBatteryLevel(int level) {
        batteryLevel = level;
        if (battery != null) battery.setValue(new byte[]{(byte) level});
    }

    /** The link drops from the wearable's side (out of range, switched off). */
    public void dropLink() {
        if (isLinked()) shadowOf(gatt).notifyDisconnection(getAddress());
    }

    public boolean isLinked() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** "PHONE" or "GARBELIA" after a SET/FEEDBACK command, else "". */
    public String getFeedbackTarget() {
        return feedback;
    }

    /** True after SET/GARBELIA/START, false after STOP. */
    public boolean isRunning() {
        return running;
    }
}
