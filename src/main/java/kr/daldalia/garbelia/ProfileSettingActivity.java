/*
 * Shows the signed-in user's profile and body data, and handles logout and account deletion.
 * onCreate copies values from the PropertyManager and MedicalManager singletons into fields, fills
 * the views through initProfile and initMedicals, and sends clicks to onClick. Logout and
 * deleteAccount post the stored user id to the server with OkHttp. Their callbacks run off the
 * main thread: they match the reply text, parse it with Gson, clear the stored session, sign out
 * of the Kakao or Facebook SDK named by user_target_login, and restart at LoginActivity. Account
 * deletion also clears medical and Bluetooth settings and empties three statistics tables through
 * init_database.
 */
package kr.daldalia.garbelia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import kr.daldalia.garbelia.common.data.jsondata.delete_account.DeleteAccountRequest;
import kr.daldalia.garbelia.common.data.jsondata.logout.LogoutRequest;
import kr.daldalia.garbelia.common.database.dayDataDBHelper;
import kr.daldalia.garbelia.common.database.hourDataDBHelper;
import kr.daldalia.garbelia.common.database.monthDataDBHelper;
import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.common.manager.networkmanager.NetworkManager;
import kr.daldalia.garbelia.login.LoginActivity;
import kr.daldalia.garbelia.login.WaitingDialog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The activity itself is the click listener for the back image, the profile image, the info rows
 * and the logout and delete rows; the terms and privacy rows use their own anonymous listeners.
 */
