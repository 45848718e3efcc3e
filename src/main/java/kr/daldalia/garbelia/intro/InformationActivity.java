/*
 * Collects the user's gender, birth year, height and weight, posts them to the server and sends
 * the user on to the next screen based on the reply. Each field starts gray and shows its title.
 * updateMedicalValue copies a value from MedicalManager into the field, turns the field white and
 * sets its is_*_over flag. Tapping a field opens a SetPickerDialogFragment keyed by that field's
 * title, and gender must be chosen first. Once all four flags are set, the next button asks for
 * confirmation and calls Put_MedicalServer. The reply callback refills MedicalManager, checks the
 * values against the Constants ranges, and opens GARBELIAActivity, MyGARBELIAActivity or
 * LoginActivity.
 */
package kr.daldalia.garbelia.intro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import kr.daldalia.garbelia.GARBELIAActivity;
import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.common.constant.Constants;
import kr.daldalia.garbelia.common.data.jsondata.medical.MedicalRequest;
import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.common.manager.networkmanager.NetworkManager;
import kr.daldalia.garbelia.login.LoginActivity;
import kr.daldalia.garbelia.login.WaitingDialog;
import kr.daldalia.garbelia.wheelview.SetPickerDialogFragment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class InformationActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = "InformationActivity";

    AlertDialog alert;
    AlertDialog.Builder alertDialog;

    TextView textGender, textBirth, textHeight, textWeight;
    Button buttonNext;
    View viewGender, viewBirth, viewHeight, viewWeight;
    /**
     * Localized title strings for the four fields. They serve both as the placeholder text that
     * marks a field as still empty and as the type key passed to the picker and to
     * updateMedicalValue.
     */
    String case_gender, case_birth, case_height, case_weight;
    /**
     * Set only by updateMedicalValue; the next button shows the confirm dialog only when all four
     * are true.
     */
    boolean is_gender_over = false;
    boolean is_birth_over = false;
    boolean is_height_over = false;
    boolean is_weight_over = false;
    /**
     * Guards against a second post: "Called" after the request is enqueued, and back to "Ready"
     * after a success reply, a non-success reply, or after the user confirms the network error
     * dialog.
     */
    String status_call_server = "Ready";

    NetworkManager networkManager;
    String get_user_id = "";
    String m_target_id = "";
    /**
     * Values sent in the request, copied from MedicalManager by updateMedicalValue.
     */
    String input_gender = "";
    String input_birth = "";
    String input_height = "";
    String input_weight = "";

    /**
     * Snapshot of MedicalManager taken after the reply, for the UI-thread check in the callback.
     */
    String m_gender = "";
    String m_birth = "";
    String m_height = "";
    String m_weight = "";

    String get_device_serial = "";

    /**
     * Picker type of the last field tapped; null until a field has been tapped.
     */
    String adapterType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_information);

        Log.d(TAG, "onCreate");

        textGender = findViewById(R.id.textGender);
        textBirth = findViewById(R.id.textBirth);
        textHeight = findViewById(R.id.textHeight);
        textWeight = findViewById(R.id.textWeight);
        viewGender = findViewById(R.id.viewGender);
        viewBirth = findViewById(R.id.viewBirth);
        viewHeight = findViewById(R.id.viewHeight);
        viewWeight = findViewById(R.id.viewWeight);
        buttonNext = findViewById(R.id.nextButton);

        // All fields start gray with their title text until a value is filled in.
        textGender.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.garbelia_middle_gray));
        textBirth.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.garbelia_middle_gray));
        textHeight.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.garbelia_middle_gray));
        textWeight.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.garbelia_middle_gray));

        viewGender.setBackgroundResource(R.color.garbelia_middle_gray);
        viewBirth.setBackgroundResource(R.color.garbelia_middle_gray);
        viewHeight.setBackgroundResource(R.color.garbelia_middle_gray);
        viewWeight.setBackgroundResource(R.color.garbelia_middle_gray);

        case_gender = getString(R.string.profile_gender_title);
        case_birth = getString(R.string.profile_birth_title);
        case_height = getString(R.string.profile_height_title);
        case_weight = getString(R.string.profile_weight_title);

        textGender.setOnClickListener(this);
        textBirth.setOnClickListener(this);
        textHeight.setOnClickListener(this);
        textWeight.setOnClickListener(this);
        buttonNext.setOnClickListener(this);

        // An empty id makes Put_MedicalServer go straight to LoginActivity instead of posting.
        get_user_id = PropertyManager.getInstance().get_user_id();

        // Fields that already have a value in MedicalManager are shown filled and flagged, so the
        // user does not need to pick them again.
        if (!MedicalManager.getInstance().get_medical_gender().equals("")) {
            updateMedicalValue(case_gender);
        }

        if (!MedicalManager.getInstance().get_medical_birth().equals("")) {
            updateMedicalValue(case_birth);
        }

        if (!MedicalManager.getInstance().get_medical_height().equals("")) {
            updateMedicalValue(case_height);
        }

        if (!MedicalManager.getInstance().get_medical_weight().equals("")) {
            updateMedicalValue(case_weight);
        }
    }

    @Override
    public void onClick(View v) {

        // Decides between opening the picker for adapterType and showing toastMessage.
        String toastMessage = "";
        boolean can_open_wheelview = true;

        switch (v.getId()) {
            case R.id.textGender:
                adapterType = case_gender;
                break;
            case R.id.textBirth:
                // Birth, height and weight are refused while the gender field still shows its
                // title, that is, before gender is chosen.
                if (textGender.getText().toString().equals(case_gender)) {
                    toastMessage = getString(R.string.dialog_title_gender);
                    can_open_wheelview = false;
                }
                adapterType = case_birth;
                break;
            case R.id.textHeight:
                if (textGender.getText().toString().equals(case_gender)) {
                    toastMessage = getString(R.string.dialog_title_gender);
                    can_open_wheelview = false;
                }
                adapterType = case_height;
                break;
            case R.id.textWeight:
                if (textGender.getText().toString().equals(case_gender)) {
                    toastMessage = getString(R.string.dialog_title_gender);
                    can_open_wheelview = false;
                }
                adapterType = case_weight;
                break;
            case R.id.nextButton:

                // Checked in order gender, birth, height, weight; the toast names only the first
                // field that still shows its title.
                if (textGender.getText().toString().equals(case_gender)) {
                    toastMessage = getString(R.string.dialog_title_gender);
                    can_open_wheelview = false;
                } else if (textBirth.getText().toString().equals(case_birth)) {
                    toastMessage = getString(R.string.dialog_title_birth);
                    can_open_wheelview = false;
                } else if (textHeight.getText().toString().equals(case_height)) {
                    toastMessage = getString(R.string.dialog_title_height);
                    can_open_wheelview = false;
                } else if (textWeight.getText().toString().equals(case_weight)) {
                    toastMessage = getString(R.string.dialog_title_weight);
                    can_open_wheelview = false;
                }

                // With every field set, a confirm dialog replaces the picker: Yes posts the data,
                // No only closes the dialog.
                if (is_gender_over && is_birth_over && is_height_over && is_weight_over) {
                    alertDialog = new AlertDialog.Builder(InformationActivity.this);
                    alertDialog.setTitle(getString(R.string.dialog_splash_title))
                            .setMessage(getString(R.string.intro_data_confirm))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Put_MedicalServer();
                                }
                            })
                            .setNegativeButton(getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    alert = alertDialog.create();
                    alert.show();

                    // Returns so that neither the toast nor a picker follows the dialog.
                    return;
                }
                break;
        }

        if (can_open_wheelview) {
            createPickerDialogFragment(adapterType);
        } else {
            Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void createPickerDialogFragment(String type) {

        // An empty type opens no picker.
        if (type.equals("")) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        SetPickerDialogFragment pickerDialogFragment = new SetPickerDialogFragment();
        Bundle argument = new Bundle();
        // The picker receives the field's title string under the key "adapterType".
        argument.putString("adapterType", type);
        pickerDialogFragment.setArguments(argument);
        pickerDialogFragment.show(fm, SetPickerDialogFragment.class.getSimpleName());
    }

    /**
     * Matches type against the four title strings and updates only that field; a type that matches
     * none changes nothing.
     */
    public void updateMedicalValue(String type) {
        String updateText = "";

        if (type.equals(case_gender)) {

            input_gender = MedicalManager.getInstance().get_medical_gender();

            // Any stored value other than "F", including an empty one, is shown as male.
            if (input_gender.equals("F")) {
                updateText += getString(R.string.profile_gender_female);
            } else {
                updateText += getString(R.string.profile_gender_male);
            }
            textGender.setText(updateText);
            textGender.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.garbelia_white));
            viewGender.setBackgroundResource(R.color.garbelia_white);
            is_gender_over = true;

        } else if (type.equals(case_birth)) {
            input_birth = MedicalManager.getInstance().get_medical_birth();
            updateText += input_birth;
            textBirth.setText(updateText);
            textBirth.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.garbelia_white));
            viewBirth.setBackgroundResource(R.color.garbelia_white);
            is_birth_over = true;

        } else if (type.equals(case_height)) {
            input_height = MedicalManager.getInstance().get_medical_height();
            updateText += input_height;
            // The unit text from resources follows the number, so a stored "170" is shown as "170"
            // plus that suffix.
            updateText += getString(R.string.profile_height_count);
            textHeight.setText(updateText);
            textHeight.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.garbelia_white));
            viewHeight.setBackgroundResource(R.color.garbelia_white);
            is_height_over = true;

        } else if (type.equals(case_weight)) {
            input_weight = MedicalManager.getInstance().get_medical_weight();
            updateText += input_weight;
            updateText += getString(R.string.profile_weight_count);
            textWeight.setText(updateText);
            textWeight.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.garbelia_white));
            viewWeight.setBackgroundResource(R.color.garbelia_white);
            is_weight_over = true;

        }
    }

    public void Put_MedicalServer() {

        Log.d(TAG, "Put_MedicalServer : " + get_user_id);

        // A call while a request is still pending returns without sending a second one.
        if (status_call_server.equals("Called")) {
            return;
        }

        if (get_user_id.equals("")) {
            redirectToLoginActivity();
            return;
        }

        networkManager = NetworkManager.getInstance();
        OkHttpClient client = networkManager.getClient();

        // Builds the URL from the scheme and domain string resources, on port 80, with the path
        // api/medical/put_information.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(getResources().getString(R.string.garbelia_http));
        urlBuilder.host(getResources().getString(R.string.garbelia_domain));
        urlBuilder.port(80);
        urlBuilder.addPathSegment("api");
        urlBuilder.addPathSegment("medical");
        urlBuilder.addPathSegment("put_information");

        // Sent form-encoded, with the logged-in id and the four input_* values.
        RequestBody jsonData = new FormBody.Builder()
                .add("target_id", get_user_id)
                .add("target_gender", input_gender)
                .add("target_birth", input_birth)
                .add("target_height", input_height)
                .add("target_weight", input_weight)
                .build();

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(jsonData)
                .tag(InformationActivity.this)
                .build();

        // The call runs asynchronously, and the callback runs on an OkHttp worker thread.
        client.newCall(request).enqueue(requestMedicalPutInfoCallback);

        status_call_server = "Called";
    }

    /**
     * Handles the reply on the network thread. It moves to the UI thread only for dialogs and for
     * the success path.
     */
    private Callback requestMedicalPutInfoCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.d(TAG, "ERROR Message : " + e.getMessage());

            // The dialog must be built on the UI thread because this method runs on a worker
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    WaitingDialog.cancelWaitingDialog();

                    alertDialog = new AlertDialog.Builder(InformationActivity.this);
                    alertDialog.setTitle(getString(R.string.dialog_intro_title))
                            .setMessage(getString(R.string.dialog_network_error))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The guard is reset only once the user confirms the error,
                                    // just before leaving for login.
                                    status_call_server = "Ready";
                                    redirectToLoginActivity();
                                }
                            });
                    alert = alertDialog.create();
                    alert.show();
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            // The body can be read only once, so it is kept as a string for all the checks below.
            String jsonData = response.body().string();

            Log.d(TAG, "json data : " + jsonData);

            // A reply containing both the false marker and the do-not-receive marker from
            // resources counts as the parameters not being received.
            if(jsonData.contains(getString(R.string.garbelia_false)) && jsonData.contains(getString(R.string.garbelia_do_not_receive))) {
                WaitingDialog.cancelWaitingDialog();
                Log.d(TAG, "json data : do not receive parameter");
                redirectToLoginActivity();
                return;
            }

            // Any reply containing the error marker sends the user back to login.
            if(jsonData.contains(getString(R.string.garbelia_error))) {
                WaitingDialog.cancelWaitingDialog();
                Log.d(TAG, "json data : Error");
                redirectToLoginActivity();
                return;
            }

            Gson gson = new Gson();
            final MedicalRequest medicalRequest;
            try {
                medicalRequest = gson.fromJson(jsonData, MedicalRequest.class);
            } catch (JsonSyntaxException e) {
                // A body that is no JSON (an error page without the markers) is taken as a failed call.
                onFailure(call, new IOException(e));
                return;
            }

            // All five values are cleared first. A reply without a result therefore leaves them
            // empty, and an empty id then fails the id check in Check_MedicalData, which sends the
            // user to login.
            initMedicalManager();

            if (medicalRequest.getResult() != null) {
                MedicalManager.getInstance().set_medical_id(medicalRequest.getResult().getMedical_id());
                MedicalManager.getInstance().set_medical_gender(medicalRequest.getResult().getMedical_gender());
                MedicalManager.getInstance().set_medical_birth(medicalRequest.getResult().getMedical_birth());
                MedicalManager.getInstance().set_medical_height(medicalRequest.getResult().getMedical_height());
                MedicalManager.getInstance().set_medical_weight(medicalRequest.getResult().getMedical_weight());
            }

            // Copied into fields so that the UI-thread Runnable below can read them.
            m_target_id = MedicalManager.getInstance().get_medical_id();
            m_gender = MedicalManager.getInstance().get_medical_gender();
            m_birth = MedicalManager.getInstance().get_medical_birth();
            m_height = MedicalManager.getInstance().get_medical_height();
            m_weight = MedicalManager.getInstance().get_medical_weight();

            // Success is judged by is_success containing the true marker string from resources.
            if (medicalRequest.getIs_success().contains(getString(R.string.garbelia_true))) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        
                        WaitingDialog.cancelWaitingDialog();
                        status_call_server = "Ready";
                        
                        // Values that fail the range checks send the user to login even though the
                        // server reported success.
                        if (Check_MedicalData(m_target_id, m_gender, m_birth, m_height, m_weight)) {

                            get_device_serial = BluetoothManager.getInstance().get_user_device_serial();

                            // A stored device serial leads to the main screen; no serial leads to
                            // the device registration screen.
                            if (Check_DeviceSerial(get_device_serial)) {
                                redirectToGARBELIAActivity();
                            } else {
                                redirectToMyGARBELIAActivity();
                            }
                        } else {
                            redirectToLoginActivity();
                        }
                    }
                });
            } else {
                WaitingDialog.cancelWaitingDialog();
                status_call_server = "Ready";
                redirectToLoginActivity();
            }
        }
    };

    /**
     * Clears all five MedicalManager values to empty strings.
     */
    public void initMedicalManager() {

        MedicalManager.getInstance().set_medical_id("");
        MedicalManager.getInstance().set_medical_gender("");
        MedicalManager.getInstance().set_medical_birth("");
        MedicalManager.getInstance().set_medical_height("");
        MedicalManager.getInstance().set_medical_weight("");
    }

    // Checks each value in turn and stops at the first one that is out of range
    public boolean Check_MedicalData(String target_id, String gender, String birth, String height, String weight) {
        
        // The returned id must equal the logged-in id read in onCreate.
        if (!target_id.equals(get_user_id)) {
            return false;
        }
        
        if (!gender.equals("M") && !gender.equals("F")) {
            return false;
        }

        // Age is the current year minus the birth year. Each range check is inclusive, so a value
        // equal to the min or max constant passes. Birth, height and weight must parse as
        // integers, because Integer.valueOf throws NumberFormatException on other text.
        GregorianCalendar calendar = new GregorianCalendar(Locale.KOREA);
        int curYear = calendar.get(Calendar.YEAR);
        int userAge = curYear - Integer.valueOf(birth);
        if (userAge < Constants.birth_min_diff || userAge > Constants.birth_max_diff) {
            return false;
        }
        
        // For example, height "170" becomes 170 and passes if it lies between height_min_value and
        // height_max_value.
        int user_height = Integer.valueOf(height);
        if (user_height < Constants.height_min_value || user_height > Constants.height_max_value) {
            return false;
        }
        
        int user_weight = Integer.valueOf(weight);
        if (user_weight < Constants.weight_min_value || user_weight > Constants.weight_max_value) {
            return false;
        }

        return true;
    }

    /**
     * True for any non-empty serial.
     */
    public boolean Check_DeviceSerial(String target_device) {

        boolean result = false;

        if (!target_device.equals("")) {
            result = true;
        }

        return result;
    }
    
    protected void redirectToLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);

        // These flags clear the task, so the new screen is the only one and Back does not return
        // here; finish ends this activity as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    protected void redirectToMyGARBELIAActivity() {
        Intent intent = new Intent(this, MyGARBELIAActivity.class);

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
