package kr.daldalia.garbelia.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.daldalia.garbelia.GARBELIAActivity;
import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.TestSupport;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.common.manager.datamanager.PedometerManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.host.Phone;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Job 8: the step service on the main screen. The stand-in server must be up. */
@RunWith(RobolectricTestRunner.class)
public class StepTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences daily = app.getSharedPreferences("DAILY_STEPS", 0);
    private ShadowSensorManager sensors;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        sensors = shadowOf(app.getSystemService(SensorManager.class));
        // As on a phone, the app's own step service is connected while the main screen starts,
        // before the login reply (which the local stand-in server sends at once) is handled.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    /** Must run before new Phone(), which creates the step service. */
    private Sensor addStepCounter() {
        Sensor sensor = SensorBuilder.newBuilder().setType(Sensor.TYPE_STEP_COUNTER).setName("Step Counter").build();
        sensors.addSensor(sensor);
        return sensor;
    }

    /** The sensor reports the steps counted since the phone booted. */
    private void counter(Sensor sensor, long value) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{value}).build());
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date(millis));
    }

    /** A user the server knows, so the main screen's login push succeeds. */
    private static void signedUpUser() throws Exception {
        String user = "step" + TestSupport.uniqueId();
        FormBody.Builder form = new FormBody.Builder().add("user_id", user).add("target_login", "kakao");
        for (String f : new String[]{"user_name", "user_email", "user_profile_image_url", "user_thumbnail_image_url",
                "user_gender", "user_birthday", "user_phone_number", "user_age_range", "access_Token", "fcm_Token"}) {
            form.add(f, "x");
        }
        new OkHttpClient().newCall(new Request.Builder().url("http://localhost:80/api/auth/login")
                .post(form.build()).build()).execute().close();
        PropertyManager.getInstance().set_user_id(user);
    }

    @Test
    public void loginPushStartsCounting() throws Exception {
        Sensor sensor = addStepCounter();
        signedUpUser();
        MedicalManager.getInstance().set_medical_gender("M");
        daily.edit().putString("RECORD_DATE", date(System.currentTimeMillis())).putLong("STEPS", 500).commit();
        Phone phone = new Phone();
        phone.open(new Intent(app, GARBELIAActivity.class));
        assertEquals(500, PedometerManager.getInstance().get_pedometer_steps());

        // The login push turns the counter on: the step service then listens to the sensor.
        phone.waitUntil(() -> sensors.getListeners().size() == 1, 10000);
        counter(sensor, 10000);     // the first value after switching on goes on from today's 500
        Thread.sleep(1100);         // the main screen takes one value a second
        counter(sensor, 10120);
        assertEquals(620, PedometerManager.getInstance().get_pedometer_steps());
        assertEquals(408, PedometerManager.getInstance().get_pedometer_distance());   // 620 x 0.659 m
        assertEquals(620, daily.getLong("STEPS", -1));
        assertEquals(date(System.currentTimeMillis()), daily.getString("RECORD_DATE", ""));
    }

    @Test
    public void newDayStartsFromZero() throws Exception {
        Sensor sensor = addStepCounter();
        // Yesterday's count with the counter left on; the main screen last showed it.
        daily.edit().putString("RECORD_DATE", date(System.currentTimeMillis() - DAY)).putLong("STEPS", 4000)
                .putLong("COUNTER_OFFSET", 6000).putBoolean("COUNTER_ENABLED", true).commit();
        PedometerManager.getInstance().set_pedometer_steps(4000);
        PropertyManager.getInstance().set_garbelia_start(true);     // no login push, which would toggle the counter
        Phone phone = new Phone();
        phone.open(new Intent(app, GARBELIAActivity.class));
        phone.settle(500);
        assertEquals(1, sensors.getListeners().size());            // the service went on counting

        counter(sensor, 10050);
        assertEquals(0, PedometerManager.getInstance().get_pedometer_steps());
        assertEquals(0, daily.getLong("STEPS", -1));
        assertEquals(date(System.currentTimeMillis()), daily.getString("RECORD_DATE", ""));
        counter(sensor, 10080);
        assertEquals(30, daily.getLong("STEPS", -1));
    }

    @Test
    public void phoneWithoutStepCounter() throws Exception {
        signedUpUser();
        daily.edit().putString("RECORD_DATE", date(System.currentTimeMillis())).putLong("STEPS", 500).commit();
        Phone phone = new Phone();
        GARBELIAActivity main = (GARBELIAActivity) phone.open(new Intent(app, GARBELIAActivity.class));
        phone.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("logged in"), 10000);
        phone.settle(2500);

        assertEquals("No Sensor", PedometerManager.getInstance().get_pedometer_id());
        assertEquals(0, PedometerManager.getInstance().get_pedometer_steps());
        // The login push leaves the counter alone: no "Please wait" while it switches on.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        TextView steps = main.findViewById(R.id.textStep);
        assertEquals(main.getString(R.string.pedometer_no_sensor), steps.getText().toString());
    }
}
