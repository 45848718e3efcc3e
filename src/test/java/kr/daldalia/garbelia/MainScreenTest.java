/*
 * Robolectric tests of GARBELIAActivity, backed by a local HTTP server on port 80 that the tests
 * also call directly through post() to sign users up and store data. Each test starts from
 * TestSupport.freshProcess(). Most then fill PropertyManager, MedicalManager, PushManager or
 * BluetoothManager, either through signIn() or by hand, and open the screen through a Phone. They
 * then check tabs, shown fragments, toasts, dialogs, vibration, pedometer prefs, location fields,
 * timer threads and the intents that leave the app. Waits on server replies go through
 * phone.waitUntil with a millisecond limit, and phone.settle gives queued work time to run.
 */
package kr.daldalia.garbelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kr.daldalia.garbelia.common.constant.Constants;
import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.common.manager.datamanager.InformationManager;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.common.manager.datamanager.PushManager;
import kr.daldalia.garbelia.common.manager.networkmanager.NetworkManager;
import kr.daldalia.garbelia.fragment.HomeFragment;
import kr.daldalia.garbelia.fragment.StartFragment;
import kr.daldalia.garbelia.host.Phone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Jobs 6, 13, 15 and 16: the main screen, its Settings tab, location and the notification channel. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The Robolectric application, used for system services, preferences and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A reply of the stand-in server, asked as the test (not the app). */
    static JsonObject post(String path, FormBody.Builder form) throws Exception {
        // Sends the form as a POST to /api/<path> and blocks the test thread until the reply
        // comes. The body is parsed as one JSON object, and try-with-resources closes the
        // response.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url("http://localhost:80/api/" + path).post(form.build()).build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Signs a user up on the server and leaves the prefs as a signed-in user of that service has them. */
    static String signIn(Application app, boolean facebook) throws Exception {
        // Each call takes a new id from TestSupport; the tokens are built from it, so the prefs
        // hold the same values the server was sent.
        String id = TestSupport.uniqueId();
        // The login target is the localized title of the chosen service, sent to the server and
        // stored in the prefs unchanged.
        String target = app.getString(facebook ? R.string.title_facebook : R.string.title_kakao);
        FormBody.Builder form = new FormBody.Builder();
        // Only the non-facebook sign-up sends the seven profile fields, each filled with "x"; a
        // facebook sign-up sends just the tokens and the target.
        if (!facebook) {
            form.add("user_id", id).add("user_name", "Tester");
            for (String f : new String[]{"user_email", "user_profile_image_url", "user_thumbnail_image_url",
                    "user_gender", "user_birthday", "user_phone_number", "user_age_range"}) {
                form.add(f, "x");
            }
        }
        form.add("access_Token", "token" + id).add("fcm_Token", "fcm" + id).add("target_login", target);
        // Only user_id comes from the server's "result" object; the other prefs are set locally.
        JsonObject user = post("auth/login", form).getAsJsonObject("result");
        PropertyManager property = PropertyManager.getInstance();
        property.set_user_id(user.get("user_id").getAsString());
        property.set_user_name("Tester");
        property.set_user_access_token("token" + id);
        property.set_user_fcm_token("fcm" + id);
        property.set_user_target_login(target);
        // The user counts as returning; tests that need the first-login path set the flag back to
        // true afterwards.
        property.set_first_login(false);
        // The medical profile takes the same id and fixed values: male, birth 1990, height 175,
        // weight 70.
        MedicalManager medical = MedicalManager.getInstance();
        medical.set_medical_id(property.get_user_id());
        medical.set_medical_gender("M");
        medical.set_medical_birth("1990");
        medical.set_medical_height("175");
        medical.set_medical_weight("70");
        return property.get_user_id();
    }

    /**
     * True when any fragment held by the activity's support fragment manager is an instance of
     * page; child fragments nested inside those are not searched.
     */
    private static boolean shows(GARBELIAActivity main, Class<? extends Fragment> page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return true;
        }
        return false;
    }

    @Test
    public void loginPushAndExit() throws Exception {
        TestSupport.freshProcess();
        // With a step-counter sensor present, StepService gets a real sensor and can be enabled,
        // rather than setting the pedometer id to "No Sensor".
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        Phone phone = new Phone();
        // An in-process service connects within the bind, long before a network reply; the host
        // takes seconds to build the screen, which would let the login push reply come first.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        String user = signIn(app, false);
        // The server holds a push message before the screen opens, so the login push reply can
        // carry it.
        post("push/put_push_message", new FormBody.Builder().add("user_id", user).add("user_push_message", "Sit up"));
        // First login on and start flag off send the screen down its first-login path with the
        // start page.
        PropertyManager.getInstance().set_first_login(true);
        PropertyManager.getInstance().set_garbelia_start(false);

        GARBELIAActivity main = (GARBELIAActivity) phone.open(new Intent(app, GARBELIAActivity.class));
        // The main screen has three tabs.
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tabLayout)).getTabCount());
        // The push message reaches PushManager only through the server's reply, so this waits up
        // to 5000 ms for it.
        phone.waitUntil(() -> "Sit up".equals(PushManager.getInstance().get_push_message()), 5000);
        // With the start flag off, the start page is shown instead of the home page.
        assertTrue(shows(main, StartFragment.class));
        assertFalse(shows(main, HomeFragment.class));
        // The login toast starts with the user name in brackets.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("[Tester] You are logged in."));
        // Handling the reply clears the first-login flag.
        assertFalse(PropertyManager.getInstance().get_first_login());
        // Vibration pattern: 0 ms delay, then 500 ms on, 500 ms off, 500 ms on.
        assertArrayEquals(new long[]{0, 500, 500, 500}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
        phone.settle(2000);
        // StepService.setCounting(true) stores COUNTER_ENABLED with apply(), so after settling the
        // flag shows that the counter was switched on.
        assertTrue(app.getSharedPreferences(Constants.PEDOMETER_PREF_NAME, 0)
                .getBoolean(Constants.PEDOMETER_PREF_COUNTER_ENABLED, false));

        // The first back only shows the toast; a second one within 2 s opens the exit dialog.
        main.onBackPressed();
        // The first press shows only the toast.
        assertEquals("Back button pressed...", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());     // the pedometer's progress dialog
        main.onBackPressed();
        // The second press opens the exit dialog, which is now the latest alert dialog.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals(main.getString(R.string.dialog_garbelia_finish_title), shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();     // cancel: the negative one ends the process
    }

    @Test
    public void loginPushKeepsARunningCounter() throws Exception {
        // The step counter was left counting (background service): the login reply keeps it on.
        TestSupport.freshProcess();
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        // commit() writes at once, so StepService.onCreate reads the flag as true and resumes
        // counting before the screen asks for anything.
        app.getSharedPreferences(Constants.PEDOMETER_PREF_NAME, 0).edit()
                .putBoolean(Constants.PEDOMETER_PREF_COUNTER_ENABLED, true).commit();
        Phone phone = new Phone();
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        signIn(app, false);
        PropertyManager.getInstance().set_first_login(true);
        PropertyManager.getInstance().set_garbelia_start(false);

        phone.open(new Intent(app, GARBELIAActivity.class));
        // First login going back to false marks the reply as handled.
        phone.waitUntil(() -> !PropertyManager.getInstance().get_first_login(), 5000);
        phone.settle(2000);
        // setCounting(false) would store false, so the flag still being true shows the reply path
        // left the counter on.
        assertTrue(app.getSharedPreferences(Constants.PEDOMETER_PREF_NAME, 0)
                .getBoolean(Constants.PEDOMETER_PREF_COUNTER_ENABLED, false));
    }

    @Test
    public void deniedPermissionOpensTheSettingsPage() throws Exception {
        TestSupport.freshProcess();
        Phone phone = new Phone();
        // The user id is set by hand with no server sign-up, and the start flag is on.
        PropertyManager.getInstance().set_user_id("u1");
        PropertyManager.getInstance().set_garbelia_start(true);

        GARBELIAActivity main = (GARBELIAActivity) phone.open(new Intent(app, GARBELIAActivity.class));
        // Request code 1 reports the fine-location permission as denied, and the screen answers
        // with a dialog.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The dialog's negative button leads to the app's settings page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        phone.settle(100);
        List<String> opened = new ArrayList<>();
        for (Intent intent : phone.externalIntents()) {
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction())) opened.add(intent.getDataString());
        }
        // Exactly one settings intent must go out, and its data must be this app's package URI.
        assertEquals(Collections.singletonList("package:" + app.getPackageName()), opened);
    }

    @Test
    public void locationFix() throws Exception {
        TestSupport.freshProcess();
        Phone phone = new Phone();
        PropertyManager.getInstance().set_user_id("u1");
        PropertyManager.getInstance().set_garbelia_start(true);

        GARBELIAActivity main = (GARBELIAActivity) phone.open(new Intent(app, GARBELIAActivity.class));
        // With the start flag on, the home page is shown.
        assertTrue(shows(main, HomeFragment.class));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(126.978);
        fix.setLatitude(37.5665);
        fix.setTime(System.currentTimeMillis());
        // The shadow location manager hands the fix to the listeners the screen registered.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        phone.settle(200);
        // Both coordinates are stored as strings; 126.978 must come back as "126.978", with no
        // extra digits.
        assertEquals("126.978", InformationManager.getInstance().get_info_longitude());
        assertEquals("37.5665", InformationManager.getInstance().get_info_latitude());
    }

    @Test
    public void stopAndResume() throws Exception {
        // Start flag off: the screen is stopped (another screen over it) and resumed; one location
        // listener stays, and the home refresh timer (the only unnamed Timer thread unlinked) runs again.
        TestSupport.freshProcess();
        Phone phone = new Phone();
        signIn(app, false);
        PropertyManager.getInstance().set_garbelia_start(false);
        LocationManager location = app.getSystemService(LocationManager.class);

        GARBELIAActivity main = (GARBELIAActivity) phone.open(new Intent(app, GARBELIAActivity.class));
        // At least one location listener is counted after the first resume, as the baseline.
        int listeners = shadowOf(location).getLocationUpdateListeners().size();
        assertTrue(listeners > 0);
        // Live Timer threads are counted before the screen is left, so the resume can be compared
        // against this number.
        long timers = refreshTimers();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        phone.settle(300);
        // Opening profile settings puts another activity over the main screen and stops it.
        main.findViewById(R.id.layoutProfileSetting).performClick();
        phone.waitFor(ProfileSettingActivity.class, 5000).finish();
        // Finishing profile settings brings the main screen back to the top, which resumes it.
        phone.waitUntil(() -> phone.top() == main, 5000);
        // The same listener count shows the resume did not add a second location listener.
        assertEquals(listeners, shadowOf(location).getLocationUpdateListeners().size());
        Thread.sleep(200);     // a cancelled Timer's thread ends on its own
        // An equal count means the timer cancelled on stop was replaced by just one new timer.
        assertEquals(timers, refreshTimers());
    }

    private static long refreshTimers() {
        // java.util.Timer threads are named "Timer-" plus a number by default. The count covers
        // every live such thread in the JVM, not only the screen's.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void notificationChannel() throws Exception {
        TestSupport.freshProcess();
        // Starting the app alone, with no user set, must create the "GARBELIA-APP" notification
        // channel.
        new Phone().start();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("GARBELIA-APP"));
    }

    @Test
    public void settingsTab() throws Exception {
        TestSupport.freshProcess();
        Phone phone = new Phone();
        String user = signIn(app, false);
        PropertyManager.getInstance().set_garbelia_start(true);
        // The stored device serial is shown as it stands in the My GARBELIA row.
        BluetoothManager.getInstance().set_user_device_serial("GARBELIA-20260101-01A20304");
        PushManager.getInstance().set_push_message("Sit up");

        GARBELIAActivity main = (GARBELIAActivity) phone.open(new Intent(app, GARBELIAActivity.class));
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        phone.settle(300);
        assertEquals("GARBELIA-20260101-01A20304", ((TextView) main.findViewById(R.id.textMyGARBELIAContent)).getText().toString());
        assertEquals("Sit up", ((TextView) main.findViewById(R.id.textPushMessageSettingContent)).getText().toString());

        // The push message dialog sends the user's new message; the row then shows it.
        main.findViewById(R.id.tvPushMessageReSetting).performClick();
        phone.settle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.editPushMessage);
        // The dialog opens filled with the current message.
        assertEquals("Sit up", edit.getText().toString());
        edit.setText("Mind your back");
        dialog.findViewById(R.id.buttonConfirm).performClick();
        // The row changes only after the server replies, so this waits up to 5000 ms.
        phone.waitUntil(() -> "Mind your back".equals(((TextView) main.findViewById(R.id.textPushMessageSettingContent)).getText().toString()), 5000);
        // Asking the server directly confirms that it stored the new message for this user.
        assertEquals("Mind your back", post("push/login", new FormBody.Builder().add("user_id", user))
                .getAsJsonObject("result").get("push_message").getAsString());

        Switch tilt = main.findViewById(R.id.switchTiltDetection);
        // Tilt detection starts switched on.
        assertTrue(tilt.isChecked());
        tilt.performClick();
        // Each click flips the stored value between the localized off and on strings.
        assertEquals(main.getString(R.string.settings_device_info_tilt_detection_off), PropertyManager.getInstance().get_garbelia_tilt_detection());
        tilt.performClick();
        assertEquals(main.getString(R.string.settings_device_info_tilt_detection_on), PropertyManager.getInstance().get_garbelia_tilt_detection());

        // Each of the three rows sends a view intent out of the app.
        main.findViewById(R.id.layoutGARBELIAHomepage).performClick();
        main.findViewById(R.id.layoutGARBELIACommerce).performClick();
        main.findViewById(R.id.layoutQNA).performClick();
        phone.settle(100);
        List<String> opened = new ArrayList<>();
        for (Intent intent : phone.externalIntents()) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) opened.add(intent.getDataString());
        }
        // Sorting makes the check independent of the order in which the intents were recorded.
        Collections.sort(opened);
        assertEquals(Arrays.asList("https://vendor.example/", "https://vendor.example/board/gallery/list.html?board_no=8",
                "https://vendor.example/product/list.html?cate_no=42"), opened);

        main.findViewById(R.id.layoutProfileSetting).performClick();
        // The profile row opens ProfileSettingActivity.
        phone.waitFor(ProfileSettingActivity.class, 5000);
    }

    @Test
    public void pushMessageDialogClosedBeforeTheReply() throws Exception {
        TestSupport.freshProcess();
        Phone phone = new Phone();
        signIn(app, false);
        PropertyManager.getInstance().set_garbelia_start(true);
        PushManager.getInstance().set_push_message("Sit up");
        GARBELIAActivity main = (GARBELIAActivity) phone.open(new Intent(app, GARBELIAActivity.class));
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        phone.settle(300);
        main.findViewById(R.id.tvPushMessageReSetting).performClick();
        phone.settle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editPushMessage)).setText("Mind your back");

        // The user closes the dialog while the request waits: a call to a silent port of the same
        // host holds the app client's one place for that host until the port closes.
        OkHttpClient client = NetworkManager.getInstance().getClient();
        // With one request allowed per host, and both calls going to "localhost", the silent call
        // blocks the app's push request, even though the ports differ.
        client.dispatcher().setMaxRequestsPerHost(1);
        // Port 0 takes any free port. The socket never accepts or replies, so the first call waits
        // until the socket is closed.
        try (ServerSocket silent = new ServerSocket(0)) {
            // This call is placed in the app's own client first, so it holds the single slot for
            // the host.
            client.newCall(new Request.Builder().url("http://localhost:" + silent.getLocalPort() + "/").build()).enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) {}
                @Override public void onResponse(Call call, Response response) {}
            });
            // Confirming queues the app's request behind the silent call.
            dialog.findViewById(R.id.buttonConfirm).performClick();
            // The dialog is closed while that request is still queued.
            dialog.cancel();
            // Leaving the try block closes the silent port; the first call then fails and frees
            // the slot for the queued request.
            phone.settle(200);
        }
        // The reply still reaches the Settings tab, whose row then shows the new message.
        phone.waitUntil(() -> "Mind your back".equals(((TextView) main.findViewById(R.id.textPushMessageSettingContent)).getText().toString()), 5000);
    }
}
