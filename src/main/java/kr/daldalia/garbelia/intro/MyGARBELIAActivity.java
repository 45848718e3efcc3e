/*
 * Device registration hub, whose buttons behave differently depending on whether PropertyManager
 * reports a first login. On first login, add device opens MyGARBELIAAddDeviceActivity directly and
 * next goes to GARBELIAActivity. Otherwise the user must first agree to replace an already stored
 * Bluetooth device, and next only closes this screen. The add-device result comes back through
 * onActivityResult, which moves on to MyGARBELIAFoundDeviceActivity when the returned value names
 * that screen.
 */
package kr.daldalia.garbelia.intro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kr.daldalia.garbelia.GARBELIAActivity;
import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.intro.utils.Logs;

public class MyGARBELIAActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = "MyGARBELIAActivity";

    /**
     * Request code that onActivityResult matches to identify the add-device result.
     */
    private static final int REQUEST_CODE_ADD_DEVICE = 9;

    TextView textNext;
    ImageView imageBack, imageDeviceAdd;

    AlertDialog alert;
    AlertDialog.Builder alertDialog;

    /**
     * Read once in onCreate, so later changes in BluetoothManager or PropertyManager are not seen
     * by this screen.
     */
    String bluetoothName, bluetoothAddress;
    boolean is_first_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_garbelia);

        imageBack = findViewById(R.id.imageBack);
        imageDeviceAdd = findViewById(R.id.imageDeviceAdd);
        textNext = findViewById(R.id.textMainNext);

        imageBack.setOnClickListener(this);
        imageDeviceAdd.setOnClickListener(this);
        textNext.setOnClickListener(this);

        bluetoothName = BluetoothManager.getInstance().get_user_bluetooth_name();
        bluetoothAddress = BluetoothManager.getInstance().get_user_bluetooth_address();
        is_first_login = PropertyManager.getInstance().get_first_login();

    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");

        switch (v.getId()) {
            case R.id.imageBack:
                goBack();
                break;
            case R.id.imageDeviceAdd:
                goAddDevice();
                break;
            case R.id.textMainNext:
                goNext();
                break;
        }
    }

    private void CheckBluetoothInformation() {

        // A device counts as stored only when both name and address are non-empty. Yes clears both
        // before opening the add screen; No behaves like the back button.
        if (!bluetoothName.equals("") && !bluetoothAddress.equals("")) {
            alertDialog = new AlertDialog.Builder(MyGARBELIAActivity.this);
            alertDialog.setTitle(getString(R.string.dialog_intro_title))
                    .setMessage(getString(R.string.my_garbelia_dialog))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BluetoothManager.getInstance().set_user_bluetooth_name("");
                            BluetoothManager.getInstance().set_user_bluetooth_address("");
                            doAddDevice();
                        }
                    })
                    .setNegativeButton(getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goBack();
                        }
                    });
            alert = alertDialog.create();
            alert.show();

        } else {
            doAddDevice();
        }
    }

    private void goBack() {

        // On first login the screen just finishes; otherwise the fragment back stack is popped
        // before finishing.
        if (is_first_login) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
            finish();
        }
    }

    private void goAddDevice() {

        if (is_first_login) {
            doAddDevice();
        } else {
            CheckBluetoothInformation();
        }
    }

    private void goNext() {

        // Only a first login moves on to the main screen; otherwise next behaves like back.
        if (is_first_login) {
            redirectToGARBELIAActivity();
        } else {
            getSupportFragmentManager().popBackStack();
            finish();
        }
    }

    private void doAddDevice() {

        Intent intent = new Intent(this, MyGARBELIAAddDeviceActivity.class);
        // The result returns through onActivityResult with REQUEST_CODE_ADD_DEVICE.
        startActivityForResult(intent, REQUEST_CODE_ADD_DEVICE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logs.d(TAG, "onActivityResult " + resultCode);

        switch (requestCode) {
            case REQUEST_CODE_ADD_DEVICE:
                // Only RESULT_OK results are read. A returned "MyGARBELIAActivity" keeps the user
                // here, and "MyGARBELIAFoundDeviceActivity" moves on to that screen.
                if (resultCode == RESULT_OK) {
                    String returnValue = data.getStringExtra(MyGARBELIAAddDeviceActivity.EXTRA_RETURN_VALUE);
                    switch(returnValue) {
                        case "MyGARBELIAActivity" :
                            break;
                        case "MyGARBELIAFoundDeviceActivity" :
                            redirectToMyGARBELIAFoundDeviceActivity();
                            break;
                    }
                }
                break;
        }
    }

    protected void redirectToMyGARBELIAFoundDeviceActivity() {
        Intent intent = new Intent(this, MyGARBELIAFoundDeviceActivity.class);

        // Clears the task so the new screen replaces this one and everything below it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    protected void redirectToGARBELIAActivity() {
        Intent intent = new Intent(this, GARBELIAActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
