package kr.daldalia.garbelia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.kakao.auth.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

import kr.daldalia.garbelia.GARBELIAActivity;
import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.SplashActivity;
import kr.daldalia.garbelia.TestSupport;
import kr.daldalia.garbelia.common.data.jsondata.login.LoginRequest;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.common.manager.datamanager.PedometerManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.host.Phone;
import kr.daldalia.garbelia.intro.InformationActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Jobs 1-3: the start's automatic sign-in, Kakao and Facebook sign-in; the stand-in server must be up.
 * The Facebook SDK keeps its state in statics for the whole class, so the start test runs first
 * (by name), while the SDK is still to be initialized by the app itself.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @After
    public void tearDown() {
        System.clearProperty("kakao.user.id");
        System.clearProperty("kakao.user.email");
        if (FacebookSdk.isInitialized()) AccessToken.setCurrentAccessToken(null);
    }

    /** Job 1: a saved (Facebook) user's start passes profile and medical, computes the body figures, opens the main screen. */
    @Test
    public void autoSignInOpensMainScreen() throws Exception {
        Phone phone = new Phone();
        // The user signed in with Facebook earlier: the server knows the token, the SDK kept it.
        String token = "fb-token-" + TestSupport.uniqueId();
        String facebook = app.getString(R.string.title_facebook);
        String user = new Gson().fromJson(post("auth/login", "access_Token", token, "fcm_Token", "fcm",
                "target_login", facebook), LoginRequest.class).getResult().getUser_id();
        post("medical/put_information", "target_id", user, "target_gender", "M", "target_birth", "1990",
                "target_height", "175", "target_weight", "70");
        AccessToken.setCurrentAccessToken(facebookToken(token));
        PropertyManager.getInstance().set_user_id(user);
        PropertyManager.getInstance().set_user_target_login(facebook);

        phone.start();
        phone.waitFor(GARBELIAActivity.class, 20000);
        assertEquals(user, MedicalManager.getInstance().get_medical_id());
        assertEquals("67", MedicalManager.getInstance().get_medical_standard_weight());
        assertEquals("104", MedicalManager.getInstance().get_medical_obesity());
        assertEquals("23", MedicalManager.getInstance().get_medical_bmi());
        assertEquals(36, PedometerManager.getInstance().get_pedometer_calorie_per_mile());
    }

    /** Job 1's branches: a token the server does not know, no body data, invalid body data, no server. */
    @Test
    public void startBranches() throws Exception {
        Phone phone = new Phone();
        String user = saveKakaoUser("token-" + TestSupport.uniqueId());

        // The server cannot be reached (the JVM's proxy setting sends the app's calls to a closed
        // port, the shared server keeps running): the network dialog, then Login.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String[] proxy = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
        try {
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", String.valueOf(closedPort));
            System.setProperty("http.nonProxyHosts", "");
            phone.start();
            phone.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        } finally {
            for (String key : proxy) System.clearProperty(key);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_network_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.waitFor(LoginActivity.class, 5000);

        // Known user, no body data (medical "false" with the user's id): Information.
        restart(phone);
        phone.waitFor(InformationActivity.class, 20000);

        // Body data out of range: Information again.
        post("medical/put_information", "target_id", user, "target_gender", "M", "target_birth", "1990",
                "target_height", "250", "target_weight", "70");
        restart(phone);
        phone.waitFor(InformationActivity.class, 20000);

        // A token the server does not hold (user_auth_login "0"): Login.
        PropertyManager.getInstance().set_user_access_token("stale");
        restart(phone);
        phone.waitFor(LoginActivity.class, 20000);
    }

    /** Job 2: Kakao sign-in of a new user, then the same account again (update branch) with body data. */
    @Test
    public void kakaoSignIn() throws Exception {
        String kakaoId = String.valueOf(System.nanoTime());
        System.setProperty("kakao.user.id", kakaoId);
        System.setProperty("kakao.user.email", "k" + kakaoId + "@example.com");
        Phone phone = new Phone();
        phone.start();
        phone.waitFor(LoginActivity.class, 20000).findViewById(R.id.kakaoButton).performClick();
        phone.waitFor(InformationActivity.class, 20000);
        assertEquals(kakaoId, PropertyManager.getInstance().get_user_id());
        assertEquals(app.getString(R.string.title_kakao), PropertyManager.getInstance().get_user_target_login());
        String joined = PropertyManager.getInstance().get_user_join_time();

        post("medical/put_information", "target_id", kakaoId, "target_gender", "F", "target_birth", "1995",
                "target_height", "160", "target_weight", "50");
        // The open session first signs out, back to Login; the second press signs in again.
        phone.open(new Intent(app, LoginActivity.class)).findViewById(R.id.kakaoButton).performClick();
        phone.settle(500);
        phone.top().findViewById(R.id.kakaoButton).performClick();
        phone.waitFor(GARBELIAActivity.class, 20000);
        assertEquals(joined, PropertyManager.getInstance().get_user_join_time());
    }

    /** Job 3: Facebook sign-in; the test hands LoginActivity the result Facebook's login screen returns. */
    @Test
    public void facebookSignIn() throws Exception {
        Phone phone = new Phone();
        phone.start();
        LoginActivity login = phone.waitFor(LoginActivity.class, 20000);
        login.findViewById(R.id.facebookButton).performClick();
        phone.settle(200);
        // LoginManager asked for Facebook's login screen (another app's part here).
        Intent facebook = phone.externalIntents().get(phone.externalIntents().size() - 1);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());

        String token = "fb-token-" + TestSupport.uniqueId();
        Parcelable request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, facebookToken(token)));
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, data);

        phone.waitFor(InformationActivity.class, 20000);
        assertEquals(token, PropertyManager.getInstance().get_user_access_token());
        assertEquals(app.getString(R.string.title_facebook), PropertyManager.getInstance().get_user_target_login());
        assertTrue(PropertyManager.getInstance().get_user_id().startsWith("fb_"));
    }

    /** Sign-in's branches: an id the server holds for another service ("false"), no Play services. */
    @Test
    public void signInBranches() throws Exception {
        String kakaoId = String.valueOf(System.nanoTime());
        register(kakaoId, "token", app.getString(R.string.title_facebook));
        System.setProperty("kakao.user.id", kakaoId);
        System.setProperty("kakao.user.email", "k" + kakaoId + "@example.com");
        Phone phone = new Phone();
        phone.start();
        phone.waitFor(LoginActivity.class, 20000).findViewById(R.id.kakaoButton).performClick();
        phone.waitUntil(() -> "(GARBELIA) Please login with a different account.".equals(ShadowToast.getTextOfLatestToast()), 20000);
        phone.settle(1000);
        assertTrue(phone.top() instanceof LoginActivity);

        // Without Play services the button shows their error dialog and signs in nothing.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        int external = phone.externalIntents().size();
        phone.top().findViewById(R.id.facebookButton).performClick();
        phone.settle(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(external, phone.externalIntents().size());
    }

    /** A Kakao sign-in leaves no callback in the session: the screen's one is told once and removed with it. */
    @Test
    public void kakaoSessionKeepsNoCallback() throws Exception {
        System.setProperty("kakao.user.id", TestSupport.uniqueId());
        System.setProperty("kakao.user.email", "callback@example.com");
        Phone phone = new Phone();
        phone.open(new Intent(app, LoginActivity.class)).findViewById(R.id.kakaoButton).performClick();
        phone.waitFor(InformationActivity.class, 20000);
        Field callbacks = Session.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        assertEquals(0, ((List<?>) callbacks.get(Session.getCurrentSession())).size());
    }

    /** The server down or starting, or the network lost, during a Kakao sign-in: each is told on the screen. */
    @Test
    public void serverTroubleIsShown() throws Exception {
        System.setProperty("kakao.user.id", TestSupport.uniqueId());
        System.setProperty("kakao.user.email", "trouble@example.com");
        Phone phone = new Phone();
        Activity login;     // each retry is a tap on the same screen
        try (AutoCloseable down = TestSupport.serverReplies("/api/auth/login", 404, "garbelia_page_not_found")) {
            login = phone.open(new Intent(app, LoginActivity.class));
            login.findViewById(R.id.kakaoButton).performClick();
            phone.waitUntil(() -> ShadowToast.showedToast("GARBELIA service is down.(GCP)"), 20000);
        }
        try (AutoCloseable starting = TestSupport.serverReplies("/api/medical/get_information", 500, "garbelia_server_error")) {
            Session.getCurrentSession().close();
            login.findViewById(R.id.kakaoButton).performClick();
            phone.waitUntil(() -> ShadowToast.showedToast("GARBELIA service is running.(GCP)"), 20000);
        }
        try (AutoCloseable lost = TestSupport.serverReplies("/api/medical/get_information", 0, null)) {
            Session.getCurrentSession().close();
            login.findViewById(R.id.kakaoButton).performClick();
            phone.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        }
        AlertDialog lost = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_network_error), shadowOf(lost).getMessage().toString());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.dialog_network_error)));
        lost.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.waitFor(LoginActivity.class, 5000);

        // A start whose profile call meets a gateway's error page: taken as a failed call, the network dialog.
        saveKakaoUser("token-" + TestSupport.uniqueId());
        try (AutoCloseable gateway = TestSupport.serverReplies("/api/auth/profile", 502, "<html><body>502 Bad Gateway</body></html>")) {
            restart(phone);
            phone.waitUntil(() -> ShadowDialog.getLatestDialog() != lost && ShadowDialog.getLatestDialog().isShowing(), 20000);
        }
        assertEquals(app.getString(R.string.dialog_network_error), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /** A refused permission: the dialog's settings button opens the app's settings page. */
    @Test
    public void settingsForRefusedPermission() throws Exception {
        Phone phone = new Phone();
        LoginActivity login = (LoginActivity) phone.open(new Intent(app, LoginActivity.class));
        phone.settle(200);
        int external = phone.externalIntents().size();
        login.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        phone.settle(200);
        assertEquals(external + 1, phone.externalIntents().size());
        Intent settings = phone.externalIntents().get(external);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    /** A Kakao user known to the server with the given token, saved on the phone as a sign-in leaves it. */
    private String saveKakaoUser(String token) throws Exception {
        String user = TestSupport.uniqueId();
        register(user, token, app.getString(R.string.title_kakao));
        PropertyManager.getInstance().set_user_id(user);
        PropertyManager.getInstance().set_user_target_login(app.getString(R.string.title_kakao));
        PropertyManager.getInstance().set_user_access_token(token);
        return user;
    }

    /** An access token as Facebook's login screen hands it back. */
    private AccessToken facebookToken(String token) {
        return new AccessToken(token, app.getString(R.string.facebook_app_id), "1" + System.nanoTime(),
                Collections.singleton("email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
    }

    private void restart(Phone phone) {
        phone.open(new Intent(app, SplashActivity.class));
    }

    /** Signs a user in at the server as a Kakao login does, under the given service. */
    private static void register(String user, String token, String targetLogin) throws Exception {
        post("auth/login", "user_id", user, "access_Token", token, "fcm_Token", "fcm", "target_login", targetLogin,
                "user_name", "", "user_email", "", "user_profile_image_url", "", "user_thumbnail_image_url", "",
                "user_gender", "", "user_birthday", "", "user_phone_number", "", "user_age_range", "");
    }

    private static String post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url("http://localhost:80/api/" + path).post(form.build()).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }
}
