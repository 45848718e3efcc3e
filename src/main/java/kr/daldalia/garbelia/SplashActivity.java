/*
 * Runs the launch screen's sign-in chain: onCreate asks Firebase for an FCM token, and through
 * Auto_Login it schedules is_login_check 1.5 seconds later on the main looper. With a stored user
 * id, get_token fills access_Token and fcm_Token, and then get_profile posts them to the profile
 * endpoint. Its callback screens the raw body for error markers, parses it with Gson, saves the
 * profile into PropertyManager and calls Check_MedicalServer. That request's callback fills
 * MedicalManager, runs CalculateMedicalInformation and redirects according to Check_FirstLogin.
 * The status_call_server string allows one outstanding request at a time, and the m_ and double
 * fields carry values between the calculation steps.
 */
package kr.daldalia.garbelia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kakao.auth.Session;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import kr.daldalia.garbelia.common.constant.Constants;
import kr.daldalia.garbelia.common.data.jsondata.medical.MedicalRequest;
import kr.daldalia.garbelia.common.data.jsondata.profile.ProfileRequest;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.common.manager.datamanager.PedometerManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.common.manager.networkmanager.NetworkManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SplashActivity extends BaseActivity {

    // Empty, not null, until a token is had: the profile form takes no null value.
    String fcm_Token = "", access_Token = "";
    /**
     * Set to "Called" right after each enqueue and back to "Ready" only in some callback branches.
     * Both request methods return early while it reads "Called", so the profile success path must
     * reset it before calling Check_MedicalServer, and any branch that leaves it at "Called"
     * blocks further requests from this activity.
     */
    String status_call_server = "Ready"; // 서버 중복 접근 불가...
    /**
     * get_user_id is the stored id read in is_login_check; the profile response must echo it, and
     * the medical request sends it as target_id. get_target_login chooses the token source in
     * get_token and is also sent in the profile form.
     */
    String get_user_id, get_target_login;
    AlertDialog alert;
    AlertDialog.Builder alertDialog;

    static final String TAG = "SplashActivity";
    /**
     * Bound to the main looper in onCreate before Auto_Login posts through it; posting earlier
     * would reach a null handler.
     */
    Handler mHandler;

    /**
     * Filled in order by CalculateMedicalInformation, with later steps reading earlier results
     * from these fields: adjustment_weight and obesity need standard_weight, basic_calorie needs
     * adjustment_weight, and day_calorie needs basic_calorie. They hold the unrounded, unclamped
     * values.
     */
    private double standard_weight;
    private double obesity;
    private double body_mass_index;
    private double basic_calorie;
    private double day_calorie;
    private double calorie_per_mile;
    private double adjustment_weight;

    /**
     * Copies of MedicalManager's values, taken in the medical callback. The check_ methods
     * overwrite an empty height, weight or birth with "0" in place, so Check_FirstLogin later sees
     * "0" rather than "".
     */
    String m_target_id = "";
    String m_gender = "";
    String m_birth = "";
    String m_height = "";
    String m_weight = "";

    NetworkManager networkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_splash);

        // FCM Instance ID / Token 입수...
        FirebaseInstanceId.getInstance().getInstanceId() .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task)
            {
                // On failure only a warning is logged, and fcm_Token keeps whatever it held,
                // either "" or a value get_token has set.
                if(task.isSuccessful() == false)
                {
                    // 입수 실패...
                    Log.w("Firebase", "getInstanceId failed", task.getException() );
                    return;
                }

                String token = task.getResult().getToken();

                // The stored token is written only when none is kept, yet the field below takes
                // the fresh token either way, so the field and the stored value can differ.
                if(PropertyManager.getInstance().get_user_fcm_token().equals(""))
                {
                    // 저장된 토큰이 없는 경우에만 저장...
                    PropertyManager.getInstance().set_user_fcm_token( token );
                }

                fcm_Token = token;

                Log.d("Firebase", fcm_Token);
            }
        });

        // Must be assigned before Auto_Login runs below, because Auto_Login posts through this
        // handler.
        mHandler = new Handler(Looper.getMainLooper());

        // Boolean.valueOf yields true only when the resource text is "true", ignoring case, and
        // false for anything else.
        PropertyManager.getInstance().set_garbelia_start( Boolean.valueOf(getString(R.string.garbelia_true)) );

        Auto_Login();
    }

    public void Auto_Login()
    {
        // Called from onCreate on the UI thread, runOnUiThread runs this Runnable at once; the
        // 1500 ms wait comes from postDelayed, so no check happens until then.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        is_login_check();       // 로딩 화면 이후 서버에서 프로파일 정보를 불러와 검사...
                    }
                }, 1500);
            }
        });
    }

    // 기존에 로그인 된 정보가 있는지 검사....
    public void is_login_check()
    {
        // An empty stored id means there was no earlier sign-in, so the user goes to login without
        // any request.
        get_user_id = PropertyManager.getInstance().get_user_id();

        if( get_user_id.equals("") )
        {
            Log.d(TAG, "json control : not user id");
            redirectToLoginActivity();
        }
        else
        {
            Log.d(TAG, "json control, user id : " + get_user_id);

            // 접속된 계정의 API 로그인 구분에 따라 Access_Token 입수...
            get_target_login = PropertyManager.getInstance().get_user_target_login();
            // get_token runs first because get_profile copies access_Token and fcm_Token into the
            // form. When no FCM token is stored, get_token only starts an asynchronous fetch, so
            // the form is built with whatever fcm_Token holds at that moment.
            get_token(get_target_login);

            get_profile(get_user_id);
        }
    }


    // 플랫폼에 따른 Access_Token 을 입수 하는 부분....
    public void get_token(String target_login)
    {
        // With no stored FCM token, this method fetches one and leaves access_Token unchanged;
        // only when a token is stored does it pick an access token by login kind.
        String token_check = PropertyManager.getInstance().get_user_fcm_token();

        if(token_check.isEmpty())
        {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();

                    fcm_Token = newToken;
                    Log.d(TAG, "json fcm token : " + fcm_Token);
                }
            });
        }
        else
        {
            fcm_Token = token_check;
            String token = "";

            // The login kind is matched against string resources; any other kind leaves token as
            // "".
            if(target_login.equals( getString(R.string.title_kakao) ))
            {
                // 카카오 Access Token...
                token = Session.getCurrentSession().getTokenInfo().getAccessToken();
            }
            else if(target_login.equals( getString(R.string.title_facebook) ))
            {
                // Facebook Access Token...
                AccessToken facebook_Token = AccessToken.getCurrentAccessToken();

                // With no current Facebook token, token stays "" rather than null.
                if(facebook_Token != null)
                {
                    token = facebook_Token.getToken();
                }
            }

            // 다른 계정시스템은 빈 토큰으로 처리....

            if(token == null)
            {
                // 토큰이 NULL 인 경우 저장된 Access Token 사용...
                access_Token = PropertyManager.getInstance().get_user_access_token();
            }
            else
            {
                // Empty tokens arrive here too: for a Facebook login with no current token, or for
                // any other login kind, token stays "" and access_Token becomes "". Only a null
                // from the Kakao session falls back to the stored access token.
                access_Token = token;
            }

            // Logs only whether a token is present, never its value.
            Log.d(TAG, "json access token : " + ((access_Token == null || access_Token.isEmpty()) ? "empty" : "set"));
        }
    }

    // 서버로부터 프로파일을 호출하는 부분...Access Token 을 제공하여 검증을 수행...
    public void get_profile(String userId)
    {
        // Call Server 예외처리...
        if( status_call_server.equals("Called") )
        {
            // A request is already outstanding, so this call does nothing and no callback follows
            // from it.
            return;
        }

        networkManager = NetworkManager.getInstance();
        OkHttpClient client = networkManager.getClient();

        // GARBELIA GCP API...
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(getResources().getString(R.string.garbelia_http));
        builder.host(getResources().getString(R.string.garbelia_domain));
        builder.port(80);
        builder.addPathSegment("api");
        builder.addPathSegment("auth");
        builder.addPathSegment("profile");

        // GARBELIA GCP 접속 User 데이터 생성부분...
        RequestBody formBody = new FormBody.Builder()
                .add("user_id", userId)
                .add("access_Token", access_Token)
                .add("fcm_Token", fcm_Token)
                .add("target_login", get_target_login)
                .build();

        Request request = new Request.Builder()
                .url(builder.build())
                .post(formBody)
                .tag(SplashActivity.this)
                .build();

        // enqueue returns at once, and OkHttp calls the callback on a background thread, which is
        // why the callbacks wrap UI work in runOnUiThread. The status is set only after enqueue,
        // on this thread.
        client.newCall(request).enqueue(requestProfileCallback);

        // 서버 1회 실행만 허용...
        status_call_server = "Called";
    }

    // 서버로부터 프로파일을 수신하여 검증 통과시...
    // 의료 정보를 요청한다...
    private Callback requestProfileCallback = new Callback()
    {
        @Override
        public void onFailure(Call call, IOException e)
        {
            // Reached on a network failure and also from onResponse when the body fails to parse.
            // The dialog cannot be dismissed by back or an outside touch, so its confirm button is
            // the only way on, and only that button resets the status to "Ready" before login.
            Log.d(TAG, "ERROR Message : " + e.getMessage());

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // 네트워크 환경이 불안정 합니다... 어플을 다시 시작해주세요...
                    alertDialog = new AlertDialog.Builder(SplashActivity.this);
                    alertDialog
                            .setTitle( getString(R.string.dialog_splash_title) )
                            .setMessage( getString(R.string.dialog_network_error) )
                            .setCancelable(false)
                            .setPositiveButton( getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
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
        public void onResponse(Call call, Response response) throws IOException
        {

            // string() reads the whole body and closes it, so it can be called only once per
            // response.
            String json = response.body().string();

            // Logs only the body length, because the profile body includes the user's tokens.
            Log.d(TAG, "json data : " + json.length() + " chars");

            // GCP 서버 예외사항(1. 404 오류 / 2. 500 오류...)
            if(json.contains( getString(R.string.garbelia_page_not_found)))
            {
                // The markers are plain substring tests on the raw body, checked in this order,
                // and the first hit sends the user to login. These early returns leave
                // status_call_server at "Called".
                Log.d(TAG, "json data : GCP page_not_found...");
                redirectToLoginActivity();
                return;
            }
            else if(json.contains( getString(R.string.garbelia_server_error)))
            {
                Log.d(TAG, "json data : GCP server_error...");
                redirectToLoginActivity();
                return;
            }
            else
            {
                // GCP 서버는 우선 접속 되었으나 이상한 parameter를 받은 경우...
                if(json.contains( getString(R.string.garbelia_false) ))
                {
                    // The false marker alone rejects nothing; only together with the
                    // do-not-receive marker does it end here. Otherwise the body still faces the
                    // error check and Gson.
                    if(json.contains( getString(R.string.garbelia_do_not_receive) ))
                    {
                        Log.d(TAG, "json data : do not receive parameter");
                        redirectToLoginActivity();
                        return;
                    }
                }

                // 오류 메시지를 받은 경우...
                if(json.contains( getString(R.string.garbelia_error) ))
                {
                    Log.d(TAG, "json data : Error");
                    redirectToLoginActivity();
                    return;
                }
            }

            Gson gson = new Gson();
            final ProfileRequest profileRequest;
            try {
                // Gson maps the body onto ProfileRequest; a JsonSyntaxException is turned into an
                // IOException and handled as a network failure, dialog included.
                profileRequest =  gson.fromJson(json, ProfileRequest.class);
            } catch (JsonSyntaxException e) {
                // A body that is no JSON (an error page without the markers) is taken as a failed call.
                onFailure(call, new IOException(e));
                return;
            }

            // 응답 받은 데이터(userId) 검증...
            if(profileRequest.getResult().getUser_id().equals(get_user_id))
            {
                // The PropertyManager writes and the redirect run on the UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Only "1" saves the profile and only "0" sends the user to login. Any
                        // other value does neither, so the status stays "Called" and the splash
                        // screen remains.
                        if(profileRequest.getResult().getUser_auth_login().equals("1"))
                        {
                            // Every stored profile field, including both tokens and the login
                            // kind, is replaced by the server's copy.
                            PropertyManager.getInstance().set_user_id(profileRequest.getResult().getUser_id());
                            PropertyManager.getInstance().set_user_name(profileRequest.getResult().getUser_name());
                            PropertyManager.getInstance().set_user_email(profileRequest.getResult().getUser_email());
                            PropertyManager.getInstance().set_user_profile_image_url(profileRequest.getResult().getUser_profile_image_url());
                            PropertyManager.getInstance().set_user_thumbnail_image_url(profileRequest.getResult().getUser_thumbnail_image_url());
                            PropertyManager.getInstance().set_user_gender(profileRequest.getResult().getUser_gender());
                            PropertyManager.getInstance().set_user_birthday(profileRequest.getResult().getUser_birthday());
                            PropertyManager.getInstance().set_user_phone_number(profileRequest.getResult().getUser_phone_number());
                            PropertyManager.getInstance().set_user_age_range(profileRequest.getResult().getUser_age_range());
                            PropertyManager.getInstance().set_user_access_token(profileRequest.getResult().getUser_access_token());
                            PropertyManager.getInstance().set_user_fcm_token(profileRequest.getResult().getUser_fcm_token());
                            PropertyManager.getInstance().set_user_target_login(profileRequest.getResult().getUser_target_login());
                            PropertyManager.getInstance().set_user_join_time(profileRequest.getResult().getUser_join_time());

                            // 저장된 데이터를 다시 불러옴...
                            status_call_server = "Ready";
                            // The status was reset just above so that Check_MedicalServer passes
                            // its guard. The id is re-read from storage, which now holds the
                            // server's copy that matched the old one.
                            get_user_id = PropertyManager.getInstance().get_user_id();

                            // 프로파일 수신 완료시 해당 유저의 헬스 정보 수신시도...
                            Check_MedicalServer();
                        }
                        else if(profileRequest.getResult().getUser_auth_login().equals("0"))
                        {
                            // 인증되지 않은 경우... ReLogin 시킨다...
                            status_call_server = "Ready";
                            redirectToLoginActivity();
                        }
                    }
                });
            }
            else
            {
                // 응답 받은 데이터(userId) 검증 실패...
                // 로그인 액티비티로 이동...
                status_call_server = "Ready";
                // A mismatched id resets the status and goes to login.
                redirectToLoginActivity();
            }
        }
    };

    // 의료데이터 요청...
    public void Check_MedicalServer()
    {
        Log.d(TAG, "Check_MedicalServer : " + get_user_id);

        // Call Server 예외처리...
        if( status_call_server.equals("Called") )
        {
            return;
        }

        // An empty id sends the user to login without a request.
        if( get_user_id.equals("") )
        {
            redirectToLoginActivity();
            return;
        }

        networkManager = NetworkManager.getInstance();
        OkHttpClient client = networkManager.getClient();

        // GARBELIA GCP API...
        HttpUrl.Builder builder = new HttpUrl.Builder();
        // Uses the same host as the profile call; the path is /api/medical/get_information, and
        // the form carries only target_id.
        builder.scheme(getResources().getString(R.string.garbelia_http));
        builder.host(getResources().getString(R.string.garbelia_domain));
        builder.port(80);
        builder.addPathSegment("api");
        builder.addPathSegment("medical");
        builder.addPathSegment("get_information");

        RequestBody formBody = new FormBody.Builder().add("target_id", get_user_id).build();

        Request request = new Request.Builder()
                .url(builder.build())
                .post(formBody)
                .tag(SplashActivity.this)
                .build();

        // As with the profile call, the callback runs on an OkHttp thread, and the status turns to
        // "Called" after enqueue.
        client.newCall(request).enqueue(requestMedicalCallback);

        // 서버 1회 실행만 허용...
        status_call_server = "Called";
    }

    // 의료데이터 수신...
    private Callback requestMedicalCallback = new Callback()
    {
        @Override
        public void onFailure(Call call, IOException e)
        {
            // Handled the same way as a profile failure: a non-cancelable dialog whose confirm
            // button resets the status and opens login. Parse errors in onResponse also land here.
            Log.d(TAG, "ERROR Message : " + e.getMessage());

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // 네트워크 환경이 불안정 합니다... 어플을 다시 시작해주세요...
                    alertDialog = new AlertDialog.Builder(SplashActivity.this);
                    alertDialog
                            .setTitle( getString(R.string.dialog_splash_title) )
                            .setMessage( getString(R.string.dialog_network_error) )
                            .setCancelable(false)
                            .setPositiveButton( getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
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
        public void onResponse(Call call, Response response) throws IOException
        {
            String json = response.body().string();

            // Unlike the profile callback, this callback writes the whole medical body to the log.
            Log.d(TAG, "json data : " + json);

            // GCP 서버 예외사항(1. 404 오류 / 2. 500 오류...)
            if(json.contains( getString(R.string.garbelia_page_not_found)))
            {
                // Uses the same marker screen as the profile response, in the same order; early
                // returns leave the status at "Called".
                Log.d(TAG, "json data : GCP page_not_found...");
                redirectToLoginActivity();
                return;
            }
            else if(json.contains( getString(R.string.garbelia_server_error)))
            {
                Log.d(TAG, "json data : GCP server_error...");
                redirectToLoginActivity();
                return;
            }
            else
            {
                // GCP 서버는 우선 접속 되었으나 이상한 parameter를 받은 경우...
                if(json.contains( getString(R.string.garbelia_false) ))
                {
                    if(json.contains( getString(R.string.garbelia_do_not_receive) ))
                    {
                        Log.d(TAG, "json data : do not receive parameter");
                        redirectToLoginActivity();
                        return;
                    }
                }

                // 오류 메시지를 받은 경우...
                if(json.contains( getString(R.string.garbelia_error) ))
                {
                    Log.d(TAG, "json data : Error");
                    redirectToLoginActivity();
                    return;
                }
            }

            Gson gson = new Gson();
            final MedicalRequest medicalRequest;
            try {
                // A non-JSON body is routed to onFailure, the same as for the profile response.
                medicalRequest =  gson.fromJson(json, MedicalRequest.class);
            } catch (JsonSyntaxException e) {
                // A body that is no JSON (an error page without the markers) is taken as a failed call.
                onFailure(call, new IOException(e));
                return;
            }

            // These writes happen before getIs_success is checked, so MedicalManager takes the
            // fields of any parsed response, successful or not; the m_ fields below are then read
            // back from it.
            MedicalManager.getInstance().set_medical_id(medicalRequest.getResult().getMedical_id());
            MedicalManager.getInstance().set_medical_gender(medicalRequest.getResult().getMedical_gender());
            MedicalManager.getInstance().set_medical_birth(medicalRequest.getResult().getMedical_birth());
            MedicalManager.getInstance().set_medical_height(medicalRequest.getResult().getMedical_height());
            MedicalManager.getInstance().set_medical_weight(medicalRequest.getResult().getMedical_weight());

            // 자신의 매니저로 정보값 수신시도...
            m_target_id = MedicalManager.getInstance().get_medical_id();
            m_gender = MedicalManager.getInstance().get_medical_gender();
            m_birth = MedicalManager.getInstance().get_medical_birth();
            m_height = MedicalManager.getInstance().get_medical_height();
            m_weight = MedicalManager.getInstance().get_medical_weight();

            // 의료 정보값(예상)을 계산하는 부분...
            CalculateMedicalInformation();

            // CalculateMedicalInformation has already run, so derived values are stored in both
            // branches. is_success is compared as text with the garbelia_true resource.
            if( medicalRequest.getIs_success().equals(getString(R.string.garbelia_true)) )
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Check_FirstLogin returns true for missing or out-of-range data, which
                        // leads to redirectToInformationActivity, and false for valid data, which
                        // leads to redirectToGARBELIAActivity. This branch does not reset the
                        // status.
                        if( Check_FirstLogin(m_target_id, m_gender, m_birth, m_height, m_weight) )
                        {
                            redirectToInformationActivity();
                        }
                        else
                        {
                            redirectToGARBELIAActivity();
                        }
                    }
                });
            }
            else
            {
                // 의료 정보가 없을 경우...
                status_call_server = "Ready";
                // When there is no medical data, the first-login flag is set from the
                // garbelia_true resource; the status was reset just above.
                PropertyManager.getInstance().set_first_login( Boolean.valueOf(getString(R.string.garbelia_true)) );

                // m_target_id is the id carried in the response; only a match with the signed-in
                // id leads to the information screen.
                if( m_target_id.equals(get_user_id) )
                {
                    redirectToInformationActivity();    // 정보값 입력 절차로 넘어감...
                }
                else
                {
                    redirectToLoginActivity();  // get_user_id 일치 하지 않는 경우...
                }
            }
        }
    };

    // 최초의 로그인 예외사항을 따로 처리...
    public boolean Check_FirstLogin(String target_id, String gender, String birth, String height, String weight)
    {
        // Returns true at the first failed check and false only when all checks pass; the checks
        // run in the order id, gender, age, height, weight.
        if( target_id.equals(get_user_id) == false )
        {
            return true;
        }

        // ID 가 일치한 경우... 의료정보의 유효성 체크...
        if( (gender.equals("M") == false) && (gender.equals("F") == false) )
        {
            // Gender must be exactly "M" or "F", so case and spaces count.
            return true;
        }


        // 현재 연도 계산용 캘린더...
        GregorianCalendar calendar = new GregorianCalendar(Locale.KOREA);

        // 나이...
        int user_age = (calendar.get(Calendar.YEAR) - Integer.valueOf(birth));
        // Age is the current year minus the birth year, with no birthday offset. An empty birth
        // was already replaced by "0" in check_basic_calorie, so the age becomes the full year
        // number. Text that is not an integer makes Integer.valueOf throw NumberFormatException
        // instead of returning true.
        if( (user_age < Constants.birth_min_diff) || (user_age > Constants.birth_max_diff) )
        {
            return true;
        }

        // 키...
        int user_height = Integer.valueOf(height);
        // Height and weight also go through Integer.valueOf, so a decimal such as "170.5" throws
        // rather than failing the range check.
        if( (user_height < Constants.height_min_value) || (user_height > Constants.height_max_value) )
        {
            return true;
        }

        // 체중...
        int user_weight = Integer.valueOf(weight);
        if( (user_weight < Constants.weight_min_value) || (user_weight > Constants.weight_max_value) )
        {
            return true;
        }

        // Valid...
        return false;
    }

    // FIVIS의 의료 정보(예상 체중 / 비만도 / BMI / 기초대사 / 칼로리)를 자동으로 계산해주는 부분...
    private void CalculateMedicalInformation()
    {
        // Gender is read from MedicalManager, which the callback filled through the same setter
        // that m_gender came from.
        String target_gender = MedicalManager.getInstance().get_medical_gender();

        standard_weight = check_standard_weight(target_gender);
        // Each result is rounded with Math.round to a whole number before it is stored as text,
        // while the fields keep the unrounded value for the next step.
        long s_w = Math.round(standard_weight);

        // 예상체중 수신...
        MedicalManager.getInstance().set_medical_standard_weight( String.valueOf(s_w) );

        Log.d(TAG, "Standard Weight : " + s_w + " kg");

        // Needs standard_weight, which was set just above.
        adjustment_weight = check_adjustment_weight();
        long a_w = Math.round(adjustment_weight);

        Log.d(TAG, "Adjustment Weight : " + a_w + " kg");

        // Obesity divides by standard_weight, which is 0 when the height is "0". A nonzero weight
        // then gives Infinity, which Math.round stores as Long.MAX_VALUE, and a weight of 0 gives
        // NaN, which is stored as 0.
        obesity = check_obesity();
        long ob = Math.round(obesity);

        // 비만도 수신...
        MedicalManager.getInstance().set_medical_obesity( String.valueOf(ob) );

        Log.d(TAG, "Obesity : " + ob + " %");

        body_mass_index = check_bmi();
        long bmi = Math.round(body_mass_index);

        // BMI 수신...
        MedicalManager.getInstance().set_medical_bmi( String.valueOf(bmi) );

        Log.d(TAG, "BMI : " + bmi);

        basic_calorie = check_basic_calorie(target_gender);
        long b_c = Math.round(basic_calorie);

        // Only the stored value is clamped; basic_calorie keeps the raw double that
        // check_day_calorie multiplies, which is why the day result is clamped again below.
        if(b_c < 0) { b_c = 0; }

        // 기초대사 수신...
        MedicalManager.getInstance().set_medical_basic_calorie( String.valueOf(b_c) );

        Log.d(TAG, "Basic Calorie : " + b_c + " kcal");

        // Called with activity_default, so the result is basic_calorie times that constant.
        day_calorie = check_day_calorie(Constants.activity_default);
        long d_c = Math.round(day_calorie);

        if(d_c < 0) { d_c = 0; } // 활동치 1.5 기본값으로 사용자 필요 활동량을 계산함...

        // 추정 구칼로리 수신...
        MedicalManager.getInstance().set_medical_day_calorie( String.valueOf(d_c) );

        Log.d(TAG, "Day Calorie : " + d_c + " kcal");

        // Earlier steps have already turned an empty m_weight into "0", so this parse sees a
        // number. The rounded result is narrowed to int for the pedometer.
        calorie_per_mile = check_calorie_per_miles();
        long cpm = Math.round(calorie_per_mile);
        // 1마일 당 소모 칼로리를 만보기 매니저로 전송...
        PedometerManager.getInstance().set_pedometer_calorie_per_mile( (int)cpm );

        Log.d(TAG, "cal/mile : " + cpm + " cal/mile");
    }

    // 1. 표준 체중(정상 체중)...(BMI 지수 * 키(m) * 키(m))
    private double check_standard_weight( String gender )
    {
        // Any gender other than exactly "M", including "", takes the female constant. Example:
        // height "170" gives 1.7 m, and 1.7 × 1.7 = 2.89 is multiplied by the chosen constant.
        double bmi = Constants.height_constant_female; // default...

        if( gender.equals("M") ) // 1. 남성의 경우 = 22...
        {
            bmi = Constants.height_constant_male;
        }
        else // 2. 여성의 경우 = 21...
        {
            bmi = Constants.height_constant_female;
        }

        if(m_height.equals(""))
        {
            m_height = "0";
        }

        double height = Double.valueOf(m_height);
        height = height / 100;

        return( height * height * bmi );
    }

    // 1-1. 보정 체중...
    private double check_adjustment_weight()
    {
        if(m_weight.equals(""))
        {
            m_weight = "0";
        }

        double present_weight = Double.valueOf(m_weight);
        double s_w = standard_weight;

        // Moves from the standard weight toward the present weight by the coefficient. Example:
        // standard 60 and present 80 give 60 + 20 × coefficient, so a coefficient of 0 returns 60
        // and a coefficient of 1 returns 80.
        return  ( s_w + ( present_weight - s_w ) * Constants.adjustment_weight_coefficient ); // 가중치가 높으면 현재 체중에 가까워짐...
    }

    // 2. 비만도...(현재 체중 / 표준 체중) * 100
    private double check_obesity()
    {
        if(m_weight.equals(""))
        {
            m_weight = "0";
        }

        double present_weight = Double.valueOf(m_weight);

        // Example: a present weight of 80 over a standard weight of 60 gives 133.3, which the
        // caller rounds to 133.
        return ( present_weight / standard_weight ) * 100;
    }

    // 3. BMI...( 현재 체중 / (키 * 키 = CM) * 10000 )
    private double check_bmi()
    {
        if(m_height.equals(""))
        {
            m_height = "0";
        }

        if(m_weight.equals(""))
        {
            m_weight = "0";
        }

        double height = Double.valueOf(m_height);
        double weight = Double.valueOf(m_weight);

        // Height stays in centimetres, hence the factor 10000. Example: 80 kg at 170 cm gives 80 /
        // 28900 × 10000 ≈ 27.7, which the caller rounds to 28. A height of 0 divides by zero.
        return( weight / ( height * height ) * 10000 );
    }

    // 4. 기초 대사량(남성: 664 + (13.7 * 보정 체중) + (5.0 * 신장) - (6.8 * 나이) / 여성: 655 + (9.6 * 보정 체중) + (1.8 * 신장) - (4.7 * 나이))
    private double check_basic_calorie( String gender )
    {
        double base_calorie;
        double weight_coefficient;
        double height_coefficient;
        double age_coefficient;

        // As in check_standard_weight, only "M" selects the male constants.
        if( gender.equals("M") )
        {
            base_calorie = Constants.basic_calorie_male;
            weight_coefficient = Constants.weight_coefficient_male;
            height_coefficient = Constants.height_coefficient_male;
            age_coefficient = Constants.age_coefficient_male;
        }
        else // Female...
        {
            base_calorie = Constants.basic_calorie_female;
            weight_coefficient = Constants.weight_coefficient_female;
            height_coefficient = Constants.height_coefficient_female;
            age_coefficient = Constants.age_coefficient_female;
        }

        if(m_height.equals(""))
        {
            m_height = "0";
        }

        if(m_birth.equals(""))
        {
            m_birth = "0";
        }

        double target_height = Double.valueOf(m_height);

        GregorianCalendar calendar = new GregorianCalendar(Locale.KOREA);
        // An empty birth has just become "0", and this change to m_birth is visible to later
        // readers such as Check_FirstLogin.
        double year = Double.valueOf( String.valueOf( calendar.get(Calendar.YEAR) ) );
        double target_birth = Double.valueOf(m_birth);
        double target_age = year - target_birth;

        // Uses adjustment_weight rather than the present weight, so CalculateMedicalInformation
        // must have set it first.
        return (base_calorie + (weight_coefficient * adjustment_weight) + (height_coefficient * target_height) - (age_coefficient * target_age) );
    }

    // 5. 추정 구칼로리...(기초대사량 * 활동치)
    private double check_day_calorie( double active_value )
    {
        double real_active_value = active_value;


        // Each matching constant maps to itself, and any other value maps to activity_default, so
        // the multiplier is always one of the six constants. Double.compare matches only exact
        // values.
        if( Double.compare(active_value, Constants.activity_coefficient_1_20) == 0 )
        {
            real_active_value = Constants.activity_coefficient_1_20;    // Low
        }
        else if( Double.compare(active_value, Constants.activity_coefficient_1_30) == 0 )
        {
            real_active_value = Constants.activity_coefficient_1_30;    // Lightly Active
        }
        else if( Double.compare(active_value, Constants.activity_coefficient_1_50) == 0 )
        {
            real_active_value = Constants.activity_coefficient_1_50;    // Moderately Active
        }
        else if( Double.compare(active_value, Constants.activity_coefficient_1_75) == 0 )
        {
            real_active_value = Constants.activity_coefficient_1_75;   // Very Active
        }
        else if( Double.compare(active_value, Constants.activity_coefficient_2_00) == 0 )
        {
            real_active_value = Constants.activity_coefficient_2_00;    // Extremely Active
        }
        else
        {
            real_active_value = Constants.activity_default;
        }

        // basic_calorie here is the unclamped field, so a negative basal value gives a negative
        // result.
        return ( basic_calorie * real_active_value );
    }

    // 6. 1마일 당 소비 칼로리(만보기 연산을 위한 참조 데이터): (0.2678 * 체중(KG) + 3.7103) + [60 * 0.0006213 * 0.0359 * 2 * 체중 * 체중]

    private double check_calorie_per_miles()
    {
        // By this point an empty m_weight has already been replaced by "0" in the earlier steps.
        double real_weight = Double.valueOf(m_weight);

        double smart_formula3 = Constants.distance_fraction * real_weight + Constants.distance_torque;
        // Adds a term linear in weight to a term in weight squared: with the constants multiplied
        // into one factor c, the result is fraction × w + torque + c × w × w.
        double smart_formula4 = Constants.distance_minute_to_second * real_weight * Constants.distance_mile_to_meter * Constants.distance_inch_to_millimeter * Constants.distance_square * real_weight;

        return ( smart_formula3 + smart_formula4 );
    }
}
