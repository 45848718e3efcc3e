/*
 * Tests the body-data form of InformationActivity on a simulated Phone, using real HTTP calls to
 * the local server on port 80 for sign-up and for reading back what the screen saved. Each test
 * signs a user up or seeds MedicalManager, opens the screen, and fills fields by opening their
 * picker dialogs and sending touches to the wheel. It then presses Next and confirms. Assertions
 * read the form's TextViews, the latest toast, the screen the Phone ends on and the server's
 * stored record. Helpers read views from the shared screen field, so open() must run before any of
 * them.
 */
package kr.daldalia.garbelia.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import garbelia.wheel.widget.WheelView;
import kr.daldalia.garbelia.GARBELIAActivity;
import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.TestSupport;
import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.host.Phone;
import kr.daldalia.garbelia.login.LoginActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Job 4: body data entry on the Information screen; the stand-in server must be up. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
    /**
     * Birth values are checked against this year: the picker starts at YEAR - 40 and runs from
     * YEAR - 90 to YEAR - 10, as the range test asserts.
     */
    private static final int YEAR = new GregorianCalendar(Locale.KOREA).get(Calendar.YEAR);

    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;
    /**
     * Set by open(); every form helper finds its views here, so it is null until open() runs.
     */
    private InformationActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        phone = new Phone();
    }

    @Test
    public void bodyDataReachesServerThenDeviceRegistration() throws Exception {
        String user = signUp();
        open();
        gender(R.id.imageFemale);
        pick(R.id.textBirth, 0);                             // SET as it opens: 40 years back
        pick(R.id.textHeight, 2);                            // dragged two items on from 160, SET
        AlertDialog weight = picker(R.id.textWeight);
        WheelView wheel = wheel(weight);
        // The wheel centres the current item, 57 for a female user, so one item height below the
        // middle lands on 58; the tap alone fills the field, with no SET, as the next assertion
        // shows.
        tap(weight, wheel.getHeight() / 2f + itemHeight(wheel)); // the item under 57
        phone.settle(100);
        assertEquals("Female|" + (YEAR - 40) + "|162cm|58kg", form());

        confirm();
        phone.waitFor(MyGARBELIAActivity.class, 10000);
        // The server keeps gender as a single letter and the numbers without the units the form
        // adds.
        assertEquals("F|" + (YEAR - 40) + "|162|58", stored(user));
    }

    @Test
    public void pickerRangesAndStartIndexByGender() throws Exception {
        signUp();
        open();
        gender(R.id.imageMale);
        // Male defaults are 173cm and 70kg, while female defaults are 160cm and 57kg; birth starts
        // at YEAR - 40 for both.
        assertEquals("173cm", pick(R.id.textHeight, 0));
        assertEquals("70kg", pick(R.id.textWeight, 0));
        assertEquals(String.valueOf(YEAR - 40), pick(R.id.textBirth, 0));
        gender(R.id.imageFemale);
        assertEquals("160cm", pick(R.id.textHeight, 0));
        assertEquals("57kg", pick(R.id.textWeight, 0));
        assertEquals(String.valueOf(YEAR - 40), pick(R.id.textBirth, 0));
        // A long drag stops at the ends of the range.
        assertEquals("210cm", pick(R.id.textHeight, 200));
        assertEquals("120cm", pick(R.id.textHeight, -200));
        assertEquals("120kg", pick(R.id.textWeight, 200));
        assertEquals("30kg", pick(R.id.textWeight, -200));
        // Dragging forward moves toward later years, so +200 stops at YEAR - 10 and -200 at YEAR -
        // 90.
        assertEquals(String.valueOf(YEAR - 10), pick(R.id.textBirth, 200));
        assertEquals(String.valueOf(YEAR - 90), pick(R.id.textBirth, -200));
    }

    @Test
    public void missingValuesToastInFormOrder() throws Exception {
        signUp();
        open();
        // Until a gender is chosen, each field and Next only toast the gender title and open no
        // picker.
        for (int field : new int[]{R.id.textBirth, R.id.textHeight, R.id.textWeight, R.id.nextButton}) {
            screen.findViewById(field).performClick();
            phone.settle(100);
            assertEquals(screen.getString(R.string.dialog_title_gender), ShadowToast.getTextOfLatestToast());
            assertNull(pickerFragment());
        }
        gender(R.id.imageMale);
        // Once gender is set, Next toasts the first empty field in form order: birth, then height,
        // then weight.
        assertEquals(screen.getString(R.string.dialog_title_birth), next());
        pick(R.id.textBirth, 0);
        assertEquals(screen.getString(R.string.dialog_title_height), next());
        pick(R.id.textHeight, 0);
        assertEquals(screen.getString(R.string.dialog_title_weight), next());
        // CANCEL keeps the field empty, whatever the wheel shows.
        AlertDialog weight = picker(R.id.textWeight);
        drag(weight, 3);
        weight.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        phone.settle(100);
        // The field still shows its placeholder title, so it counts as empty for Next.
        assertEquals(screen.getString(R.string.profile_weight_title), ((TextView) screen.findViewById(R.id.textWeight)).getText().toString());
        assertEquals(screen.getString(R.string.dialog_title_weight), next());
    }

    @Test
    public void storedValuesGoToMainWithSerialOrBackToLoginWhenRefused() throws Exception {
        // The server refuses an id it does not know: back to Login.
        PropertyManager.getInstance().set_user_id("unknown" + TestSupport.uniqueId());
        storeBodyData();
        open();
        // Values seeded in MedicalManager prefill the form, with units added for display.
        assertEquals("Male|" + (YEAR - 30) + "|180cm|75kg", form());
        confirm();
        phone.waitFor(LoginActivity.class, 10000);

        String user = signUp();
        storeBodyData();
        // With a device serial stored, confirming opens the main screen instead of device
        // registration.
        BluetoothManager.getInstance().set_user_device_serial("GARBELIA-20260101-01A20304");
        open();
        confirm();
        phone.waitFor(GARBELIAActivity.class, 10000);
        assertEquals("M|" + (YEAR - 30) + "|180|75", stored(user));
    }

    @Test
    public void refusalWithoutResultGoesBackToLogin() throws Exception {
        signUp();
        storeBodyData();
        open();
        // serverReplies overrides this one endpoint until closed; here it returns a refusal with
        // no result field.
        try (AutoCloseable refused = TestSupport.serverReplies("/api/medical/put_information", 200, "{\"is_success\":\"false\"}")) {
            confirm();
            phone.waitFor(LoginActivity.class, 10000);
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** A Kakao user the server knows, signed in on the phone. */
    private String signUp() throws Exception {
        // uniqueId keeps users distinct between tests that share the one server.
        String user = "info" + TestSupport.uniqueId();
        FormBody.Builder form = new FormBody.Builder().add("user_id", user).add("target_login", "kakao");
        // The login endpoint gets each Kakao profile field, every one set to a dummy "x".
        for (String field : new String[]{"user_name", "user_email", "user_profile_image_url", "user_thumbnail_image_url",
                "user_gender", "user_birthday", "user_phone_number", "user_age_range", "access_Token", "fcm_Token"}) {
            form.add(field, "x");
        }
        post("auth/login", form);
        // The screen's requests carry the id set here, which is why an unknown id set the same way
        // is refused.
        PropertyManager.getInstance().set_user_id(user);
        return user;
    }

    private static JsonObject post(String path, FormBody.Builder form) throws Exception {
        // This is a blocking call, and try-with-resources closes the reply after its body is read;
        // a body that is not a JSON object makes this throw.
        try (Response reply = new OkHttpClient().newCall(new Request.Builder()
                .url("http://localhost:80/api/" + path).post(form.build()).build()).execute()) {
            return JsonParser.parseString(reply.body().string()).getAsJsonObject();
        }
    }

    private void open() {
        screen = (InformationActivity) phone.open(new Intent(app, InformationActivity.class));
    }

    private static void storeBodyData() {
        MedicalManager.getInstance().set_medical_gender("M");
        MedicalManager.getInstance().set_medical_birth(String.valueOf(YEAR - 30));
        MedicalManager.getInstance().set_medical_height("180");
        MedicalManager.getInstance().set_medical_weight("75");
    }

    /** The body data the server keeps for the user, as gender|birth|height|weight. */
    private static String stored(String user) throws Exception {
        // A reply without a "result" object makes this throw when the fields are read.
        JsonObject result = post("medical/get_information", new FormBody.Builder().add("target_id", user)).getAsJsonObject("result");
        return result.get("m_gender").getAsString() + "|" + result.get("m_birth").getAsString() + "|"
                + result.get("m_height").getAsString() + "|" + result.get("m_weight").getAsString();
    }

    private String form() {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.textGender, R.id.textBirth, R.id.textHeight, R.id.textWeight}) {
            // A bar goes before every value but the first, giving gender|birth|height|weight as
            // the form shows them.
            out.append(out.length() == 0 ? "" : "|").append(((TextView) screen.findViewById(id)).getText());
        }
        return out.toString();
    }

    /** Next, and the toast it shows. */
    private String next() {
        screen.findViewById(R.id.nextButton).performClick();
        phone.settle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Next, then Yes in the confirm dialog. */
    private void confirm() {
        // The confirm dialog is read right after the click, with no settling; callers then wait
        // for the next screen.
        screen.findViewById(R.id.nextButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private DialogFragment pickerFragment() {
        // Returns null when no picker is showing, which the gender-first test relies on.
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SetPickerDialogFragment");
    }

    /** Clicks a field of the form and returns the picker dialog it shows. */
    private AlertDialog picker(int field) {
        screen.findViewById(field).performClick();
        phone.settle(100);
        // Throws if the click opened no picker, since pickerFragment() is then null.
        return (AlertDialog) pickerFragment().getDialog();
    }

    private void gender(int image) {
        ((View) picker(R.id.textGender).findViewById(image)).performClick();
        phone.settle(100);
    }

    /** Opens a wheel picker, drags it on by the given items (negative: back), SET; the field's text. */
    private String pick(int field, int items) {
        AlertDialog picker = picker(field);
        // Zero skips the drag, so SET accepts the item the wheel opens on.
        if (items != 0) drag(picker, items);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle(100);
        return ((TextView) screen.findViewById(field)).getText().toString();
    }

    private static WheelView wheel(AlertDialog picker) {
        return picker.findViewById(R.id.garbelia_wheel);
    }

    private static int itemHeight(WheelView wheel) {
        // The first child's height is taken as every item's height; drag and tap offsets are
        // multiples of it.
        return wheel.getChildAt(0).getHeight();
    }

    /** A touch on the dialog's window at y within the wheel, as the screen delivers it. */
    private static void touch(AlertDialog picker, long down, int action, float y) {
        WheelView wheel = wheel(picker);
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        // Coordinates are window coordinates: the wheel's position plus half its width across, and
        // y down from the wheel's top. All events of one gesture share the same down time.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                at[0] + wheel.getWidth() / 2f, at[1] + y, 0);
        // The event is sent through the dialog's decor view, so it travels the view hierarchy as a
        // screen touch would.
        picker.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger drag from the middle of the wheel upwards by the given items, in small moves. */
    private void drag(AlertDialog picker, int items) {
        WheelView wheel = wheel(picker);
        float y = wheel.getHeight() / 2f;
        // Moving the finger up advances the wheel. For items = 2 and a 40 px item, the finger ends
        // 80 px above the middle, in ten 8 px steps.
        float dy = -items * itemHeight(wheel);
        long down = SystemClock.uptimeMillis();
        touch(picker, down, MotionEvent.ACTION_DOWN, y);
        for (int i = 1; i <= 10; i++) {
            // Settling 100 ms before each move spreads the ten moves over about a second.
            phone.settle(100);
            touch(picker, down, MotionEvent.ACTION_MOVE, y + dy * i / 10);
        }
        // UP lands at the full offset, so the gesture covers the whole distance.
        touch(picker, down, MotionEvent.ACTION_UP, y + dy);
        phone.settle(100);
    }

    private static void tap(AlertDialog picker, float y) {
        long down = SystemClock.uptimeMillis();
        // DOWN and UP fall at one point with no settling between, so the wheel gets a tap on the
        // item there rather than a drag.
        touch(picker, down, MotionEvent.ACTION_DOWN, y);
        touch(picker, down, MotionEvent.ACTION_UP, y);
    }
}
