package kr.daldalia.garbelia.intro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import kr.daldalia.garbelia.GARBELIAActivity;
import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.TestSupport;
import kr.daldalia.garbelia.common.database.hourDataDBHelper;
import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.host.Phone;
import kr.daldalia.garbelia.host.SimulatedWearable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Jobs 5 and 7 against the simulated wearable, then the packet, alert and hour-row rules; the stand-in server must be up. */
@RunWith(RobolectricTestRunner.class)
public class WearableTest {
    private static final String POSTURE = "The right posture is the beginning for a healthy and beautiful body.\nSit in the right position!!!";
    private static final String CORE = "Your core muscles have relaxed too much. ㅠㅠ";

    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;
    private SimulatedWearable wearable;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        phone = new Phone();
        wearable = new SimulatedWearable();
    }

    @After
    public void closeScreens() {
        // The main screen's timers run on real threads: stop them before the next test.
        for (int i = 0; i < 5 && phone.top() != null; i++) {
            phone.top().finish();
            phone.settle(100);
        }
    }

    @Test
    public void registration() throws Exception {
        wearable.advertise();
        signUp();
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

        // Re-registration through the Settings tab's device row: a second wearable replaces the first.
        SimulatedWearable second = new SimulatedWearable("GARBELIA 2", "C0:FF:EE:47:00:02");
        second.advertise();
        Activity main = phone.top();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        phone.settle(300);
        main.findViewById(R.id.tvMyGARBELIAReSetting).performClick();
        phone.waitFor(MyGARBELIAActivity.class, 5000).findViewById(R.id.imageDeviceAdd).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView list = phone.waitFor(DeviceListActivity.class, 5000).findViewById(R.id.listDevices);
        phone.waitUntil(() -> list.getCount() == 2, 5000);
        String entry = second.getName() + "\n" + second.getAddress();
        shadowOf(list).performItemClick(entry.equals(list.getItemAtPosition(0)) ? 0 : 1);

        // The add-device screen's serial request runs 1 s after the link, when that screen is gone.
        phone.waitUntil(() -> phone.top() instanceof GARBELIAActivity && phone.top() != main && second.isLinked(), 10000);
        phone.settle(2000);
        assertEquals(second.getAddress(), BluetoothManager.getInstance().get_user_bluetooth_address());
        assertEquals(second.getName(), BluetoothManager.getInstance().get_user_bluetooth_name());
    }

    /** A Kakao user signed up on the server and signed in on the phone; returns the user id. */
    private static String signUp() throws Exception {
        String user = "wearable" + TestSupport.uniqueId();
        FormBody.Builder form = new FormBody.Builder();
        for (String f : new String[]{"user_name", "user_email", "user_profile_image_url", "user_thumbnail_image_url",
                "user_gender", "user_birthday", "user_phone_number", "user_age_range", "access_Token", "fcm_Token"}) {
            form.add(f, "x");
        }
        form.add("user_id", user).add("target_login", "kakao");
        new OkHttpClient().newCall(new Request.Builder().url("http://localhost:80/api/auth/login")
                .post(form.build()).build()).execute().close();
        PropertyManager.getInstance().set_user_id(user);
        return user;
    }

    /** The found-device screen opened again on a registered serial, then the server refusing or down. */
    @Test
    public void registrationReplies() throws Exception {
        String user = signUp();
        BluetoothManager device = BluetoothManager.getInstance();
        device.set_user_id(user);
        device.set_user_bluetooth_name(wearable.getName());
        device.set_user_bluetooth_address("C0:FF:EE:47:00:09"); // no wearable there: the main screen reads no serial
        device.set_user_device_serial("GARBELIA-20260101-01A20304");
        phone.open(new Intent(app, MyGARBELIAFoundDeviceActivity.class));
        phone.waitFor(GARBELIAActivity.class, 10000);
        assertEquals("GARBELIA-20260101-01A20304", device.get_user_device_serial());

        // A refusal without a result: back to registration. A gateway's error page: as a failed call, on to the main screen.
        try (AutoCloseable refused = TestSupport.serverReplies("/api/device/put_bluetooth", 200, "{\"is_success\":\"false\"}")) {
            phone.open(new Intent(app, MyGARBELIAFoundDeviceActivity.class));
            phone.waitFor(MyGARBELIAActivity.class, 10000);
        }
        device.set_user_id(user);
        try (AutoCloseable gateway = TestSupport.serverReplies("/api/device/put_bluetooth", 502, "<html><body>502 Bad Gateway</body></html>")) {
            phone.open(new Intent(app, MyGARBELIAFoundDeviceActivity.class));
            phone.waitFor(GARBELIAActivity.class, 10000);
        }
    }

    /** A packet shorter than its prefix, handed to the add-device screen, is dropped; low memory keeps the screen's views. */
    @Test
    public void registrationShortPacketAndLowMemory() throws Exception {
        MyGARBELIAAddDeviceActivity add = (MyGARBELIAAddDeviceActivity) phone.open(new Intent(app, MyGARBELIAAddDeviceActivity.class));
        phone.waitFor(DeviceListActivity.class, 5000);
        add.new ActivityHandler().obtainMessage(201, new byte[]{'S'}).sendToTarget();
        phone.settle(200);
        assertTrue(!add.isFinishing());

        add.onLowMemory();
        assertNotNull(add.findViewById(R.id.imageDeviceSearching));
    }

    @Test
    public void linkAndAlerts() throws Exception {
        GARBELIAActivity main = openLinked("P", "H");
        TextView battery = main.findViewById(R.id.textBattery);
        phone.waitUntil(() -> wearable.isRunning() && "PHONE".equals(wearable.getFeedbackTarget()), 5000);
        // The battery is asked every 10 s.
        wearable.setBatteryLevel(64);
        phone.waitUntil(() -> battery.getText().toString().contains("64"), 15000);

        assertEquals("-PL", alerts(() -> wearable.sendTilt(5, 90), () -> wearable.sendTilt(-15, 90),
                () -> wearable.sendLoad(1500)));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Vibrator.class)).isVibrating());

        wearable.dropLink();
        waitBar(main, R.string.home_bluetooth_not_linked_sentence);
        assertEquals(2, hourRows()[3]);
    }

    @Test
    public void lowMemoryKeepsTheLink() throws Exception {
        GARBELIAActivity main = openLinked("P", "H");
        main.onLowMemory();
        phone.settle(200);
        assertTrue(wearable.isLinked());
        assertEquals("P", alerts(() -> wearable.sendTilt(0, 0)));
        assertEquals(main.getString(R.string.home_bluetooth_linked_sentence),
                ((TextView) main.findViewById(R.id.textBluetooth)).getText().toString());
    }

    @Test
    public void batteryTimerEndsWithTheScreen() throws Exception {
        long before = batteryTimers();
        GARBELIAActivity main = openLinked("P", "H");
        assertEquals(before + 1, batteryTimers());
        main.finish();
        phone.waitUntil(() -> batteryTimers() <= before, 5000);
    }

    private static long batteryTimers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && "batteryTimer".equals(t.getName())).count();
    }

    @Test
    public void packetParsing() throws Exception {
        openLinked("P", "H");
        // Each prefix to its own reading ("S/", the serial, is read in registration).
        // "R/": signed 16-bit (hexToDec keeps the sign): -10 and -80 lie in the H band by magnitude, -11 not.
        // "L/": little-endian 32-bit: 1000 lies in the band (read as "R/" it would alert);
        // 0x010003E8 is past it only by its top byte.
        assertEquals("-P-L", alerts(() -> wearable.sendTilt(-10, -80), () -> wearable.sendTilt(-11, 90),
                () -> wearable.sendLoad(1000), () -> wearable.sendLoad(0x010003E8)));
    }

    @Test
    public void thresholds() throws Exception {
        openLinked("P", "E");
        // Per strength: pitch band low/high, roll limit, load limit; each just inside, then just outside.
        String[] strengths = {"E", "U", "H"};
        int[][] limits = {{60, 120, 30, 4000}, {70, 110, 20, 2000}, {80, 100, 10, 1000}};
        for (int i = 0; i < 3; i++) {
            BluetoothManager.getInstance().set_user_vibration_strength(strengths[i]);
            int low = limits[i][0], high = limits[i][1], roll = limits[i][2], load = limits[i][3];
            assertEquals(strengths[i], "---PPPL", alerts(
                    () -> wearable.sendTilt(roll, low), () -> wearable.sendTilt(-roll, high), () -> wearable.sendLoad(load),
                    () -> wearable.sendTilt(roll + 1, 90), () -> wearable.sendTilt(0, low - 1),
                    () -> wearable.sendTilt(0, high + 1), () -> wearable.sendLoad(load + 1)));
        }
        // Tilt switch off: pitch and roll are skipped, the load cell still alerts.
        PropertyManager.getInstance().set_garbelia_tilt_detection(app.getString(R.string.settings_device_info_tilt_detection_off));
        assertEquals("-L", alerts(() -> wearable.sendTilt(90, 0), () -> wearable.sendLoad(5000)));
        // Feedback "F" (the wearable itself, not the phone): no phone alert at all.
        PropertyManager.getInstance().set_garbelia_tilt_detection(app.getString(R.string.settings_device_info_tilt_detection_on));
        BluetoothManager.getInstance().set_user_feedback_target("F");
        phone.waitUntil(() -> "GARBELIA".equals(wearable.getFeedbackTarget()), 5000);
        assertEquals("--", alerts(() -> wearable.sendTilt(90, 0), () -> wearable.sendLoad(5000)));
    }

    @Test
    public void hourRow() throws Exception {
        // Both link spans must start in the same hour.
        Calendar now = Calendar.getInstance();
        int left = 3600 - now.get(Calendar.MINUTE) * 60 - now.get(Calendar.SECOND);
        if (left < 40) Thread.sleep(left * 1000L + 500);
        wearable.advertise();
        GARBELIAActivity main = openLinked("P", "H");

        // As when the screen opened in the hour before the link: no row for the span's hour yet,
        // so the drop inserts one with the span.
        hourDataDBHelper helper = new hourDataDBHelper(app);
        helper.getWritableDatabase().delete("TBL_HOUR_DATA", null, null);
        assertEquals("P", alerts(() -> wearable.sendTilt(0, 0)));
        wearable.dropLink();
        waitBar(main, R.string.home_bluetooth_not_linked_sentence);
        int[] row = hourRows();
        assertEquals(1, row[0]);
        assertEquals(1, row[3]);
        assertEquals(row[1], row[2]);

        // The row nearly full; relink by the bar's button (scan and pick).
        helper.getWritableDatabase().execSQL("UPDATE TBL_HOUR_DATA SET WEAR_TIME = ?, VIBRATION = ?", new Object[]{3595, 7199});
        helper.close();
        main.findViewById(R.id.bluetoothButton).performClick();
        ListView devices = phone.waitFor(DeviceListActivity.class, 5000).findViewById(R.id.listDevices);
        phone.waitUntil(() -> devices.getCount() == 1, 5000);
        shadowOf(devices).performItemClick(0);
        waitBar(main, R.string.home_bluetooth_linked_sentence);

        // Phone feedback saves the span after 10 s while linked: update, capped at 3600 s and 7200 vibrations.
        assertEquals("PL", alerts(() -> wearable.sendTilt(0, 0), () -> wearable.sendLoad(5000)));
        phone.waitUntil(() -> hourRows()[1] == 3600, 15000);
        assertArrayEquals(new int[]{1, 3600, 0, 7200}, hourRows());
        assertTrue(wearable.isLinked());
    }

    /** The main screen for a registered wearable, linked by BleService. */
    private GARBELIAActivity openLinked(String feedback, String strength) {
        PropertyManager.getInstance().set_user_id(TestSupport.uniqueId());
        PropertyManager.getInstance().set_garbelia_start(true);
        BluetoothManager device = BluetoothManager.getInstance();
        device.set_user_bluetooth_name(wearable.getName());
        device.set_user_bluetooth_address(wearable.getAddress());
        device.set_user_device_serial("GARBELIA-20260101-01A20304");
        device.set_user_feedback_target(feedback);
        device.set_user_vibration_strength(strength);
        GARBELIAActivity main = (GARBELIAActivity) phone.open(new Intent(app, GARBELIAActivity.class));
        waitBar(main, R.string.home_bluetooth_linked_sentence);
        return main;
    }

    private void waitBar(Activity main, int sentence) {
        TextView bar = main.findViewById(R.id.textBluetooth);
        phone.waitUntil(() -> bar.getText().toString().equals(main.getString(sentence)), 5000);
    }

    /** Sends each packet and notes its alert: P posture, L load, - none. */
    private String alerts(BooleanSupplier... packets) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        for (BooleanSupplier packet : packets) {
            ShadowToast.reset();
            assertTrue(packet.getAsBoolean());
            phone.settle(100);
            out.append(ShadowToast.showedToast(POSTURE) ? 'P' : ShadowToast.showedToast(CORE) ? 'L' : '-');
            // The main screen skips a packet within 10 ms (real time) of the previous one.
            Thread.sleep(20);
        }
        return out.toString();
    }

    /** Count of hour rows and sums of WEAR_TIME, KEEP_TIME, VIBRATION. */
    private int[] hourRows() {
        hourDataDBHelper helper = new hourDataDBHelper(app);
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT COUNT(*), SUM(WEAR_TIME), SUM(KEEP_TIME), SUM(VIBRATION) FROM TBL_HOUR_DATA", null)) {
            c.moveToFirst();
            return new int[]{c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3)};
        } finally {
            helper.close();
        }
    }
}
