/*
 * Signs a user in through Kakao or Facebook, then makes two requests to the GARBELIA server before
 * choosing the next screen. A button press goes through getInstanceIdToken, which secures an FCM
 * token, and then loginSNS. The SDK callbacks store the profile and access token in
 * PropertyManager and call Auth_LoginServer. Its reply fills PropertyManager and triggers
 * Check_MedicalServer, whose reply fills MedicalManager and lets Check_FirstLogin pick the
 * information or main screen. The field status_call_server, "Ready" or "Called", blocks a second
 * server request while one is pending. onCreate must run first because it sets language,
 * mLoginManager and callbackManager.
 */
package kr.daldalia.garbelia.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kakao.auth.AccessTokenCallback;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.UserAccount;
import com.kakao.util.OptionalBoolean;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import kr.daldalia.garbelia.BaseActivity;
import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.common.constant.Constants;
import kr.daldalia.garbelia.common.data.jsondata.login.LoginRequest;
import kr.daldalia.garbelia.common.data.jsondata.medical.MedicalRequest;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.common.manager.networkmanager.NetworkManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    static final String TAG = "LoginActivity";
    private CallbackManager callbackManager;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices; onActivityResult
     * has no branch that tests for it, so such a result goes to the Kakao session and then to
     * callbackManager like any other.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Registered with the Kakao session in onCreate and again in loginKakao, and removed in
     * onDestroy; its onSessionOpened is where a Kakao login continues.
     */
    SessionCallback sessionCallback;
    NetworkManager networkManager;
    /**
     * Facebook login singleton, kept here so the button handler and the login failure dialog can
     * call logOut on it.
     */
    LoginManager mLoginManager;

    Button kakaoButton;
    Button facebookButton;
    TextView tvVersion;

    /**
     * Two-letter language code of the current locale, set at the end of onCreate; every message in
     * this class is Korean when it equals "ko" and English otherwise. Handlers and callbacks read
     * it, and none of them can fire before onCreate returns.
     */
    String language;

    /**
     * Latest SNS access token, written by SessionCallback.onSessionOpened or by the Facebook
     * onSuccess callback and copied into PropertyManager each time. requestMe writes it back after
     * initPropertyManager has cleared the stored token.
     */
    String access_Token;
    /**
     * Provider name of the last login sent to the server, set in Auth_LoginServer and cleared when
     * that request fails.
     */
    String currentLogin = "";
    /**
     * Request gate with two values: Auth_LoginServer and Check_MedicalServer return at once while
     * it holds "Called" and set it to "Called" after sending. The response paths set it back to
     * "Ready", which must happen before the next request in the chain is made.
     */
    String status_call_server = "Ready";
    /**
     * Read when the activity object is built, before onCreate. onCreate replaces an empty value
     * with the target_server string. It is then compared with target_server to decide whether a
     * Kakao login calls requestMe, and with target_client to decide whether a Facebook login only
     * fetches the Graph profile.
     */
    String profile_target = PropertyManager.getInstance().get_profile_target();

    /**
     * User id taken from PropertyManager after a successful login reply; it is the target_id sent
     * to the medical endpoint and must equal the id in the medical reply for Check_FirstLogin to
     * test any values.
     */
    String get_user_id = "";
    /**
     * Both signing digests are computed in onCreate and are only written to the log.
     */
    String hash_key = "";
    String sha1_fingerprint = "";
    /**
     * Stays null until getInstanceIdToken fills it from PropertyManager or from Firebase;
     * Auth_LoginServer starts a fetch when it is still null.
     */
    String fcm_Token = null;

    /**
     * Copies of the five MedicalManager values taken after a medical reply, passed to
     * Check_FirstLogin; the id is also compared with get_user_id when the reply is not a success.
     */
    String m_target_id = "";
    String m_gender = "";
    String m_birth = "";
    String m_height = "";
    String m_weight = "";

    Locale locale;

    /**
     * Shared by the failure handlers of both server callbacks; each failure builds a new builder
     * and dialog and overwrites the previous references.
     */
    AlertDialog.Builder alertDialog;
    AlertDialog alert;

    /**
     * OkHttp callback for the POST to api/auth/login. OkHttp calls it on a worker thread, so
     * anything that touches views is posted with runOnUiThread or showToastOnUiThread.
     */
    private Callback requestLoginCallback = new Callback() {

        // Called by OkHttp on a network error, and by onResponse below when the body is not valid
        // JSON. Either way it shows a dialog that cannot be cancelled.
        @Override
        public void onFailure(Call call, final IOException e) {
            currentLogin = "";
            Log.d(TAG, "Error Message : " + e.getMessage());
            // Dialogs may only be built and shown on the UI thread, while this method runs on an
            // OkHttp thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 다이얼로그를 생성한다
                    alertDialog = new AlertDialog.Builder(LoginActivity.this);

                    // 다이얼로그 메시지 설정
                    alertDialog.setTitle(getString(R.string.dialog_login_title))
                               .setMessage(getString(R.string.dialog_network_error))
                               .setCancelable(false) // 다이얼로그 이외의 부분을 선택시 다이얼로그가 사라지는 spec('false'면 사라지지 않고 'true'면 사라진다).
                               .setPositiveButton(getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener(){ // '예' 버튼 이벤트 처리
                                   public void onClick(DialogInterface dialog, int whichButton){
                                       if (currentLogin.equals(getString(R.string.title_kakao))) {
                                           UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                                               @Override
                                               public void onCompleteLogout() {
                                               }
                                           });
                                       } else if (currentLogin.equals(getString(R.string.title_facebook))) {
                                           mLoginManager.logOut();
                                       }

                                       // Reopening the gate before redirecting lets the reloaded
                                       // screen send a new login request.
                                       status_call_server = "Ready";

                                       redirectToLoginActivity();
                                   }
                               });

                    // 다이얼로그를 생성한다
                    alert = alertDialog.create();

                    // 다이얼로그 Show
                    alert.show();
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // ResponseBody.string() reads the whole body and closes it, so the body can be read
            // only once; all later steps work on jsonData.
            final String jsonData = response.body().string();  // response 객체의 data를 str에 저장합니다.

            // 응답에 토큰이 들어 있으므로 본문은 기록하지 않는다.
            Log.d(TAG, "json data length : " + jsonData.length());

            // The raw body is first searched for marker strings from resources, in order, and the
            // first match wins. Each of these cases shows a toast, reopens the gate and returns
            // without parsing. A body that matches none of them is parsed as a LoginRequest.
            if (jsonData.contains(getString(R.string.garbelia_page_not_found))) {
                Log.d(TAG, "json data : " + "GCP page_not_found...");
                String toastMessage;

                if (language.equals("ko")) {
                    toastMessage = "GARBELIA 서비스 중지중입니다.(GCP)";
                } else {
                    toastMessage = "GARBELIA service is down.(GCP)";
                }

                showToastOnUiThread(toastMessage);

                status_call_server = "Ready";
                return;
            } else if (jsonData.contains(getString(R.string.garbelia_server_error))) {
                Log.d(TAG, "json data : " + "GCP server_error...");
                String toastMessage;

                if (language.equals("ko")) {
                    toastMessage = "GARBELIA 서비스 시동중입니다.(GCP)";
                } else {
                    toastMessage = "GARBELIA service is running.(GCP)";
                }

                showToastOnUiThread(toastMessage);

                status_call_server = "Ready";
                return;
            } else if (jsonData.contains(getString(R.string.garbelia_false)) && jsonData.contains(getString(R.string.garbelia_do_not_receive))) {
                Log.d(TAG, "json data : " + "do not receive parameter");
                String toastMessage;

                if (language.equals("ko")) {
                    toastMessage = "GARBELIA 서비스를 위한 파라미터를 받지 못했습니다.(Login)";
                } else {
                    toastMessage = "Parameters for GARBELIA service not received.(Login)";
                }

                showToastOnUiThread(toastMessage);

                status_call_server = "Ready";
                return;
            } else if (jsonData.contains(getString(R.string.garbelia_error))) {
                Log.d(TAG, "json data : " + "Error");
                String toastMessage;

                if (language.equals("ko")) {
                    toastMessage = "GARBELIA 서비스 준비중 문제가 있음을 감지했습니다.(Login)";
                } else {
                    toastMessage = "There was a problem preparing GARBELIA service.(Login)";
                }

                showToastOnUiThread(toastMessage);

                status_call_server = "Ready";
                return;
            }

            // Gson maps the reply onto LoginRequest; is_success then selects one of three outcomes
            // by comparing it with resource strings.
            Gson gson = new Gson();
            final LoginRequest loginRequest;
            try {
                loginRequest = gson.fromJson(jsonData, LoginRequest.class);
            } catch (JsonSyntaxException e) {
                // A body that is no JSON (an error page without the markers) is taken as a failed call.
                onFailure(call, new IOException(e));
                return;
            }
            String is_success = loginRequest.getIs_success();

            // Insert outcome, for an account the server has just created. initPropertyManager
            // clears the stored profile and sets first_login and garbelia_start before the server
            // values are copied in. The update branch below copies the same fields without
            // clearing first.
            if (is_success.equals(getString(R.string.garbelia_true_insert))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "json control : " + "insert user info");
                        initPropertyManager();
                        PropertyManager.getInstance().set_user_id(loginRequest.getResult().getUser_id());
                        PropertyManager.getInstance().set_user_name(loginRequest.getResult().getUser_name());
                        PropertyManager.getInstance().set_user_email(loginRequest.getResult().getUser_email());
                        PropertyManager.getInstance().set_user_profile_image_url(loginRequest.getResult().getUser_profile_image_url());
                        PropertyManager.getInstance().set_user_thumbnail_image_url(loginRequest.getResult().getUser_thumbnail_image_url());
                        PropertyManager.getInstance().set_user_gender(loginRequest.getResult().getUser_gender());
                        PropertyManager.getInstance().set_user_birthday(loginRequest.getResult().getUser_birthday());
                        PropertyManager.getInstance().set_user_phone_number(loginRequest.getResult().getUser_phone_number());
                        PropertyManager.getInstance().set_user_age_range(loginRequest.getResult().getUser_age_range());
                        PropertyManager.getInstance().set_user_access_token(loginRequest.getResult().getUser_access_token());
                        PropertyManager.getInstance().set_user_fcm_token(loginRequest.getResult().getUser_fcm_token());
                        PropertyManager.getInstance().set_user_target_login(loginRequest.getResult().getUser_target_login());
                        PropertyManager.getInstance().set_user_join_time(loginRequest.getResult().getUser_join_time());

                        // The gate must be "Ready" before Check_MedicalServer runs, because that
                        // method returns at once while it holds "Called" and the medical request
                        // would then never be sent.
                        status_call_server = "Ready";
                        // Read back from PropertyManager, so the id sent to the medical endpoint
                        // is exactly the one just stored.
                        get_user_id = PropertyManager.getInstance().get_user_id();
                        Check_MedicalServer();
                    }
                });
            } else if (is_success.equals(getString(R.string.garbelia_true_update))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "json control: update user info");

                        PropertyManager.getInstance().set_user_id(loginRequest.getResult().getUser_id());
                        PropertyManager.getInstance().set_user_name(loginRequest.getResult().getUser_name());
                        PropertyManager.getInstance().set_user_email(loginRequest.getResult().getUser_email());
                        PropertyManager.getInstance().set_user_profile_image_url(loginRequest.getResult().getUser_profile_image_url());
                        PropertyManager.getInstance().set_user_thumbnail_image_url(loginRequest.getResult().getUser_thumbnail_image_url());
                        PropertyManager.getInstance().set_user_gender(loginRequest.getResult().getUser_gender());
                        PropertyManager.getInstance().set_user_birthday(loginRequest.getResult().getUser_birthday());
                        PropertyManager.getInstance().set_user_phone_number(loginRequest.getResult().getUser_phone_number());
                        PropertyManager.getInstance().set_user_age_range(loginRequest.getResult().getUser_age_range());
                        PropertyManager.getInstance().set_user_access_token(loginRequest.getResult().getUser_access_token());
                        PropertyManager.getInstance().set_user_fcm_token(loginRequest.getResult().getUser_fcm_token());
                        PropertyManager.getInstance().set_user_target_login(loginRequest.getResult().getUser_target_login());
                        PropertyManager.getInstance().set_user_join_time(loginRequest.getResult().getUser_join_time());

                        status_call_server = "Ready";
                        get_user_id = PropertyManager.getInstance().get_user_id();
                        Check_MedicalServer();
                    }
                });
            } else if (is_success.equals(getString(R.string.garbelia_false))) {
                status_call_server = "Ready";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "json control : error user info");
                        String toastMessage;

                        if (language.equals("ko")) {
                            toastMessage = "(GARBELIA) 다른 계정으로 로그인 해주세요.";
                        } else {
                            toastMessage = "(GARBELIA) Please login with a different account.";
                        }

                        Toast.makeText(LoginActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * OkHttp callback for the POST to api/medical/get_information, which is sent only after a
     * successful login reply. Like the login callback it runs on a worker thread.
     */
    private Callback requestMedicalGetInfoCallback = new Callback() {
        @Override
        public void onFailure(Call call, final IOException e) {
            Log.d(TAG, "ERROR Message : " + e.getMessage());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginActivity.this, getString(R.string.dialog_network_error), Toast.LENGTH_SHORT).show();

                    // 다이얼로그를 생성한다
                    alertDialog = new AlertDialog.Builder(LoginActivity.this);

                    // 다이얼로그 메시지 설정
                    alertDialog.setTitle(getString(R.string.dialog_splash_title))
                               .setMessage(getString(R.string.dialog_network_error))
                               .setCancelable(false) // 다이얼로그 이외의 부분을 선택시 다이얼로그가 사라지는 spec('false'면 사라지지 않고 'true'면 사라진다).
                               .setPositiveButton(getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener(){ // '예' 버튼 이벤트 처리
                                   public void onClick(DialogInterface dialog, int whichButton){
                                       status_call_server = "Ready";

                                       redirectToLoginActivity();
                                   }
                               });

                    // 다이얼로그를 생성한다
                    alert = alertDialog.create();

                    // 다이얼로그 Show
                    alert.show();
                }
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            // Unlike the login reply, this whole body is logged, since it holds no token.
            final String jsonData = response.body().string();  // response 객체의 data를 str에 저장합니다.

            Log.d(TAG, "json data : " + jsonData);

            if (jsonData.contains(getString(R.string.garbelia_page_not_found))) {
                Log.d(TAG, "json data : " + "GCP page_not_found...");
                String toastMessage;

                if (language.equals("ko")) {
                    toastMessage = "GARBELIA 서비스 중지중입니다.(GCP)";
                } else {
                    toastMessage = "GARBELIA service is down.(GCP)";
                }

                showToastOnUiThread(toastMessage);

                status_call_server = "Ready";
                return;
            } else if (jsonData.contains(getString(R.string.garbelia_server_error))) {
                Log.d(TAG, "json data : " + "GCP server_error...");
                String toastMessage;

                if (language.equals("ko")) {
                    toastMessage = "GARBELIA 서비스 시동중입니다.(GCP)";
                } else {
                    toastMessage = "GARBELIA service is running.(GCP)";
                }

                showToastOnUiThread(toastMessage);

                status_call_server = "Ready";
                return;
            } else if (jsonData.contains(getString(R.string.garbelia_false)) && jsonData.contains(getString(R.string.garbelia_do_not_receive))) {
                Log.d(TAG, "json data : " + "do not receive parameter");
                String toastMessage;

                if (language.equals("ko")) {
                    toastMessage = "GARBELIA 서비스를 위한 파라미터를 받지 못했습니다.(Medical)";
                } else {
                    toastMessage = "Parameters for GARBELIA service not received.(Medical)";
                }

                showToastOnUiThread(toastMessage);

                redirectToLoginActivity();

                return;
            } else if (jsonData.contains(getString(R.string.garbelia_error))) {
                Log.d(TAG, "json data : " + "Error");
                String toastMessage;

                if (language.equals("ko")) {
                    toastMessage = "GARBELIA 서비스 준비중 문제가 있음을 감지했습니다.(Medical)";
                } else {
                    toastMessage = "There was a problem preparing GARBELIA service.(Medical)";
                }

                showToastOnUiThread(toastMessage);

                redirectToLoginActivity();

                return;
            }

            // A body that passes the marker tests is parsed as a MedicalRequest. Its five result
            // fields are stored in MedicalManager and then read back into the m_ fields.
            Gson gson = new Gson();
            MedicalRequest medicalRequest;
            try {
                medicalRequest = gson.fromJson(jsonData, MedicalRequest.class);
            } catch (JsonSyntaxException e) {
                // A body that is no JSON (an error page without the markers) is taken as a failed call.
                onFailure(call, new IOException(e));
                return;
            }
            // MedicalManager is blanked first, then each of its five fields is set from the reply.
            initMedicalManager();

            MedicalManager.getInstance().set_medical_id(medicalRequest.getResult().getMedical_id());
            MedicalManager.getInstance().set_medical_gender(medicalRequest.getResult().getMedical_gender());
            MedicalManager.getInstance().set_medical_birth(medicalRequest.getResult().getMedical_birth());
            MedicalManager.getInstance().set_medical_height(medicalRequest.getResult().getMedical_height());
            MedicalManager.getInstance().set_medical_weight(medicalRequest.getResult().getMedical_weight());

            m_target_id = MedicalManager.getInstance().get_medical_id();
            m_gender = MedicalManager.getInstance().get_medical_gender();
            m_birth = MedicalManager.getInstance().get_medical_birth();
            m_height = MedicalManager.getInstance().get_medical_height();
            m_weight = MedicalManager.getInstance().get_medical_weight();

            // On success, Check_FirstLogin decides on the UI thread. Its result is stored as
            // first_login: true opens the information screen and false opens the main screen.
            if (medicalRequest.getIs_success().equals(getString(R.string.garbelia_true))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        status_call_server = "Ready";
                        boolean isCheck = Check_FirstLogin(m_target_id, m_gender, m_birth, m_height, m_weight);
                        PropertyManager.getInstance().set_first_login(isCheck);

                        if (isCheck) {
                            redirectToInformationActivity();
                        } else {
                            redirectToGARBELIAActivity();
                        }
                    }
                });
            } else {
                // On any other is_success value, first_login is set from the garbelia_true
                // resource. Boolean.valueOf(String) gives true only when that text equals "true",
                // ignoring case. The information screen opens when the returned id matches the
                // logged-in user; otherwise the login screen reloads.
                status_call_server = "Ready";
                PropertyManager.getInstance().set_first_login(Boolean.valueOf(getString(R.string.garbelia_true)));

                if (m_target_id.equals(get_user_id)) {
                    redirectToInformationActivity();
                } else {
                    redirectToLoginActivity();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up both SDKs, the two buttons, the permission prompts and the version label. Locale
        // and language are read last, and the click handlers rely on them.
        super.onCreate(savedInstanceState);

        // Facebook SDK 초기화
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The Facebook SDK is initialised before LoginManager and CallbackManager are created
        // further down, since both belong to that SDK.
        AppEventsLogger.activateApp(this);

        // Layout Setting
        setContentView(R.layout.layout_login);

        // SessionCallback 초기화
        sessionCallback = new SessionCallback();
        // Kakao reports session results to registered ISessionCallback objects, so this
        // registration is what makes onSessionOpened run after a Kakao login.
        Session.getCurrentSession().addCallback(sessionCallback);

        kakaoButton = findViewById(R.id.kakaoButton);
        // When a Kakao token already exists, the click logs out and reloads the screen instead of
        // logging in. A second press then starts a fresh login through getInstanceIdToken.
        kakaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin_Kakao()) {
                    String toastMessage;

                    if (language.equals("ko")) {
                        toastMessage = "(카카오톡) 다시 로그인 해주세요.";
                    } else {
                        toastMessage = "(KakaoTalk) Please login again.";
                    }

                    Toast.makeText(LoginActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                    // The redirect waits for the logout to complete, so the reloaded screen no
                    // longer finds an old token in isLogin_Kakao.
                    UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                        @Override
                        public void onCompleteLogout() {
                            redirectToLoginActivity();
                        }
                    });
                } else {
                    getInstanceIdToken(getString(R.string.title_kakao));
                }
            }
        });

        // Facebook 로그인 매니저
        facebookButton = findViewById(R.id.facebookButton);
        // One CallbackManager per activity. onActivityResult forwards results to it so the
        // callback registered in loginFacebook receives the login outcome.
        callbackManager = CallbackManager.Factory.create();
        mLoginManager = LoginManager.getInstance();

        // Same pattern as the Kakao button. Facebook's logOut returns at once, so the redirect
        // follows directly rather than in a callback.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin_Facebook()) {
                    String toastMessage;

                    if (language.equals("ko")) {
                        toastMessage = "(페이스북) 다시 로그인 해주세요.";
                    } else {
                        toastMessage = "(Facebook) Please login again.";
                    }

                    Toast.makeText(LoginActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                    try {
                        mLoginManager.logOut();
                    } catch (NullPointerException e) {
                         e.printStackTrace();
                    }
                    redirectToLoginActivity();
                } else {
                    getInstanceIdToken(getString(R.string.title_facebook));
                }
            }
        });

        // Both digests describe the app's signing certificate and are only logged.
        hash_key = getKeyHash(getApplicationContext());
        Log.i(TAG, "GARBELIA Hash Key : " + hash_key);
        sha1_fingerprint = getCertificateSHA1Fingerprint(getApplicationContext());
        Log.i(TAG, "GARBELIA SHA1 Hash : " + sha1_fingerprint);

        byte[] sha1 = {
            (byte)0x6F, (byte)0x19, (byte)0x94, (byte)0x9C, (byte)0x22, (byte)0x11, (byte)0xC5, (byte)0x98, (byte)0x27, (byte)0x78,
            (byte)0x8F, (byte)0xC1, (byte)0x40, (byte)0x9C, (byte)0xF7, (byte)0xB2, (byte)0x48, (byte)0x2A, (byte)0x05, (byte)0x97
        };

        // Only logs the Base64 form of the fixed byte table above.
        Log.i(TAG, "GARBELIA Google SHA-1 Hash Key : " + Base64.encodeToString(sha1, Base64.NO_WRAP));

        // Asks for permissions and battery exemption before the buttons can be used.
        Get_Permission();

        tvVersion = (TextView) findViewById(R.id.tvVersion);
        // The label reads "v " followed by getAppVersionName(), or just "v " when the package info
        // cannot be read.
        String version = "v " + getAppVersionName();
        tvVersion.setText(version);

        // An empty stored profile target falls back to target_server. With that value Kakao logins
        // go through requestMe and Facebook logins go straight to Auth_LoginServer.
        if (profile_target.equals("")) {
            profile_target = getString(R.string.target_server);
        }

        // The primary locale of the current configuration decides the language of every toast in
        // this class.
        locale = getResources().getConfiguration().locale;
        language = locale.getLanguage();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The callback is removed before super.onDestroy so the Kakao session stops calling into
        // this activity once it is gone.
        Session.getCurrentSession().removeCallback(sessionCallback);
        super.onDestroy();
    }

    // 서버 응답 콜백은 백그라운드 스레드에서 오므로 토스트는 UI 스레드에서 띄운다.
    private void showToastOnUiThread(final String toastMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Entry point for both buttons; target is the provider title string. Nothing happens when Play
     * services are missing. A non-empty token stored in PropertyManager is reused and the login
     * starts at once. Otherwise Firebase is asked for one, and the login starts only in its
     * success listener. A failed fetch has no listener, so the press then does nothing.
     */
    public void getInstanceIdToken(final String target) {
        if (checkPlayServices()) {
            String savedToken = PropertyManager.getInstance().get_user_fcm_token();

            if (savedToken.isEmpty()) {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                fcm_Token = instanceIdResult.getToken();
                                PropertyManager.getInstance().set_user_fcm_token(fcm_Token);
                                // Only whether a token came back is logged, not the token itself.
                                Log.d(TAG, "json fcm token received : " + (fcm_Token != null));

                                if (fcm_Token != null) {
                                    if (target.equals(getString(R.string.title_kakao))) {
                                        loginSNS(getString(R.string.title_kakao));
                                    } else if (target.equals(getString(R.string.title_facebook))) {
                                        loginSNS(getString(R.string.title_facebook));
                                    }
                                }
                            }
                        });
            } else {
                fcm_Token = savedToken;

                if (target.equals(getString(R.string.title_kakao))) {
                    loginSNS(getString(R.string.title_kakao));
                } else if (target.equals(getString(R.string.title_facebook))) {
                    loginSNS(getString(R.string.title_facebook));
                }
            }
        }
    }

    /**
     * Dispatches on the provider title; any other target starts no login.
     */
    private void loginSNS(String target) {
        if (target.equals(getString(R.string.title_kakao))) {
            loginKakao();
        } else if (target.equals(getString(R.string.title_facebook))) {
            loginFacebook();
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A recoverable error shows Google's
     * resolution dialog; an unrecoverable one finishes the activity. Both return false, so the
     * current press starts no login.
     */
    private boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.getErrorDialog(status, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Shows a toast, then opens the Kakao session with AuthType.KAKAO_LOGIN_ALL. The SDK returns
     * through onActivityResult to Session.handleActivityResult, and from there to SessionCallback.
     */
    private void loginKakao() {
        String toastMessage;

        if (language.equals("ko")) {
            toastMessage = "카카오톡 서버에 인증을 요청했습니다.";
        } else {
            toastMessage = "You have requested authentication from the KakaoTalk server.";
        }

        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();

        Session session = Session.getCurrentSession();
        session.addCallback(sessionCallback);
        session.open(AuthType.KAKAO_LOGIN_ALL, LoginActivity.this);
    }

    /**
     * Registers a new result callback on the shared callbackManager on every call, then asks for
     * the "email" read permission. The result comes back through onActivityResult to
     * callbackManager.
     */
    private void loginFacebook() {
        String toastMessage;

        if (language.equals("ko")) {
            toastMessage = "페이스북 서버에 인증을 요청했습니다.";
        } else {
            toastMessage = "You have requested authentication to your Facebook server.";
        }

        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();

        mLoginManager.setDefaultAudience(DefaultAudience.FRIENDS);
        mLoginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        mLoginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is read from AccessToken.getCurrentAccessToken(), which the SDK has
                // set by the time onSuccess runs, and not from loginResult.
                AccessToken currentToken = AccessToken.getCurrentAccessToken();

                access_Token = currentToken.getToken();
                PropertyManager.getInstance().set_user_access_token(access_Token);
                Log.d(TAG, "json control(Facebook new token) received : " + (access_Token != null));

                // With the client profile target, only the Graph profile request is made, and its
                // callback is empty; Auth_LoginServer is not called in that branch.
                if (profile_target.equals(getString(R.string.target_client))) {
                    getFacebookProfile(currentToken);
                } else {
                    Auth_LoginServer(getString(R.string.title_facebook));
                }
            }

            // Cancel and error need no clean-up here, because no server request has been sent and
            // the gate is unchanged.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        mLoginManager.logInWithReadPermissions(LoginActivity.this, Arrays.asList("email"));
    }

    /**
     * Any non-null Kakao access token in the session's token info counts as an existing login,
     * whether or not it is still valid.
     */
    private boolean isLogin_Kakao() {
        String oldToken = Session.getCurrentSession().getTokenInfo().getAccessToken();

        Log.d(TAG, "json control(Kakao old token) exists : " + (oldToken != null));

        return oldToken != null;
    }

    /**
     * Any non-null current Facebook token counts as an existing login. The log line prints the
     * token object itself.
     */
    private boolean isLogin_Facebook() {
        AccessToken oldToken = AccessToken.getCurrentAccessToken();

        Log.d(TAG, "json control(Facebook old token) : " + oldToken);

        return oldToken != null;
    }

    // 서버 요청
    public void Auth_LoginServer(String target) {
        Log.d(TAG, "Auth_LoginServer : " + target);

        // A second press while a request is pending is ignored until a response path sets "Ready"
        // again.
        if (status_call_server.equals("Called")) {
            return;
        }

        // Recorded before sending so the failure dialog can tell which provider was used.
        currentLogin = target;

        networkManager = NetworkManager.getInstance();

        OkHttpClient client = networkManager.getClient();
        HttpUrl.Builder HttpBuilder = new HttpUrl.Builder();

        HttpBuilder.scheme(getResources().getString(R.string.garbelia_http));
        HttpBuilder.host(getResources().getString(R.string.garbelia_domain));
        HttpBuilder.port(80);
        HttpBuilder.addPathSegment("api");
        HttpBuilder.addPathSegment("auth");
        HttpBuilder.addPathSegment("login");

        // With no token held yet, a fetch is started, which reruns loginSNS for this target once a
        // token arrives. This call still goes on with the FCM token already in PropertyManager.
        if (fcm_Token == null) {
            getInstanceIdToken(target);
        }

        FormBody.Builder formbody_Builder = null;

        // TextUtils.isEmpty treats null and "" alike, so each local is "" whenever the stored
        // value is null, and FormBody.Builder.add never receives a null value.
        String emptyCheck = PropertyManager.getInstance().get_user_id();
        String user_id = TextUtils.isEmpty(emptyCheck) ? "" : emptyCheck;

        emptyCheck = PropertyManager.getInstance().get_user_name();
        String user_name = TextUtils.isEmpty(emptyCheck) ? "" : emptyCheck;

        emptyCheck = PropertyManager.getInstance().get_user_email();
        String user_email = TextUtils.isEmpty(emptyCheck) ? "" : emptyCheck;

        emptyCheck = PropertyManager.getInstance().get_user_profile_image_url();
        String user_profile_image_url = TextUtils.isEmpty(emptyCheck) ? "" : emptyCheck;

        emptyCheck = PropertyManager.getInstance().get_user_thumbnail_image_url();
        String user_thumbnail_image_url = TextUtils.isEmpty(emptyCheck) ? "" : emptyCheck;

        emptyCheck = PropertyManager.getInstance().get_user_gender();
        String user_gender = TextUtils.isEmpty(emptyCheck) ? "" : emptyCheck;

        emptyCheck = PropertyManager.getInstance().get_user_birthday();
        String user_birthday = TextUtils.isEmpty(emptyCheck) ? "" : emptyCheck;

        emptyCheck = PropertyManager.getInstance().get_user_phone_number();
        String user_phone_number = TextUtils.isEmpty(emptyCheck) ? "" : emptyCheck;

        emptyCheck = PropertyManager.getInstance().get_user_age_range();
        String user_age_range = TextUtils.isEmpty(emptyCheck) ? "" : emptyCheck;

        emptyCheck = PropertyManager.getInstance().get_user_access_token();
        String user_access_token = TextUtils.isEmpty(emptyCheck) ? "" : emptyCheck;

        emptyCheck = PropertyManager.getInstance().get_user_fcm_token();
        String user_fcm_token = TextUtils.isEmpty(emptyCheck) ? "" : emptyCheck;

        if (target.equals(getString(R.string.title_kakao))) {
            // Example: user_id "123", a stored access token and an empty FCM token gives the error
            // toast and returns before the gate is set. The user can press again without waiting
            // for a reply.
            if (user_id.equals("") || user_access_token.equals("") || user_fcm_token.equals("")) {
                String toastMessage;

                if (language.equals("ko")) {
                    toastMessage = "GARBELIA 서비스 접속 정보 오류입니다.\n잠시후 다시 접속해 주세요.(Login)";
                } else {
                    toastMessage = "GARBELIA service access information error.\nPlease try again later.(Login)";
                }

                Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();

                return;
            }

            formbody_Builder =
                    new FormBody.Builder()
                                .add("user_id", user_id)
                                .add("user_name", user_name)
                                .add("user_email", user_email)
                                .add("user_profile_image_url", user_profile_image_url)
                                .add("user_thumbnail_image_url", user_thumbnail_image_url)
                                .add("user_gender", user_gender)
                                .add("user_birthday", user_birthday)
                                .add("user_phone_number", user_phone_number)
                                .add("user_age_range", user_age_range)
                                .add("access_Token", user_access_token)
                                .add("fcm_Token", user_fcm_token)
                                .add("target_login", target);
        } else if (target.equals(getString(R.string.title_facebook))) {
            // Facebook sends no user_id; the server is expected to identify the user from the
            // access token, so only the two tokens are checked.
            if (user_access_token.equals("") || user_fcm_token.equals("")) {
                String toastMessage;

                if (language.equals("ko")) {
                    toastMessage = "GARBELIA 서비스 접속 정보 오류입니다.\n잠시후 다시 접속해 주세요.(Login)";
                } else {
                    toastMessage = "GARBELIA service access information error.\nPlease try again later.(Login)";
                }

                Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();

                return;
            }

            formbody_Builder =
                    new FormBody.Builder()
                                .add("access_Token", user_access_token)
                                .add("fcm_Token", user_fcm_token)
                                .add("target_login", target);
        }

        // The builder stays null only when target names neither provider, and then no request is
        // sent.
        if (formbody_Builder != null) {
            FormBody formBody = formbody_Builder.build();

            String toastMessage;

            if (language.equals("ko")) {
                toastMessage = "GARBELIA 서비스 준비중입니다.\n잠시만 기다려 주세요.(Login)";
            } else {
                toastMessage = "Preparing GARBELIA services.\nPlease wait for just a moment.(Login)";
            }

            Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();

            // The request is tagged with this activity; nothing in this class reads the tag.
            final Request request = new Request.Builder()
                    .url(HttpBuilder.build())
                    .post(formBody)
                    .tag(this)
                    .build();

            // enqueue returns at once and OkHttp later calls requestLoginCallback on its own
            // thread.
            client.newCall(request).enqueue(requestLoginCallback);
        }

        // Set after enqueue returns; the callback's response paths set it back to "Ready".
        status_call_server = "Called";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
            Log.d(TAG, "requestCode " + requestCode);
            Log.d(TAG, "resultCode " + resultCode);
            Log.d(TAG, "data " + data);
        }
    }

    // 사용자의 상태를 알아보기 위해 me API 호출을 한다.
    protected void requestMe() {
        // Fetches the Kakao profile. A user who has not signed up stops here with nothing shown. A
        // missing email leads to handleScopeError, which asks for the account_email scope and
        // calls requestMe again. Otherwise the profile is stored and Auth_LoginServer is called
        // for Kakao.
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.e(TAG, "requestMe, onSessionClosed : " + errorResult.getErrorMessage());
            }

            @Override
            public void onSuccess(MeV2Response result) {
                // hasSignedUp returns an OptionalBoolean. Only FALSE stops here; TRUE and NONE
                // both go on to read the profile.
                if (result.hasSignedUp() == OptionalBoolean.FALSE) {
                    return;
                } else {
                    // 사용자 정보를 PropertyManager에 저장한다.
                    Log.d(TAG, "id : " + result.getId());
                    Log.d(TAG, "nickname : " + result.getNickname());
                    Log.d(TAG, "email : " + result.getKakaoAccount().getEmail());
                    Log.d(TAG, "profile_image_url : " + result.getProfileImagePath());
                    Log.d(TAG, "thumbnail_image_url : " + result.getThumbnailImagePath());
                    Log.d(TAG, "gender : " + result.getKakaoAccount().getGender());
                    Log.d(TAG, "birthday : " + result.getKakaoAccount().getBirthday());
                    Log.d(TAG, "phone_number : " + result.getKakaoAccount().getPhoneNumber());
                    Log.d(TAG, "age_range : " + result.getKakaoAccount().getAgeRange());
                    Log.d(TAG, "access_token exists : " + (access_Token != null));

                    if (result.getKakaoAccount().getEmail() == null) {
                        handleScopeError(result.getKakaoAccount());
                    } else {
                        // initPropertyManager also clears the stored access token, which is why
                        // access_Token is written back further down before Auth_LoginServer reads
                        // it.
                        initPropertyManager();
                        PropertyManager.getInstance().set_user_id(String.valueOf(result.getId()));
                        PropertyManager.getInstance().set_user_name(result.getNickname());
                        PropertyManager.getInstance().set_user_email(result.getKakaoAccount().getEmail());
                        PropertyManager.getInstance().set_user_profile_image_url(result.getProfileImagePath());
                        PropertyManager.getInstance().set_user_thumbnail_image_url(result.getThumbnailImagePath());

                        // Gender and age range are enums that can be null, so they are only stored
                        // when present. Birthday and phone number are stored as returned, and
                        // Auth_LoginServer turns a null into "".
                        if (result.getKakaoAccount().getGender() != null)
                            PropertyManager.getInstance().set_user_gender(result.getKakaoAccount().getGender().getValue());

                        PropertyManager.getInstance().set_user_birthday(result.getKakaoAccount().getBirthday());
                        PropertyManager.getInstance().set_user_phone_number(result.getKakaoAccount().getPhoneNumber());

                        if (result.getKakaoAccount().getAgeRange() != null)
                            PropertyManager.getInstance().set_user_age_range(result.getKakaoAccount().getAgeRange().getValue());

                        PropertyManager.getInstance().set_user_access_token(access_Token);
                        PropertyManager.getInstance().set_user_target_login(getString(R.string.title_kakao));

                        Auth_LoginServer(getString(R.string.title_kakao));
                    }
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.e(TAG, "requestMe, onFailure : " + errorResult.getErrorMessage());
                // 로그인 실패 시
                if (errorResult.getErrorCode() == -777) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_message_for_service_unavailable), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    public void Check_MedicalServer() {
        // Sends the stored user id as target_id to api/medical/get_information, on the same
        // scheme, host and port 80 as the login request. Its reply goes to
        // requestMedicalGetInfoCallback. It is reached from the login reply after the gate has
        // been reopened.
        Log.d(TAG, "Check_MedicalServer : " + get_user_id);

        if (status_call_server.equals("Called")) {
            return;
        }

        // Without a user id there is nothing to ask for, so the login screen is reloaded instead.
        if (get_user_id.equals("")) {
            redirectToLoginActivity();

            return;
        }

        networkManager = NetworkManager.getInstance();

        OkHttpClient client = networkManager.getClient();
        HttpUrl.Builder HttpBuilder = new HttpUrl.Builder();

        HttpBuilder.scheme(getResources().getString(R.string.garbelia_http));
        HttpBuilder.host(getResources().getString(R.string.garbelia_domain));
        HttpBuilder.port(80);
        HttpBuilder.addPathSegment("api");
        HttpBuilder.addPathSegment("medical");
        HttpBuilder.addPathSegment("get_information");

        FormBody formBody =
                new FormBody.Builder()
                            .add("target_id", get_user_id)
                            .build();

        String toastMessage;

        if (language.equals("ko")) {
            toastMessage = "GARBELIA 서비스 준비중입니다.\n잠시만 기다려 주세요.(Medical)";
        } else {
            toastMessage = "GARBELIA service is running.\nPlease wait.(Medical)";
        }

        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();

        final Request request = new Request.Builder()
                .url(HttpBuilder.build())
                .post(formBody)
                .tag(this)
                .build();

        client.newCall(request).enqueue(requestMedicalGetInfoCallback);

        // Closed again until requestMedicalGetInfoCallback reopens it.
        status_call_server = "Called";
    }

    // 입력값 중 하나라도 유효 범위에 들면 첫 로그인이 아닌 것으로 본다.
    public boolean Check_FirstLogin(String target_id, String gender, String birth, String height, String weight) {
        // Returns false only when all five values are non-empty, target_id equals get_user_id, and
        // at least one test passes, checked in order: gender is "M" or "F", age is within the
        // birth range, height or weight is within its Constants range. Example: gender "M" returns
        // false without parsing anything else. A different target_id returns true. Integer.valueOf
        // throws NumberFormatException for non-numeric birth, height or weight, but only when
        // those tests are reached.
        boolean isCheck = false;

        if (!target_id.equals("") && !gender.equals("") && !birth.equals("") && !height.equals("") && !weight.equals("")
                && target_id.equals(get_user_id)) {
            // gender check
            if (gender.equals("M") || gender.equals("F")) {
                return isCheck;
            }

            // age check (현재 년 받아옴)
            int age = new GregorianCalendar(Locale.KOREA).get(Calendar.YEAR) - Integer.valueOf(birth);

            if (age >= Constants.birth_min_diff && age <= Constants.birth_max_diff) {
                return isCheck;
            }

            // height check
            int heightValue = Integer.valueOf(height);
            if (heightValue >= Constants.height_min_value && heightValue <= Constants.height_max_value) {
                return isCheck;
            }

            // weight check
            int weightValue = Integer.valueOf(weight);
            if (weightValue >= Constants.weight_min_value && weightValue <= Constants.weight_max_value) {
                return isCheck;
            }
        }

        return true;
    }

    /**
     * Asks Kakao for the missing account_email scope. On success requestMe runs again with the
     * widened scope; on failure the login screen reloads. When needsScopeAccountEmail is false,
     * the list stays empty and updateScopes is still called.
     */
    private void handleScopeError(UserAccount userAccount) {
        List<String> scopes = new ArrayList<String>();

        if (userAccount.needsScopeAccountEmail()) {
            scopes.add("account_email");
        }

        Session.getCurrentSession().updateScopes(this, scopes, new AccessTokenCallback() {
            @Override
            public void onAccessTokenReceived(com.kakao.auth.authorization.accesstoken.AccessToken accessToken) {
                requestMe();
            }
            @Override
            public void onAccessTokenFailure(ErrorResult errorResult) {
                redirectToLoginActivity();
            }
        });
    }

    /**
     * Starts an asynchronous Graph "me" request for the listed fields. Its completion callback is
     * empty, so the returned profile is not stored or used.
     */
    public static void getFacebookProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,birthday,age_range");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Blanks the stored user profile, including the access token but not the FCM token.
     * first_login and garbelia_start are set from the garbelia_true resource, true only if that
     * text equals "true", ignoring case. Callers that need the access token must store it again
     * after this call.
     */
    public void initPropertyManager() {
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
        PropertyManager.getInstance().set_user_target_login("");
        PropertyManager.getInstance().set_user_join_time("");
        PropertyManager.getInstance().set_first_login(Boolean.valueOf(getString(R.string.garbelia_true)));
        PropertyManager.getInstance().set_garbelia_start(Boolean.valueOf(getString(R.string.garbelia_true)));
    }

    /**
     * Blanks the five stored medical fields.
     */
    public void initMedicalManager() {
        MedicalManager.getInstance().set_medical_id("");
        MedicalManager.getInstance().set_medical_gender("");
        MedicalManager.getInstance().set_medical_birth("");
        MedicalManager.getInstance().set_medical_height("");
        MedicalManager.getInstance().set_medical_weight("");
    }

    /**
     * Returns the Base64 SHA-1 digest of the first signature whose digest can be made; in JCA
     * "SHA" names SHA-1. Null comes back when the package info is missing, the signature array is
     * empty, or every digest attempt fails.
     */
    private static String getKeyHash(final Context context) {
        PackageInfo packageInfo = Utility.getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (packageInfo == null)
            return null;

        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                Log.w(TAG, "Unable to get MessageDigest. signature = " + signature, e);
            }
        }

        return null;
    }

    /**
     * Parses the first signing certificate as X.509, takes a SHA-1 digest of its encoding and
     * formats it with byte2HexFormatted. Each step's exception is printed rather than thrown. The
     * result stays "" when the digest step fails.
     */
    private static String getCertificateSHA1Fingerprint(final Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String result = "";

        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Signature[] signatures = packageInfo.signatures;
        byte[] cert = signatures[0].toByteArray();

        ByteArrayInputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;

        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(c.getEncoded());

            result = byte2HexFormatted(publicKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Formats bytes as upper-case hex pairs joined by colons, for example 0x0A and 0xFF giving
     * "0A:FF". An empty array gives "".
     */
    public static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            // Integer.toHexString sign-extends a negative byte: 0x9C becomes "ffffff9c", so the
            // last two characters "9c" are kept below. 0x05 becomes "5" and is padded to "05".
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
            // A colon follows every pair except the last, so n bytes give 3n−1 characters; the
            // initial capacity of 2n only sizes the builder and grows as needed.
            if (i < (arr.length - 1)) str.append(':');
        }
        return str.toString();
    }

    /**
     * Receives Kakao session results for this activity. A successful open stores the new token
     * and, for the server profile target, continues with requestMe.
     */
    private class SessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            // 이미 닫힌 화면이 등록한 콜백은 세션 이벤트를 처리하지 않는다.
            if (isFinishing()) {
                return;
            }

            // 세션 오픈 시 access_token 받아오기
            access_Token = Session.getCurrentSession().getTokenInfo().getAccessToken();
            PropertyManager.getInstance().set_user_access_token(access_Token);
            Log.d(TAG, "json control(Kakao new token) received : " + (access_Token != null));

            // 로그인 성공 후 사용자 정보 요청
            if (access_Token != null) {
                // With any other profile target the token is only stored and the login goes no
                // further here.
                if (profile_target.equals(getString(R.string.target_server))) {
                    requestMe();
                }
            }
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // Only logged; the gate is not involved, because no server request has been sent yet.
            Log.e(TAG, "SessionCallback, onSessionOpenFailed : " + exception.getMessage());
        }
    }

    /**
     * If any of the thirteen listed permissions is not granted, all thirteen are requested
     * together with request code 1, which onRequestPermissionsResult checks. Install-time
     * permissions such as INTERNET are already granted, so only the runtime ones lead to a prompt.
     * checkSelfPermission needs API 23, which Get_Permission ensures before calling this.
     */
    public void checkVerify() {
        if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {

            // 권한 거부 이력 확인 (결과는 사용하지 않음)
            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECEIVE_BOOT_COMPLETED,
                    Manifest.permission.VIBRATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.WAKE_LOCK
            }, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 1 from checkVerify. The first denied entry shows a single
        // dialog that cannot be cancelled, offering to close the app or open its settings, and
        // then returns, so further denials add no more dialogs. An empty result array, as when the
        // request is interrupted, does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // 거부된 권한이 있으면 종료 또는 권한 설정을 안내한다.
                        new AlertDialog.Builder(this)
                                .setTitle("알림")
                                .setMessage("권한을 허용해주셔야 GARBELIA 앱을 이용하실 수 있습니다.")
                                .setPositiveButton("종료", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .setNegativeButton("권한 설정", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Opens the system details screen for this package, where
                                        // the user can grant the permissions by hand; the activity
                                        // itself stays open.
                                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(i);
                                    }
                                }) .setCancelable(false)
                                .show();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Below API 23 there is no battery optimisation to be exempt from, so true is returned and no
     * exemption request follows.
     */
    static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return pm.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        // isIgnoringBatteryOptimizations() is not available
        return true;
    }

    /**
     * Runs during onCreate. On API 23 and above it checks runtime permissions. Then, if the app is
     * not exempt from battery optimisation, it starts the system request for that exemption. Both
     * prompts can appear on the same launch.
     */
    public void Get_Permission() {
        // 마시멜로 이상 버전이라면 위험 권한 확인
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkVerify();
        }

        if(!isIgnoringBatteryOptimizations(LoginActivity.this)) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * Returns the versionName from this package's info, or "" when the package cannot be found.
     */
    public String getAppVersionName() {
        PackageInfo mPackCurrent = null;

        try {
            mPackCurrent = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            return "";
        }
        return mPackCurrent.versionName;
    }
}
