package kr.daldalia.garbelia.common.data.jsondata.bluetooth;

/**
 * The device/put_bluetooth reply. is_success is text, "true" when the device was stored.
 */
public class BluetoothRequest {

    private String is_success;
    private BluetoothRequestResult result;

    public String getIs_success() {
        return is_success;
    }

    public BluetoothRequestResult getResult() {
        return result;
    }
}
