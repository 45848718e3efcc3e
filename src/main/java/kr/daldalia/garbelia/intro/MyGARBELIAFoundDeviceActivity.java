/*
 * Reads the signed-in user id and the stored device name, address and serial. When the serial
 * lacks the expected marker text, it builds a serial that carries it. If the user id matches the
 * id stored in BluetoothManager, the device is posted to the server's api/device/put_bluetooth
 * endpoint. The JSON reply replaces every value in BluetoothManager and decides between
 * GARBELIAActivity and MyGARBELIAActivity. status_call_server keeps a second request from starting
 * while one is in flight. If the two ids differ, onCreate only loads the values and the screen
 * stays open.
 */
package kr.daldalia.garbelia.intro;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.daldalia.garbelia.GARBELIAActivity;
import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.common.data.jsondata.bluetooth.BluetoothRequest;
import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.common.manager.networkmanager.NetworkManager;
import kr.daldalia.garbelia.login.WaitingDialog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyGARBELIAFoundDeviceActivity extends AppCompatActivity {

    private static String TAG = MyGARBELIAFoundDeviceActivity.class.getSimpleName();
    AlertDialog alert;
    AlertDialog.Builder alertDialog;
    NetworkManager networkManager;
    /**
     * "Called" from enqueue until the failure handler or a success-marker response sets it back to
     * "Ready"; while "Called", Put_BluetoothServer returns at once.
     */
    String status_call_server = "Ready";
    /**
     * Id of the signed-in user from PropertyManager, compared in onCreate with get_target_id from
     * BluetoothManager.
     */
    String get_user_id = "";
    String get_target_id = "";
    String get_bluetooth_name = "";
    /**
     * These values mirror BluetoothManager; onCreate loads them, and the response handler reloads
     * them after the server reply is stored.
     */
    String get_bluetooth_address = "";
    String get_device_serial = "";
    String get_feedback_target = "";
    String get_vibration_strength = "";
    String get_set_time = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_my_garbelia_found_device);

        get_user_id = PropertyManager.getInstance().get_user_id();
        get_target_id = BluetoothManager.getInstance().get_user_id();
        get_bluetooth_name = BluetoothManager.getInstance().get_user_bluetooth_name();
        get_bluetooth_address = BluetoothManager.getInstance().get_user_bluetooth_address();
        get_device_serial = BluetoothManager.getInstance().get_user_device_serial();

        // One timestamp serves both serial formats below.
        long now = System.currentTimeMillis();
        Date date = new Date(now);

        // With no serial from the device, one is made from "GARBELIA-" plus the current time as
        // yyyyMMdd-HHmmss.
        if(get_device_serial.equals("")) {
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.KOREA);
            String formatDate = sdfNow.format(date);
            String serial_number = "GARBELIA-" + formatDate;
            BluetoothManager.getInstance().set_user_device_serial(serial_number);
            get_device_serial = serial_number;
        }
        else if(!Check_DeviceSerial(get_device_serial)) {
            // A device serial such as "01A20304" becomes "GARBELIA-" + yyyyMMdd + "-01A20304". The
            // prefixed value is written back to BluetoothManager; a serial already prefixed is kept.
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
            String formatDate = sdfNow.format(date);
            String serial_number = "GARBELIA-" + formatDate + "-" + get_device_serial;
            BluetoothManager.getInstance().set_user_device_serial(serial_number);
            get_device_serial = serial_number;
        }

        get_feedback_target = BluetoothManager.getInstance().get_user_feedback_target();
        get_vibration_strength = BluetoothManager.getInstance().get_user_vibration_strength();
        get_set_time = BluetoothManager.getInstance().get_user_set_time();

        // The request is made only when the stored device belongs to the signed-in user. If both
        // ids are empty they still match, and Put_BluetoothServer then goes straight to
        // GARBELIAActivity.
        if(get_user_id.equals(get_target_id)) {
            Put_BluetoothServer();
        }
    }

    public void Put_BluetoothServer() {
        Log.d(TAG, "Put_BluetoothServer : " + get_user_id);

        if(status_call_server.equals("Called"))
            return;

        // Without a signed-in user, the app goes straight to GARBELIAActivity without a request.
        if(get_user_id.equals("")) {
            redirectToGARBELIAActivity();
            return;
        }

        networkManager = NetworkManager.getInstance();
        OkHttpClient client = networkManager.getClient();

        // Scheme and host come from string resources and the port is fixed at 80, giving the path
        // /api/device/put_bluetooth.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(getResources().getString(R.string.garbelia_http));
        urlBuilder.host(getResources().getString(R.string.garbelia_domain));
        urlBuilder.port(80);
        urlBuilder.addPathSegment("api");
        urlBuilder.addPathSegment("device");
        urlBuilder.addPathSegment("put_bluetooth");

        // target_id is the signed-in user's id, and the serial sent is the one that onCreate may
        // have rebuilt.
        FormBody formBody = new FormBody.Builder()
                .add("target_id", get_user_id)
                .add("target_name", get_bluetooth_name)
                .add("target_address", get_bluetooth_address)
                .add("target_serial", get_device_serial)
                .build();

        Request request = new Request.Builder()
               .url(urlBuilder.build())
                .post(formBody)
                .tag(this)
                .build();

        // enqueue returns at once and the callback runs later on an OkHttp worker thread; the flag
        // set just after it blocks repeat calls until then.
        client.newCall(request).enqueue(requestDevicePutBluetoothCallback);
        status_call_server = "Called";
    }

    private Callback requestDevicePutBluetoothCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.d(TAG, "ERROR Message : " + e.getMessage());
            runOnUiThread(new Runnable() { // this block needs to be on ui thread for working
                @Override
                public void run() {
                    WaitingDialog.cancelWaitingDialog();
                    status_call_server = "Ready";
                    redirectToGARBELIAActivity();
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body can be read as a string only once, so the same text is used for both the
            // marker checks and the JSON parsing.
            String message = response.body().string();
            Log.d(TAG, "json data : " + message);

            // Error markers are matched as substrings of the raw text before any JSON parsing. A
            // body containing both the false and do-not-receive strings is caught first, and any
            // other body containing the error string is caught next.
            if(message.contains(getString(R.string.garbelia_false)) && message.contains(getString(R.string.garbelia_do_not_receive))) {
                WaitingDialog.cancelWaitingDialog();
                Log.d(TAG, "json data : do not receive parameter");
                redirectToMyGARBELIAActivity();
            } else if(message.contains(getString(R.string.garbelia_error))) {
                WaitingDialog.cancelWaitingDialog();
                Log.d(TAG, "json data : Error");
                redirectToMyGARBELIAActivity();
            } else {
                BluetoothRequest bluetoothRequestInfo;
                try {
                    bluetoothRequestInfo = new Gson().fromJson(message, BluetoothRequest.class);
                } catch (JsonSyntaxException e) {
                    // A body that is no JSON (an error page without the markers) is taken as a failed call.
                    onFailure(call, new IOException(e));
                    return;
                }

                // All seven values are emptied first, so a reply with a null result leaves them
                // empty. Check_DeviceData then fails and the app goes to MyGARBELIAActivity.
                initBluetoothManager();
                if (bluetoothRequestInfo.getResult() != null) {
                    BluetoothManager.getInstance().set_user_id(bluetoothRequestInfo.getResult().getUser_id());
                    BluetoothManager.getInstance().set_user_bluetooth_name(bluetoothRequestInfo.getResult().getUser_bluetooth_name());
                    BluetoothManager.getInstance().set_user_bluetooth_address(bluetoothRequestInfo.getResult().getUser_bluetooth_address());
                    BluetoothManager.getInstance().set_user_device_serial(bluetoothRequestInfo.getResult().getUser_device_serial());
                    BluetoothManager.getInstance().set_user_feedback_target(bluetoothRequestInfo.getResult().getUser_feedback_target());
                    BluetoothManager.getInstance().set_user_vibration_strength(bluetoothRequestInfo.getResult().getUser_vibration_strength());
                    BluetoothManager.getInstance().set_user_set_time(bluetoothRequestInfo.getResult().getUser_set_time());
                }

                // The fields are reloaded so that the checks below see the server's values, not
                // the ones loaded in onCreate.
                get_target_id = BluetoothManager.getInstance().get_user_id();
                get_bluetooth_name = BluetoothManager.getInstance().get_user_bluetooth_name();
                get_bluetooth_address = BluetoothManager.getInstance().get_user_bluetooth_address();
                get_device_serial = BluetoothManager.getInstance().get_user_device_serial();
                get_feedback_target = BluetoothManager.getInstance().get_user_feedback_target();
                get_vibration_strength = BluetoothManager.getInstance().get_user_vibration_strength();
                get_set_time = BluetoothManager.getInstance().get_user_set_time();

                // Navigation that depends on the fields runs on the UI thread. is_success must
                // contain the garbelia_true string.
                if (bluetoothRequestInfo.getIs_success().contains(getString(R.string.garbelia_true))) {
                    runOnUiThread(new Runnable() { // this block needs to be on ui thread for working
                        @Override
                        public void run() {
                            status_call_server = "Ready";

                            // Example: an id, name, address and a serial that contains the marker
                            // text lead to GARBELIAActivity. An empty address, or a serial without
                            // the marker text, leads to MyGARBELIAActivity.
                            if(Check_DeviceData(get_target_id, get_bluetooth_name, get_bluetooth_address, get_device_serial)) {
                                if(Check_DeviceSerial(get_device_serial)) {
                                    redirectToGARBELIAActivity();
                                } else {
                                    redirectToMyGARBELIAActivity();
                                }

                            } else {
                                redirectToMyGARBELIAActivity();
                            }
                        }
                    });
                } else {
                    // A reply without the success string goes to MyGARBELIAActivity.
                    status_call_server = "Ready";
                    redirectToMyGARBELIAActivity();
                }
            }
        }
    };

    /**
     * Sets every stored device value to an empty string, so nothing from an earlier device
     * survives a reply whose result is missing.
     */
    private void initBluetoothManager() {
        BluetoothManager.getInstance().set_user_id("");
        BluetoothManager.getInstance().set_user_bluetooth_name("");
        BluetoothManager.getInstance().set_user_bluetooth_address("");
        BluetoothManager.getInstance().set_user_device_serial("");
        BluetoothManager.getInstance().set_user_feedback_target("");
        BluetoothManager.getInstance().set_user_vibration_strength("");
        BluetoothManager.getInstance().set_user_set_time("");
    }

    /**
     * True only when all four values are non-empty.
     */
    private boolean Check_DeviceData(String id, String name, String address, String serial) {
        if(id.equals(""))
            return false;
        else if(name.equals(""))
            return false;
        else if(address.equals(""))
            return false;
        else if(serial.equals(""))
            return false;
        else
            return true;
    }

    private boolean Check_DeviceSerial(String serial) {
        // True when the serial contains the dialog_splash_title text. onCreate uses it to decide
        // whether to rebuild the serial, and the response handler uses it to choose the next
        // screen.
        if(serial.contains(getString(R.string.dialog_splash_title)))
            return true;
        else
            return false;
    }

    protected void redirectToMyGARBELIAActivity() {
        final Intent intent = new Intent(this, MyGARBELIAActivity.class);
        // With NEW_TASK and CLEAR_TASK the target starts a fresh task as its only activity, so
        // Back cannot return to this screen or to earlier ones.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    protected void redirectToGARBELIAActivity() {
        final Intent intent = new Intent(this, GARBELIAActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
