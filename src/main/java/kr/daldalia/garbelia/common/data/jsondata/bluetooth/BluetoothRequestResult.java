/*
 * Holds seven text values describing a user's paired Bluetooth device and its feedback settings.
 * Each value has a plain getter and setter that read or write the field directly, with no checking
 * or conversion.
 */
package kr.daldalia.garbelia.common.data.jsondata.bluetooth;

public class BluetoothRequestResult {

    /**
     * None of these fields has an initial value, so each getter returns null until its setter runs
     * or something fills the field.
     */
    private String user_id;
    private String user_bluetooth_name;
    private String user_bluetooth_address;
    private String user_device_serial;
    private String user_feedback_target;
    /**
     * Kept as text rather than a number, so turning it into a strength level is up to the caller,
     * and an absent value stays null.
     */
    private String user_vibration_strength;
    /**
     * Raw text with no time parsing or format check here.
     */
    private String user_set_time;


    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_bluetooth_name() {
        return user_bluetooth_name;
    }

    public void setUser_bluetooth_name(String user_bluetooth_name) {
        this.user_bluetooth_name = user_bluetooth_name;
    }

    public String getUser_bluetooth_address() {
        return user_bluetooth_address;
    }

    public void setUser_bluetooth_address(String user_bluetooth_address) {
        this.user_bluetooth_address = user_bluetooth_address;
    }

    public String getUser_device_serial() {
        return user_device_serial;
    }

    public void setUser_device_serial(String user_device_serial) {
        this.user_device_serial = user_device_serial;
    }

    public String getUser_feedback_target() {
        return user_feedback_target;
    }

    public void setUser_feedback_target(String user_feedback_target) {
        this.user_feedback_target = user_feedback_target;
    }

    public String getUser_vibration_strength() {
        return user_vibration_strength;
    }

    public void setUser_vibration_strength(String user_vibration_strength) {
        this.user_vibration_strength = user_vibration_strength;
    }

    public String getUser_set_time() {
        return user_set_time;
    }

    public void setUser_set_time(String user_set_time) {
        this.user_set_time = user_set_time;
    }
}
