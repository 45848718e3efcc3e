package kr.daldalia.garbelia.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import kr.daldalia.garbelia.GARBELIAActivity;
import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.common.database.hourDataDBHelper;
import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.host.Phone;
import kr.daldalia.garbelia.host.SimulatedWearable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Jobs 5 and 7 against the simulated wearable; the stand-in server must be up. */
@RunWith(RobolectricTestRunner.class)
public class WearableTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshManagers() throws Exception {
        for (Class<?> c : new Class<?>[]{PropertyManager.class, BluetoothManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @Test
    public void registration() throws Exception {
        Phone phone = new Phone();
        SimulatedWearable wearable = new SimulatedWearable();
        wearable.advertise();
        String user = "wearable" + System.nanoTime();
        FormBody.Builder form = new FormBody.Builder();
        for (String f : new String[]{"user_name", "user_email", "user_profile_image_url", "user_thumbnail_image_url",
                "user_gender", "user_birthday", "user_phone_number", "user_age_range", "access_Token", "fcm_Token"}) {
            form.add(f, "x");
        }
        form.add("user_id", user).add("target_login", "kakao");
        new OkHttpClient().newCall(new Request.Builder().url("http://localhost:80/api/auth/login")
                .post(form.build()).build()).execute().close();
        PropertyManager.getInstance().set_user_id(user);
        PropertyManager.getInstance().set_first_login(true);

        phone.open(new Intent(app, MyGARBELIAActivity.class)).findViewById(R.id.imageDeviceAdd).performClick();
        ListView devices = phone.waitFor(DeviceListActivity.class, 5000).findViewById(R.id.listDevices);
        phone.waitUntil(() -> devices.getCount() == 1, 5000);
        assertEquals("GARBELIA\n" + wearable.getAddress(), devices.getItemAtPosition(0));
        shadowOf(devices).performItemClick(0);

        phone.waitFor(GARBELIAActivity.class, 10000);
        // Fields as the server stored them; the main screen then links and reads the serial.
        assertEquals(wearable.getAddress(), BluetoothManager.getInstance().get_user_bluetooth_address());
        assertEquals("GARBELIA", BluetoothManager.getInstance().get_user_bluetooth_name());
        phone.waitUntil(() -> wearable.getSerialHex().equals(BluetoothManager.getInstance().get_user_device_serial()), 5000);
    }

    @Test
    public void linkAndAlerts() throws Exception {
        Phone phone = new Phone();
        SimulatedWearable wearable = new SimulatedWearable();
        PropertyManager.getInstance().set_user_id("u1");
        PropertyManager.getInstance().set_garbelia_start(true);
        BluetoothManager.getInstance().set_user_bluetooth_name(wearable.getName());
        BluetoothManager.getInstance().set_user_bluetooth_address(wearable.getAddress());
        BluetoothManager.getInstance().set_user_device_serial("GARBELIA-20260101-01A20304");
        BluetoothManager.getInstance().set_user_feedback_target("P");
        BluetoothManager.getInstance().set_user_vibration_strength("H");

        GARBELIAActivity main = (GARBELIAActivity) phone.open(new Intent(app, GARBELIAActivity.class));
        TextView bar = main.findViewById(R.id.textBluetooth);
        TextView battery = main.findViewById(R.id.textBattery);
        phone.waitUntil(() -> bar.getText().toString().equals(main.getString(R.string.home_bluetooth_linked_sentence)), 5000);
        phone.waitUntil(() -> wearable.isRunning() && "PHONE".equals(wearable.getFeedbackTarget()), 5000);
        // The battery is asked every 10 s.
        wearable.setBatteryLevel(64);
        phone.waitUntil(() -> battery.getText().toString().contains("64"), 15000);

        // GARBELIAActivity skips a packet that comes within 10 ms (real time) of the previous one.
        ShadowToast.reset();
        wearable.sendTilt(5, 90);              // inside the H band
        phone.settle(200);
        Thread.sleep(20);
        assertEquals(0, ShadowToast.shownToastCount());
        wearable.sendTilt(-15, 90);            // roll past 10
        phone.settle(200);
        Thread.sleep(20);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("right posture"));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Vibrator.class)).isVibrating());
        ShadowToast.reset();
        wearable.sendLoad(1500);               // past 1000
        phone.settle(200);
        Thread.sleep(20);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("core muscles"));

        wearable.dropLink();
        phone.waitUntil(() -> bar.getText().toString().equals(main.getString(R.string.home_bluetooth_not_linked_sentence)), 5000);
        try (Cursor row = new hourDataDBHelper(app).getReadableDatabase()
                .rawQuery("SELECT SUM(VIBRATION) FROM TBL_HOUR_DATA", null)) {
            assertTrue(row.moveToFirst());
            assertEquals(2, row.getInt(0));
        }
    }
}