public class ProfileSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = "ProfileSettingActivity";

    /**
     * A snapshot of the stored session, taken once in onCreate and never read again. The logout
     * and delete callbacks branch on this copy of user_target_login, so they still find the login
     * target after the stored value has been cleared to an empty string.
     */
    String user_id, user_name, user_image_Url, user_target_login;
    /**
     * Body data is kept as strings. user_birth must hold a whole year in digits, because
     * initMedicals parses it with Integer.parseInt and an empty or non-numeric value makes that
     * call throw.
     */
    String user_gender, user_birth, user_height, user_weight;

    /**
     * Fetched from NetworkManager again in each request method, not in onCreate.
     */
    NetworkManager networkManager;
    LoginManager mLoginManager;

    /**
     * One builder and one dialog field are shared by every confirmation and error dialog in this
     * activity, so each new dialog replaces the reference to the one before.
     */
    AlertDialog.Builder alertDialog;
    AlertDialog alert;

    ImageView imageBack, imageProfile;
    TextView textNick, textGender, textAge, textHeight, textWeight;

    LinearLayout layoutGenderRight, layoutAgeRight, layoutHeightRight, layoutWeightRight;
    LinearLayout layoutLogout, layoutAccountDelete;

    LinearLayout layoutTermOfService, layoutPrivacyPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_profile_setting);

        // Identity values come from PropertyManager and body values from MedicalManager; this is
        // the only place either is read.
        user_id = PropertyManager.getInstance().get_user_id();
        user_name = PropertyManager.getInstance().get_user_name();
        user_image_Url = PropertyManager.getInstance().get_user_thumbnail_image_url();
        // An empty thumbnail URL falls back to the full-size profile image URL; if that is also
        // empty, initProfile shows the default picture.
        if(user_image_Url.equals("")) user_image_Url = PropertyManager.getInstance().get_user_profile_image_url();
        user_target_login = PropertyManager.getInstance().get_user_target_login();
        // The Facebook login manager is used only to log out when user_target_login matches the
        // Facebook title string.
        mLoginManager = LoginManager.getInstance();

        user_gender = MedicalManager.getInstance().get_medical_gender();
        user_birth = MedicalManager.getInstance().get_medical_birth();
        user_height = MedicalManager.getInstance().get_medical_height();
        user_weight = MedicalManager.getInstance().get_medical_weight();

        // Back
        imageBack = findViewById(R.id.imageBack);

        // Profile
        imageProfile = findViewById(R.id.imageProfile);

        // User Info Text
        textNick = findViewById(R.id.textNick);
        textGender = findViewById(R.id.textGender);
        textAge = findViewById(R.id.textAge);
        textHeight = findViewById(R.id.textHeight);
        textWeight = findViewById(R.id.textWeight);

        // Change Info
        layoutGenderRight = findViewById(R.id.layoutGenderRight);
        layoutAgeRight = findViewById(R.id.layoutAgeRight);
        layoutHeightRight = findViewById(R.id.layoutHeightRight);
        layoutWeightRight = findViewById(R.id.layoutWeightRight);

        // Logout + Delete Account
        layoutLogout = findViewById(R.id.layoutLogout);
        layoutAccountDelete = findViewById(R.id.layoutAccountDelete);

        // Term of Service + Privacy Policy
        layoutTermOfService = findViewById(R.id.layoutTermOfService);
        layoutPrivacyPolicy = findViewById(R.id.layoutPrivacyPolicy);

        // Action Listener + onClick
        // Back
        imageBack.setOnClickListener(this);

        // Profile
        imageProfile.setOnClickListener(this);

        // Change Info
        layoutGenderRight.setOnClickListener(this);
        layoutAgeRight.setOnClickListener(this);
        layoutHeightRight.setOnClickListener(this);
        layoutWeightRight.setOnClickListener(this);

        // Logout + Delete Account
        layoutLogout.setOnClickListener(this);
        layoutAccountDelete.setOnClickListener(this);

        // Term of Service + Privacy Policy
        // Action Listener
        layoutTermOfService.setOnClickListener(new View.OnClickListener() {
            // Clicks on the document rows skip onClick and open their pages directly.
            @Override
            public void onClick(View view) { openGARBELIATermOfService(); }
        });
        layoutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { openGARBELIAPrivacyPolicy(); }
        });

        // Both init methods read the fields and views assigned above, so they must run after those
        // assignments.
        initProfile();
        initMedicals();

        Log.d(TAG, "onCreate");
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id; only the back, account delete and logout cases start
        // any work.
        switch (v.getId()) {
            case R.id.imageBack:
                goBack();
                break;
            case R.id.layoutHeightRight:
                break;
            case R.id.layoutWeightRight:
                break;
            case R.id.layoutAccountDelete:
                // Builds a new dialog that cannot be cancelled. Only the positive button starts
                // the request; the negative button just closes the dialog.
                alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(getString(R.string.dialog_delete_account_title))
                        .setMessage(getString(R.string.dialog_delete_account_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.profile_account_delete_title),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Dismisses any waiting dialog still showing before the
                                        // asynchronous delete request is queued.
                                        WaitingDialog.cancelWaitingDialog();
                                        deleteAccount();
                                    }
                                }).setNegativeButton(getString(R.string.dialog_button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                // The dialog is created and shown here on the main thread, because onClick is
                // called on it.
                alert = alertDialog.create();
                alert.show();
                break;
            case R.id.layoutLogout:
                // Uses the same confirmation pattern as account deletion, but confirming calls
                // Logout.
                alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(getString(R.string.dialog_logout_title))
                        .setMessage(getString(R.string.dialog_logout_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.profile_logout_title),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        WaitingDialog.cancelWaitingDialog();
                                        Logout();
                                    }
                                }).setNegativeButton(getString(R.string.dialog_button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                alert = alertDialog.create();
                alert.show();
                break;
            default:
                break;
        }
    }

    private void initProfile() {
        if(user_image_Url.contains("https")) {
            // Picasso loads the image asynchronously, shows the folder icon while loading or on
            // error, crops it to a circle and fits the bitmap to the image view's size.
            Picasso.with(this)
                    .load(user_image_Url)
                    .placeholder(R.mipmap.ic_folder_x)
                    .error(R.mipmap.ic_folder_x)
                    .transform(new CropCircleTransformation())
                    .fit()
                    .into(imageProfile);
        }
        else {
            imageProfile.setImageResource(R.drawable.image_profile_none);
        }

        // The nickname is set whichever picture source was used.
        textNick.setText(user_name);
    }

    private void initMedicals() {
        // Only the exact value "M" shows the male label; every other value, including an empty
        // string, shows the female label.
        if(user_gender.equals("M"))
            textGender.setText(getString(R.string.profile_gender_male));
        else
            textGender.setText(getString(R.string.profile_gender_female));

        int today, age;
        // The age counts calendar years only and ignores month and day. With a birth value of
        // "1990" and a current year thirty above it, the text shows 30 even before the birthday
        // has passed.
        today = new GregorianCalendar(Locale.KOREA).get(GregorianCalendar.YEAR);
        age = today - Integer.parseInt(user_birth);
        textAge.setText(String.valueOf(age));

        // Height and weight are shown exactly as stored, with no unit or formatting added.
        textHeight.setText(user_height);
        textWeight.setText(user_weight);
    }

    private void goBack() {
        // Pops this activity's fragment back stack, then finishes, so the previous activity in the
        // task comes back.
        getSupportFragmentManager().popBackStack();
        finish();
    }

    protected void redirectToLoginActivity() {
        final Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK starts LoginActivity as the root of a fresh task and
        // removes every activity from the old one. As a result, Back cannot return to this screen
        // once the session has been cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Queues the logout for user_id and returns at once; the outcome is handled only in
     * requestLogoutCallback. The URL is built from the scheme and host string resources, port 80
     * and the path api/auth/logout.
     */
    public void Logout() {
        networkManager = NetworkManager.getInstance();
        OkHttpClient client = networkManager.getClient();
        HttpUrl.Builder url_builder = new HttpUrl.Builder();
        url_builder.scheme(getResources().getString(R.string.garbelia_http));
        url_builder.host(getResources().getString(R.string.garbelia_domain));
        url_builder.port(80);
        url_builder.addPathSegment("api");
        url_builder.addPathSegment("auth");
        url_builder.addPathSegment("logout");

        // The server identifies the user by one form field, user_id, taken from the onCreate
        // snapshot.
        RequestBody form_body = new FormBody.Builder().add("user_id", user_id).build();
        // Tagging the request with this activity lets the client find or cancel the call by that
        // tag.
        Request request = new Request.Builder().url(url_builder.build()).post(form_body).tag(this).build();
        // enqueue hands the call to OkHttp's dispatcher threads, so this method finishes before
        // any reply arrives.
        client.newCall(request).enqueue(requestLogoutCallback);
    }

    /**
     * OkHttp calls these methods on its own background thread. For that reason, dialog, toast and
     * other view work is posted to the main thread with runOnUiThread.
     */
    private Callback requestLogoutCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.d(TAG, "ERROR Message : " + e.getMessage());
            // A network failure leaves the stored session unchanged. The user sees an error dialog
            // whose only button signs out of the matching SDK and then goes to login.
            ProfileSettingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WaitingDialog.cancelWaitingDialog();
                    alertDialog = new AlertDialog.Builder(ProfileSettingActivity.this);
                    alertDialog.setTitle(getString(R.string.dialog_logout_title))
                            .setMessage(getString(R.string.dialog_network_error))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.dialog_button_confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // If user_target_login matches neither the Kakao nor
                                            // the Facebook title, confirming only closes the
                                            // dialog and the user stays on this screen.
                                            if(user_target_login.equals(getString(R.string.title_kakao))) {
                                                // The redirect waits until the Kakao SDK reports
                                                // that logout is complete, so the login screen opens
                                                // only after the SDK session has ended.
                                                UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                                                    @Override
                                                    public void onCompleteLogout() {
                                                        redirectToLoginActivity();
                                                    }
                                                });
                                            }
                                            else if(user_target_login.equals(getString(R.string.title_facebook))) {
                                                mLoginManager.logOut();
                                                redirectToLoginActivity();
                                            }
                                        }
                                    });
                    // The shared dialog field now points to this error dialog.
                    alert = alertDialog.create();
                    alert.show();
                }
            });

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // string() reads the whole body into memory and closes it, so the body can be read
            // only once and is kept in this local.
            final String body = response.body().string();
            Log.d(TAG, "json data : " + body);

            // The reply is checked by substring before any JSON parsing. A body with both the
            // false and do-not-receive markers, or any body with the error marker, goes straight
            // to login without clearing stored data or signing out of an SDK.
            if(body.contains(getString(R.string.garbelia_false)) && body.contains(getString(R.string.garbelia_do_not_receive))) {
                WaitingDialog.cancelWaitingDialog();
                Log.d(TAG, "json data : do not receive parameter");
                redirectToLoginActivity();
            }
            else if(body.contains(getString(R.string.garbelia_error))) {
                WaitingDialog.cancelWaitingDialog();
                Log.d(TAG, "json data : Error");
                redirectToLoginActivity();
            }
            else {
                // Gson maps the body onto LogoutRequest, and the success flag is read from its
                // nested result object.
                Gson gson = new Gson();
                LogoutRequest logoutRequest;
                try {
                    logoutRequest = gson.fromJson(body, LogoutRequest.class);
                } catch (JsonSyntaxException e) {
                    // A body that is no JSON (an error page without the markers) is taken as a failed call.
                    onFailure(call, new IOException(e));
                    return;
                }

                boolean is_success = logoutRequest.getResult().getIs_success();

                // When the server confirms, the session is cleared on the main thread and a toast
                // reports the logout.
                if (is_success) {
                    ProfileSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitingDialog.cancelWaitingDialog();
                            // The toast appears before the stored data is cleared and before the
                            // SDK logout starts.
                            Toast.makeText(ProfileSettingActivity.this, getString(R.string.toast_logout_sentence), Toast.LENGTH_SHORT).show();

                            // Change Property Data
                            PropertyManager.getInstance().set_user_id("");
                            // The twelve PropertyManager fields are reset to empty strings, which
                            // removes the stored id, tokens and login target. This activity's own
                            // fields keep their copies.
                            PropertyManager.getInstance().set_user_name("");
                            PropertyManager.getInstance().set_user_email("");
                            PropertyManager.getInstance().set_user_profile_image_url("");
                            PropertyManager.getInstance().set_user_thumbnail_image_url("");
                            PropertyManager.getInstance().set_user_gender("");
                            PropertyManager.getInstance().set_user_birthday("");
                            PropertyManager.getInstance().set_user_phone_number("");
                            PropertyManager.getInstance().set_user_age_range("");
                            PropertyManager.getInstance().set_user_access_token("");
                            PropertyManager.getInstance().set_user_fcm_token("");
                            // Clearing the stored login target does not change the branch below,
                            // because that branch tests the field copied in onCreate.
                            PropertyManager.getInstance().set_user_target_login("");

                            // For Kakao, the redirect waits for the SDK's completion callback; for
                            // Facebook, it follows the logout call directly.
                            if(user_target_login.equals(getString(R.string.title_kakao))) {
                                UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                                    @Override
                                    public void onCompleteLogout() {
                                        // 로그아웃 성공 후 하는 일
                                        redirectToLoginActivity();
                                    }
                                });
                            }
                            else if(user_target_login.equals(getString(R.string.title_facebook))) {
                                // A NullPointerException thrown by the Facebook logout is printed
                                // and ignored, so the redirect still runs.
                                try {
                                    mLoginManager.logOut();
                                } catch(NullPointerException e) {
                                    e.printStackTrace();
                                }
                                redirectToLoginActivity();
                            }
                        }
                    });
                }
                else {
                    // The server reported failure, yet the same twelve session fields are cleared
                    // and the SDK logout runs, so the user ends up signed out either way. No toast
                    // is shown in this case.
                    WaitingDialog.cancelWaitingDialog();

                    // Change Property Data
                    PropertyManager.getInstance().set_user_id("");
                    PropertyManager.getInstance().set_user_name("");
                    PropertyManager.getInstance().set_user_email("");
                    PropertyManager.getInstance().set_user_profile_image_url("");
                    PropertyManager.getInstance().set_user_thumbnail_image_url("");
                    PropertyManager.getInstance().set_user_gender("");
                    PropertyManager.getInstance().set_user_birthday("");
                    PropertyManager.getInstance().set_user_phone_number("");
                    PropertyManager.getInstance().set_user_age_range("");
                    PropertyManager.getInstance().set_user_access_token("");
                    PropertyManager.getInstance().set_user_fcm_token("");
                    PropertyManager.getInstance().set_user_target_login("");

                    if(user_target_login.equals(getString(R.string.title_kakao))) {
                        UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                            @Override
                            public void onCompleteLogout() {
                                // 로그아웃 성공 후 하는 일
                                redirectToLoginActivity();
                            }
                        });
                    }
                    else if(user_target_login.equals(getString(R.string.title_facebook))) {
                        mLoginManager.logOut();
                        redirectToLoginActivity();
                    }
                }
            }
        }
    };

    /**
     * Builds the same request as Logout but posts to api/auth/delete_account; the reply is handled
     * by requestDeleteAccountCallback.
     */
    public void deleteAccount() {
        networkManager = NetworkManager.getInstance();
        OkHttpClient client = networkManager.getClient();
        HttpUrl.Builder url_builder = new HttpUrl.Builder();
        url_builder.scheme(getResources().getString(R.string.garbelia_http));
        url_builder.host(getResources().getString(R.string.garbelia_domain));
        url_builder.port(80);
        url_builder.addPathSegment("api");
        url_builder.addPathSegment("auth");
        url_builder.addPathSegment("delete_account");

        RequestBody form_body = new FormBody.Builder().add("user_id", user_id).build();
        Request request = new Request.Builder().url(url_builder.build()).post(form_body).tag(this).build();
        client.newCall(request).enqueue(requestDeleteAccountCallback);
    }

    /**
     * Works like the logout callback, with two differences. A successful deletion also clears
     * medical, Bluetooth and statistics data. A refusal from the server asks for confirmation
     * before doing the same clearing.
     */
    private Callback requestDeleteAccountCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.d(TAG, "ERROR Message : " + e.getMessage());
            // As with logout, a network failure clears nothing, and the confirm button only signs
            // out of the matching SDK.
            ProfileSettingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WaitingDialog.cancelWaitingDialog();
                    alertDialog = new AlertDialog.Builder(ProfileSettingActivity.this);
                    alertDialog.setTitle(getString(R.string.dialog_delete_account_title))
                            .setMessage(getString(R.string.dialog_network_error))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.dialog_button_confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(user_target_login.equals(getString(R.string.title_kakao))) {
                                                UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                                                    @Override
                                                    public void onCompleteLogout() {
                                                        redirectToLoginActivity();
                                                    }
                                                });
                                            }
                                            else if(user_target_login.equals(getString(R.string.title_facebook))) {
                                                mLoginManager.logOut();
                                                redirectToLoginActivity();
                                            }
                                        }
                                    });
                    alert = alertDialog.create();
                    alert.show();
                }
            });

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read once into a string, which closes the response.
            final String body = response.body().string();
            Log.d(TAG, "json data : " + body);

            // The markers here are literal text. A body containing both "false" and "do not
            // receive", or containing "Error" anywhere, ends at the login screen with nothing
            // cleared. The match is case-sensitive, so a lowercase "error" alone falls through to
            // JSON parsing.
            if(body.contains("false") && body.contains("do not receive")) {
                WaitingDialog.cancelWaitingDialog();
                Log.d(TAG, "json data : do not receive parameter");
                redirectToLoginActivity();
            }
            else if(body.contains("Error")) {
                WaitingDialog.cancelWaitingDialog();
                Log.d(TAG, "json data : Error");
                redirectToLoginActivity();
            }
            else {
                Gson gson = new Gson();
                DeleteAccountRequest deleteAccountRequest;
                try {
                    // Gson maps the body onto DeleteAccountRequest; a body that is not valid JSON
                    // is passed to onFailure.
                    deleteAccountRequest = gson.fromJson(body, DeleteAccountRequest.class);
                } catch (JsonSyntaxException e) {
                    // A body that is no JSON (an error page without the markers) is taken as a failed call.
                    onFailure(call, new IOException(e));
                    return;
                }

                // The success flag is read from the nested result object of the parsed reply.
                boolean is_success = deleteAccountRequest.getResult().getIs_success();

                if (is_success) {
                    ProfileSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismisses the waiting dialog and shows the deletion toast before any
                            // data is cleared.
                            WaitingDialog.cancelWaitingDialog();
                            Toast.makeText(ProfileSettingActivity.this, getString(R.string.toast_delete_account_sentence), Toast.LENGTH_SHORT).show();

                            // Change Property Data
                            PropertyManager.getInstance().set_user_id("");
                            PropertyManager.getInstance().set_user_name("");
                            PropertyManager.getInstance().set_user_email("");
                            PropertyManager.getInstance().set_user_profile_image_url("");
                            PropertyManager.getInstance().set_user_thumbnail_image_url("");
                            PropertyManager.getInstance().set_user_gender("");
                            PropertyManager.getInstance().set_user_birthday("");
                            PropertyManager.getInstance().set_user_phone_number("");
                            PropertyManager.getInstance().set_user_age_range("");
                            PropertyManager.getInstance().set_user_access_token("");
                            PropertyManager.getInstance().set_user_fcm_token("");
                            PropertyManager.getInstance().set_user_target_login("");
                            // Boolean.valueOf returns true only when the resource text equals
                            // "true", ignoring case; any other text stores false for both flags.
                            PropertyManager.getInstance().set_first_login(Boolean.valueOf(getString(R.string.garbelia_true)));
                            PropertyManager.getInstance().set_garbelia_start(Boolean.valueOf(getString(R.string.garbelia_true)));

                            // The stored medical id, gender, birth, height and weight are reset to
                            // empty strings.
                            MedicalManager.getInstance().set_medical_id("");
                            MedicalManager.getInstance().set_medical_gender("");
                            MedicalManager.getInstance().set_medical_birth("");
                            MedicalManager.getInstance().set_medical_height("");
                            MedicalManager.getInstance().set_medical_weight("");

                            // Bluetooth pairing and device settings are cleared, and
                            // bluetooth_secure is set back to true.
                            BluetoothManager.getInstance().set_user_id("");
                            BluetoothManager.getInstance().set_user_bluetooth_name("");
                            BluetoothManager.getInstance().set_user_bluetooth_address("");
                            BluetoothManager.getInstance().set_user_device_serial("");
                            BluetoothManager.getInstance().set_user_feedback_target("");
                            BluetoothManager.getInstance().set_user_vibration_strength("");
                            BluetoothManager.getInstance().set_user_set_time("");
                            BluetoothManager.getInstance().set_bluetooth_secure(true);

                            // Empties the hour, day and month tables after the stored settings are
                            // cleared and before the SDK logout.
                            init_database();

                            // A Kakao account waits for the SDK logout before the redirect; a
                            // Facebook account goes straight to login.
                            if(user_target_login.equals(getString(R.string.title_kakao))) {
                                UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                                    @Override
                                    public void onCompleteLogout() {
                                        // 로그아웃 성공 후 하는 일
                                        redirectToLoginActivity();
                                    }
                                });
                            }
                            else if(user_target_login.equals(getString(R.string.title_facebook))) {
                                redirectToLoginActivity();
                            }
                        }
                    });
                }
                else {
                    // A refusal from the server shows a return-error dialog that cannot be
                    // cancelled. The clearing below runs only when the user presses confirm.
                    ProfileSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitingDialog.cancelWaitingDialog();

                            alertDialog = new AlertDialog.Builder(ProfileSettingActivity.this);
                            alertDialog.setTitle(getString(R.string.dialog_delete_account_title))
                                    .setMessage(getString(R.string.dialog_return_error))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.dialog_button_confirm),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Change Property Data
                                                    PropertyManager.getInstance().set_user_id("");
                                                    // Clears the same data as the success branch:
                                                    // session, medical and Bluetooth settings, and all
                                                    // three tables.
                                                    PropertyManager.getInstance().set_user_name("");
                                                    PropertyManager.getInstance().set_user_email("");
                                                    PropertyManager.getInstance().set_user_profile_image_url("");
                                                    PropertyManager.getInstance().set_user_thumbnail_image_url("");
                                                    PropertyManager.getInstance().set_user_gender("");
                                                    PropertyManager.getInstance().set_user_birthday("");
                                                    PropertyManager.getInstance().set_user_phone_number("");
                                                    PropertyManager.getInstance().set_user_age_range("");
                                                    PropertyManager.getInstance().set_user_access_token("");
                                                    PropertyManager.getInstance().set_user_fcm_token("");
                                                    PropertyManager.getInstance().set_user_target_login("");
                                                    PropertyManager.getInstance().set_first_login(Boolean.valueOf(getString(R.string.garbelia_true)));
                                                    PropertyManager.getInstance().set_garbelia_start(Boolean.valueOf(getString(R.string.garbelia_true)));

                                                    MedicalManager.getInstance().set_medical_id("");
                                                    MedicalManager.getInstance().set_medical_gender("");
                                                    MedicalManager.getInstance().set_medical_birth("");
                                                    MedicalManager.getInstance().set_medical_height("");
                                                    MedicalManager.getInstance().set_medical_weight("");

                                                    BluetoothManager.getInstance().set_user_id("");
                                                    BluetoothManager.getInstance().set_user_bluetooth_name("");
                                                    BluetoothManager.getInstance().set_user_bluetooth_address("");
                                                    BluetoothManager.getInstance().set_user_device_serial("");
                                                    BluetoothManager.getInstance().set_user_feedback_target("");
                                                    BluetoothManager.getInstance().set_user_vibration_strength("");
                                                    BluetoothManager.getInstance().set_user_set_time("");
                                                    BluetoothManager.getInstance().set_bluetooth_secure(true);

                                                    init_database();

                                                    // An account with neither login target stays on this
                                                    // screen after the data is cleared.
                                                    if(user_target_login.equals(getString(R.string.title_kakao))) {
                                                        UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                                                            @Override
                                                            public void onCompleteLogout() {
                                                                redirectToLoginActivity();
                                                            }
                                                        });
                                                    }
                                                    else if(user_target_login.equals(getString(R.string.title_facebook))) {
                                                        redirectToLoginActivity();
                                                    }
                                                }
                                            });
                            // Created and shown inside the runnable, so the dialog appears on the
                            // main thread.
                            alert = alertDialog.create();
                            alert.show();
                        }
                    });
                }
            }
        }
    };

    /**
     * The helpers stay null until init_tables creates them, so init_database must call init_tables
     * before opening any database.
     */
    hourDataDBHelper hourDBHelper = null;
    dayDataDBHelper dayDBHelper = null;
    monthDataDBHelper monthDBHelper = null;

    /**
     * All three flags start true and no shown code sets them false, so each call to init_database
     * empties every table.
     */
    boolean init_db_hour = true, init_db_day = true, init_db_month = true;

    /**
     * Removes every row from the hour, day and month tables; the tables themselves remain.
     */
    private void init_database() {
        init_tables();

        if(init_db_hour) {
            // getWritableDatabase opens the database, creating or upgrading it through the helper
            // if needed. The database is closed right after the single statement.
            SQLiteDatabase db = hourDBHelper.getWritableDatabase();
            // A DELETE with no WHERE clause removes all rows but keeps the table schema.
            db.execSQL("DELETE FROM TBL_HOUR_DATA");
            db.close();
        }

        if(init_db_day) {
            SQLiteDatabase db = dayDBHelper.getWritableDatabase();
            db.execSQL("DELETE FROM TBL_DAY_DATA");
            db.close();
        }

        if(init_db_month) {
            SQLiteDatabase db = monthDBHelper.getWritableDatabase();
            db.execSQL("DELETE FROM TBL_MONTH_DATA");
            db.close();
        }
    }

    private void init_tables() {
        // The application context keeps the helpers from holding a reference to this activity. New
        // helpers are built on every call.
        hourDBHelper = new hourDataDBHelper(getApplicationContext());
        dayDBHelper = new dayDataDBHelper(getApplicationContext());
        monthDBHelper = new monthDataDBHelper(getApplicationContext());
    }

    private void openGARBELIATermOfService() {
        // ACTION_VIEW hands the fixed terms page to whichever app handles web links. startActivity
        // throws ActivityNotFoundException when no such app is installed.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://terms.example/use_m.htm"));
        startActivity(it);
    }

    private void openGARBELIAPrivacyPolicy() {
        // Works like the terms link, but opens the privacy policy page.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://terms.example/personal_m.htm"));
        startActivity(it);
    }
}
