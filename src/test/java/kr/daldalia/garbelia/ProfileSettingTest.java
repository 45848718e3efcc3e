/*
 * Exercises the profile settings screen under Robolectric: the profile fields it shows, the two
 * rows that hand view intents to outside apps, and the logout and account-deletion flows,
 * including replies the server refuses. Each test resets the app's singletons with
 * TestSupport.freshProcess, signs a user in through MainScreenTest.signIn, and only then opens the
 * screen through a Phone. Outcomes are checked on three sides: the stored prefs; the Facebook
 * access token and the local hour, day and month tables; and the server's own answer, read back
 * through MainScreenTest.post.
 */
package kr.daldalia.garbelia;

import static kr.daldalia.garbelia.MainScreenTest.post;
import static kr.daldalia.garbelia.MainScreenTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import kr.daldalia.garbelia.common.database.dayDataDBHelper;
import kr.daldalia.garbelia.common.database.hourDataDBHelper;
import kr.daldalia.garbelia.common.database.monthDataDBHelper;
import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.host.Phone;
import kr.daldalia.garbelia.login.LoginActivity;

import okhttp3.FormBody;

/** Job 14: the profile screen, logout and account deletion against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingTest {
    /**
     * The Robolectric application, used as the context for every intent, resource string and
     * database helper in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Casts the found view to TextView, so an id that names any other kind of view fails with
     * ClassCastException rather than with a wrong assertion.
     */
    private String text(ProfileSettingActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Opens the profile screen and confirms the dialog its row opens. */
    private void confirm(Phone phone, int row) {
        // Opens a new screen instance on each call, then clicks the positive button of the latest
        // alert dialog, which must be the one this row click just showed; a row that opens no
        // dialog would confirm an older dialog or fail on null.
        ProfileSettingActivity profile = (ProfileSettingActivity) phone.open(new Intent(app, ProfileSettingActivity.class));
        profile.findViewById(row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The server's user_auth_login for the user's token: "1" while the user is signed in there. */
    private static String authLogin(String user, String token) throws Exception {
        // The fcm token and target login are fixed, so only the user id and token vary between
        // calls; the tests expect "1" before logout and "0" after.
        return post("auth/profile", new FormBody.Builder().add("user_id", user).add("access_Token", token)
                .add("fcm_Token", "f").add("target_login", "k")).getAsJsonObject("result").get("user_auth_login").getAsString();
    }

    @Test
    public void profileAndLogout() throws Exception {
        // Must run first, or the singletons left by another test would carry its signed-in user
        // into this one.
        TestSupport.freshProcess();
        Phone phone = new Phone();
        // false picks the Kakao sign-in; the returned value is the server's user id, which is
        // later passed to authLogin.
        String kakao = signIn(app, false);
        ProfileSettingActivity profile = (ProfileSettingActivity) phone.open(new Intent(app, ProfileSettingActivity.class));
        assertEquals("Tester", text(profile, R.id.textNick));
        assertEquals(app.getString(R.string.profile_gender_male), text(profile, R.id.textGender));
        // The expected age is the current year minus 1990, counted by year alone, so the day of
        // the year on which the test runs does not change it.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), text(profile, R.id.textAge));
        assertEquals("175", text(profile, R.id.textHeight));
        assertEquals("70", text(profile, R.id.textWeight));
        profile.findViewById(R.id.layoutTermOfService).performClick();
        profile.findViewById(R.id.layoutPrivacyPolicy).performClick();
        // Lets the intents from the two clicks reach the Phone's list of intents sent outside the
        // app before that list is read.
        phone.settle(100);
        assertEquals(2, phone.externalIntents().size());
        for (Intent browser : phone.externalIntents()) {
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertTrue(browser.getDataString().startsWith("http://terms.example/"));
        }

        // Kakao: the server forgets the token, the prefs are cleared, then Login.
        String token = PropertyManager.getInstance().get_user_access_token();
        // Checked before logout so that the "0" afterwards shows the logout reached the server,
        // rather than that the token was never valid.
        assertEquals("1", authLogin(kakao, token));
        profile.findViewById(R.id.layoutLogout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 5000 ms for the Login screen to come up after the confirmed logout.
        phone.waitFor(LoginActivity.class, 5000);
        assertEquals("", PropertyManager.getInstance().get_user_id());
        assertEquals("", PropertyManager.getInstance().get_user_target_login());
        // Uses the token read before logout, because the prefs no longer hold it.
        assertEquals("0", authLogin(kakao, token));

        // Facebook: the same, and the Facebook session is closed too.
        String facebook = signIn(app, true);
        // Without a current token, the assertNull below would pass even if logout left the
        // Facebook session open.
        facebookSession(facebook);
        confirm(phone, R.id.layoutLogout);
        phone.waitFor(LoginActivity.class, 5000);
        assertEquals("", PropertyManager.getInstance().get_user_id());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    /**
     * COUNT(*) always yields exactly one row; try-with-resources closes the cursor, but the
     * helper's database stays open for the next call.
     */
    private static int rows(SQLiteOpenHelper helper, String table) {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void deleteAccount() throws Exception {
        TestSupport.freshProcess();
        Phone phone = new Phone();
        String user = signIn(app, false);
        // A serial is stored here so that finding it empty after deletion shows the deletion
        // cleared it.
        BluetoothManager.getInstance().set_user_device_serial("GARBELIA-20260101-01A20304");
        // Helpers and table names pair up by index, and the loop bound 3 is the length of both
        // arrays.
        SQLiteOpenHelper[] helpers = {new hourDataDBHelper(app), new dayDataDBHelper(app), new monthDataDBHelper(app)};
        String[] tables = {"TBL_HOUR_DATA", "TBL_DAY_DATA", "TBL_MONTH_DATA"};
        for (int i = 0; i < 3; i++) {
            SQLiteDatabase db = helpers[i].getWritableDatabase();
            // LIMIT 0 returns no rows but still exposes the table's column names, so each table
            // gets one row with every column set to "1" without the test naming the schema;
            // insertOrThrow makes a rejected row fail the test.
            try (Cursor c = db.rawQuery("SELECT * FROM " + tables[i] + " LIMIT 0", null)) {
                ContentValues row = new ContentValues();
                for (String column : c.getColumnNames()) row.put(column, "1");
                db.insertOrThrow(tables[i], null, row);
            }
            // Each table holds one row before deletion, so the zero counts afterwards show that
            // the deletion emptied it.
            assertEquals(1, rows(helpers[i], tables[i]));
        }

        confirm(phone, R.id.layoutAccountDelete);
        phone.waitFor(LoginActivity.class, 5000);
        assertEquals("", PropertyManager.getInstance().get_user_id());
        // The birth date and the device serial are kept in other managers than the user id, and
        // the same deletion must clear each of them.
        assertEquals("", MedicalManager.getInstance().get_medical_birth());
        assertEquals("", BluetoothManager.getInstance().get_user_device_serial());
        for (int i = 0; i < 3; i++) assertEquals(0, rows(helpers[i], tables[i]));
        // The server no longer knows the user.
        assertEquals("0", post("push/login", new FormBody.Builder().add("user_id", user)).get("is_success").getAsString());
    }

    /** Opens a Facebook session of the given user, as the Facebook sign-in left it. */
    private static void facebookSession(String user) {
        AccessToken.setCurrentAccessToken(new AccessToken("fbtoken", FacebookSdk.getApplicationId(), user,
                null, null, null, null, null, null));
    }

    @Test
    public void refusedReplies() throws Exception {
        TestSupport.freshProcess();
        Phone phone = new Phone();
        // A logout the server refuses (user unknown there) still signs the Facebook user out.
        String facebook = signIn(app, true);
        facebookSession(facebook);
        // Deleting the user on the server beforehand makes the server refuse the app's logout
        // request.
        post("auth/delete_account", new FormBody.Builder().add("user_id", facebook));
        confirm(phone, R.id.layoutLogout);
        phone.waitFor(LoginActivity.class, 5000);
        assertEquals("", PropertyManager.getInstance().get_user_id());
        assertNull(AccessToken.getCurrentAccessToken());

        // A refused deletion shows its dialog; confirming it clears the prefs and leads to Login.
        String user = signIn(app, false);
        // The account is deleted on the server first, so the app's own deletion request gets a
        // refusal.
        post("auth/delete_account", new FormBody.Builder().add("user_id", user));
        confirm(phone, R.id.layoutAccountDelete);
        // String.valueOf turns a null message into "null", so the poll keeps waiting instead of
        // throwing until the error dialog replaces the confirm dialog, for up to 5000 ms.
        phone.waitUntil(() -> app.getString(R.string.dialog_return_error).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 5000);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        // While the error dialog is showing, the user id is still stored; it is cleared only once
        // that dialog is confirmed.
        assertEquals(user, PropertyManager.getInstance().get_user_id());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.waitFor(LoginActivity.class, 5000);
        assertEquals("", PropertyManager.getInstance().get_user_id());
    }
}
