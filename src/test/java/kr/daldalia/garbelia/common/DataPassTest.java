/*
 * Tests the data job's pass over the hour, day and month tables, and the Start, Home and
 * Statistics tabs that read those tables, under Robolectric. Every test begins in setUp:
 * freshProcess restarts the app, which schedules the job, and the default zone is shifted so that
 * local time reads a chosen moment; restoreZone puts the saved zone back afterwards. Rows are
 * written straight into the tables as text through the helpers, and single values are read back
 * with a check that exactly one row matches. Each test then either runs the job once through
 * runDataJob or opens the main activity and reads the views of its tab fragments.
 */
package kr.daldalia.garbelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.omadahealth.circularbarpager.library.CircularBarPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorBuilder;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import kr.daldalia.garbelia.GARBELIAActivity;
import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.TestSupport;
import kr.daldalia.garbelia.common.database.dayDataDBHelper;
import kr.daldalia.garbelia.common.database.hourDataDBHelper;
import kr.daldalia.garbelia.common.database.monthDataDBHelper;
import kr.daldalia.garbelia.common.job.GARBELIADataJob;
import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.common.manager.datamanager.PedometerManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.common.service.GARBELIADataService;
import kr.daldalia.garbelia.fragment.HomeFragment;
import kr.daldalia.garbelia.fragment.StartFragment;
import kr.daldalia.garbelia.fragment.StatisticsFragment;
import kr.daldalia.garbelia.host.Phone;

/**
 * Jobs 9-12: the data job's pass over the hour, day and month rows, and the Start, Home and
 * Statistics tabs that show them.
 *
 * The pass and the tabs read the phone's local time (Calendar, SimpleDateFormat, default zone).
 * Each test sets the phone's time zone so that "now" is a known local time: the 15th of this
 * month at 12:30, or 00:30 on the 1st for the roll-overs. The offset can be days, not hours, so
 * it is no real zone, but every date the app computes goes through its own code.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPassTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, before setUp shifts the zone, so that restoreZone puts
     * back the zone the run started with.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * The tests write rows through these helpers and read back through them what the app's pass
     * wrote, so the two share the same tables.
     */
    private final hourDataDBHelper hours = new hourDataDBHelper(app);
    private final dayDataDBHelper days = new dayDataDBHelper(app);
    private final monthDataDBHelper months = new monthDataDBHelper(app);

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // Using the 15th keeps date(-1), date(-2) and date(-10) in this month and puts date(-20)
        // in the month before, which the statistics tests rely on.
        setClock(today.withDayOfMonth(15).atTime(12, 30));
    }

    @After
    public void restoreZone() {
        // Without this, the shifted zone would carry into later tests in the same JVM.
        TimeZone.setDefault(zone);
    }

    /** Sets the phone's zone so that the local time now reads the given date and time. */
    private static void setClock(LocalDateTime local) {
        // The offset is the gap between the wanted wall-clock time, read as UTC, and the real
        // instant now. Example: if real UTC now is 08:00 on the 20th and 12:30 on the 15th is
        // wanted, the offset is 4.5 hours minus 5 days, about -115.5 hours. The int cast holds
        // because every target here lies within about 16 days of now, below the roughly 24.8 days
        // an int of milliseconds can reach.
        long offset = local.toInstant(ZoneOffset.UTC).toEpochMilli() - System.currentTimeMillis();
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    /** {yyyy, MM, dd} of today plus the given days, in the phone's local time. */
    private static String[] date(int days) {
        // Calendar.getInstance uses the default zone that setClock chose, so adding days follows
        // the shifted local date, across month ends too.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        // The pattern zero-pads, so on the 15th date(-1) gives {year, month, "14"} and months read
        // like "05"; the row and query helpers use these strings as they stand.
        return new SimpleDateFormat("yyyy MM dd", Locale.KOREA).format(day.getTime()).split(" ");
    }

    /**
     * key and columns are flat name, value, name, value arrays, and an odd length throws
     * ArrayIndexOutOfBoundsException. Every value goes in through String.valueOf, so numbers are
     * stored as text, and the database is closed after the single insert.
     */
    private static void row(SQLiteOpenHelper helper, String table, Object[] key, Object[] columns) {
        ContentValues values = new ContentValues();
        for (Object[] pairs : new Object[][]{key, columns}) {
            for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insertOrThrow(table, null, values);
        db.close();
    }

    /**
     * The caller picks NO, so rows in one table need distinct numbers. HOUR names a slot one above
     * the clock hour: a pass at 12:30 writes '13', at 00:30 '01', and at 23:xx '24'.
     */
    private void hourRow(int no, String[] d, String hour, Object... columns) {
        row(hours, "TBL_HOUR_DATA", new Object[]{"NO", no, "YEAR", d[0], "MONTH", d[1], "DAY", d[2], "HOUR", hour}, columns);
    }

    private void dayRow(int no, String[] d, Object... columns) {
        row(days, "TBL_DAY_DATA", new Object[]{"NO", no, "YEAR", d[0], "MONTH", d[1], "DAY", d[2]}, columns);
    }

    private void monthRow(int no, String[] d, Object... columns) {
        row(months, "TBL_MONTH_DATA", new Object[]{"NO", no, "YEAR", d[0], "MONTH", d[1]}, columns);
    }

    /**
     * Asserts that exactly one row matches, with the query and its arguments in the failure
     * message, so a missing or duplicated row fails here rather than yielding a wrong figure;
     * finally closes the database either way.
     */
    private static int value(SQLiteOpenHelper helper, String sql, String... args) {
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            assertEquals(sql + " " + String.join("-", args), 1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }

    private int hour(String column, String[] d, String hour) {
        return value(hours, "SELECT " + column + " FROM TBL_HOUR_DATA WHERE YEAR = ? AND MONTH = ? AND DAY = ? AND HOUR = ?",
                d[0], d[1], d[2], hour);
    }

    private int day(String column, String[] d) {
        return value(days, "SELECT " + column + " FROM TBL_DAY_DATA WHERE YEAR = ? AND MONTH = ? AND DAY = ?", d[0], d[1], d[2]);
    }

    private int month(String column, String[] d) {
        return value(months, "SELECT " + column + " FROM TBL_MONTH_DATA WHERE YEAR = ? AND MONTH = ?", d[0], d[1]);
    }

    /**
     * Stores the day's running step total under today's local date; going from 1000 to 1200 means
     * 200 new steps. commit writes synchronously, so the value is saved before the pass reads it.
     */
    private void stepsToday(long steps) {
        app.getSharedPreferences("DAILY_STEPS", 0).edit()
                .putString("RECORD_DATE", new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date()))
                .putLong("STEPS", steps).commit();
    }

    /** One run of the job the app scheduled at its start, as the system's job service runs it. */
    private void runDataJob(Phone phone) {
        // The test fails unless the app's start scheduled exactly one request under the data job's
        // tag.
        Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag(GARBELIADataJob.TAG);
        assertEquals(1, jobs.size());
        JobRequest job = jobs.iterator().next();
        assertTrue(job.isPeriodic());
        // JobProxy.Common runs the pending request the way the library's job service would, and
        // the job must report SUCCESS.
        JobProxy.Common common = new JobProxy.Common(app, new JobCat("DataPassTest"), job.getJobId());
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(common.getPendingRequest(true, true), null));
        phone.settle(100);     // the pass runs in the service the job started
    }

    /**
     * Skips fragments of the right type that have no view yet, and returns the first one that has
     * a view; if there is none, it throws AssertionError, so calling it alone checks that the tab
     * is shown.
     */
    private static View tab(Activity main, Class<? extends Fragment> type) {
        for (Fragment fragment : ((GARBELIAActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return fragment.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /** A man's profile (1800 kcal a day, 100 kcal a mile) and 1000 steps today, then one run of the data job. */
    private Phone firstPassOf1000Steps() {
        // 1800 kcal over 24 hours is 75 kcal an hour, stored as 75000, so stored calories are
        // thousandths of a kcal; the tabs show them divided by 1000, with 52500 showing as "52".
        MedicalManager.getInstance().set_medical_basic_calorie("1800");    // 75000 an hour
        MedicalManager.getInstance().set_medical_gender("M");
        PedometerManager.getInstance().set_pedometer_calorie_per_mile(100);
        stepsToday(1000);
        Phone phone = new Phone();
        runDataJob(phone);
        return phone;
    }

    @Test
    public void jobRunMakesAPass() throws Exception {
        Phone phone = firstPassOf1000Steps();

        // 12:30 writes slot '13': 1000 steps x 0.659 m, round(659 x 100 x 0.0006213) = 41.
        String[] today = date(0);
        assertEquals(1000, hour("STEP", today, "13"));
        assertEquals(659, hour("DISTANCE", today, "13"));
        assertEquals(41, hour("PEDOMETER_CALORIE", today, "13"));
        // The total is the hourly basic value plus the pedometer figure, 75000 + 41 = 75041; the
        // day and month rows carry the same numbers because this is the only hour so far.
        assertEquals(75041, hour("TOTAL_CALORIE", today, "13"));
        assertEquals(1000, day("STEP", today));
        assertEquals(75041, day("TOTAL_CALORIE", today));
        assertEquals(1000, month("STEP", today));
        assertEquals(75041, month("TOTAL_CALORIE", today));
        // The stored steps are taken once.
        assertEquals(0, app.getSharedPreferences("DAILY_STEPS", 0).getLong("STEPS", -1));
    }

    @Test
    public void secondPassInAnHourAddsItsSteps() throws Exception {
        Phone phone = firstPassOf1000Steps();
        // 200 more steps by the next pass in the same hour: slot '13' holds all 1200.
        stepsToday(1200);
        app.startService(new Intent(app, GARBELIADataService.class));    // the job's next run
        phone.settle(100);

        // 200 steps: 131 m, round(131 x 100 x 0.0006213) = 8, added to the first pass's 659 m and 41.
        String[] today = date(0);
        assertEquals(1200, hour("STEP", today, "13"));
        assertEquals(790, hour("DISTANCE", today, "13"));
        assertEquals(49, hour("PEDOMETER_CALORIE", today, "13"));
        // The second pass adds only its pedometer part, giving 75000 + 49, and does not add a
        // second hourly basic value.
        assertEquals(75049, hour("TOTAL_CALORIE", today, "13"));
        assertEquals(1200, day("STEP", today));
        assertEquals(1200, month("STEP", today));
    }

    @Test
    public void yesterdayAndLastMonthAreSummedAgainAtMidnightOfThe1st() throws Exception {
        // 00:30 on the nearest 1st: the pass re-sums yesterday (00:xx) and last month (the 1st).
        LocalDate utc = LocalDate.now(ZoneOffset.UTC);
        // Picks the nearer 1st: a day up to the 16th goes back to this month's 1st, and later days
        // go forward to the next 1st, so the shift stays within about 15 days and fits setClock's
        // int offset.
        setClock((utc.getDayOfMonth() <= 16 ? utc.withDayOfMonth(1) : utc.plusMonths(1).withDayOfMonth(1)).atTime(0, 30));
        // On the 1st, date(-1) is the last day of the month before, so yesterday's day row and
        // month row belong to last month.
        String[] today = date(0), yesterday = date(-1), dayBefore = date(-2);
        // Last month as the 23:xx pass left it: slot '24' came after yesterday's day row was summed.
        hourRow(1, yesterday, "23", "STEP", 100);
        hourRow(2, yesterday, "24", "STEP", 50);
        dayRow(1, dayBefore, "STEP", 300);
        // This day row holds only slot 23's 100 steps, and the month row 300 + 100 = 400, so slot
        // '24's 50 steps appear only if the pass sums them again.
        dayRow(2, yesterday, "STEP", 100);
        monthRow(1, yesterday, "STEP", 400);
        stepsToday(20);
        Phone phone = new Phone();
        runDataJob(phone);

        // The pass at 00:30 writes slot '01'. Yesterday becomes 100 + 50 = 150 and last month 300
        // + 150 = 450, while today's 20 steps start new day and month rows.
        assertEquals(20, hour("STEP", today, "01"));
        assertEquals(150, day("STEP", yesterday));
        assertEquals(20, day("STEP", today));
        assertEquals(450, month("STEP", yesterday));
        assertEquals(20, month("STEP", today));
    }

    @Test
    public void basicCalorieFloors() throws Exception {
        // 2400 kcal over 24 hours is 100 kcal an hour, stored as 100000.
        MedicalManager.getInstance().set_medical_basic_calorie("2400");    // 100000 an hour
        String[] today = date(0), yesterday = date(-1);
        hourRow(1, today, "10", "BASIC_CALORIE", 10000, "PEDOMETER_CALORIE", 500, "TOTAL_CALORIE", 10500);
        hourRow(2, today, "11", "BASIC_CALORIE", 150000, "TOTAL_CALORIE", 150000);
        hourRow(3, yesterday, "10", "BASIC_CALORIE", 0);
        hourRow(4, yesterday, "11", "BASIC_CALORIE", 0);
        hourRow(5, date(-2), "10", "BASIC_CALORIE", 0);       // a day without a day row
        dayRow(1, yesterday, "BASIC_CALORIE", 1000, "PEDOMETER_CALORIE", 2000, "TOTAL_CALORIE", 3000);
        Phone phone = new Phone();
        runDataJob(phone);

        // Today's hour rows are raised to the hourly value, never lowered.
        assertEquals(100500, hour("TOTAL_CALORIE", today, "10"));
        // Hour 10's basic value of 10000 is raised to 100000, so its total becomes 100000 + 500;
        // hour 11's 150000 is already above the floor and is kept.
        assertEquals(150000, hour("BASIC_CALORIE", today, "11"));
        // Slot '13' is new: this pass writes it at 12:30 with the hourly value, and it becomes
        // today's third hour row.
        assertEquals(100000, hour("BASIC_CALORIE", today, "13"));
        // A day row: the hourly value times its hour rows (3 today, 2 yesterday).
        assertEquals(300000, day("BASIC_CALORIE", today));
        // The day value counts hour rows rather than summing them, so hour 11's 150000 still
        // counts as 100000, giving 300000. Totals add the pedometer figures: 300000 + 500 today,
        // and 200000 + 2000 from yesterday's day row.
        assertEquals(300500, day("TOTAL_CALORIE", today));
        assertEquals(202000, day("TOTAL_CALORIE", yesterday));
        // The month row: hour rows of the days that have a day row.
        assertEquals(500000, month("BASIC_CALORIE", today));
        // The month counts 3 + 2 hour rows, so 5 × 100000 = 500000; the hour row from two days
        // ago, which has no day row, is left out. The total adds 500 + 2000.
        assertEquals(502500, month("TOTAL_CALORIE", today));
    }

    @Test
    public void startTab() throws Exception {
        String[] today = date(0), twoDaysAgo = date(-2);
        PropertyManager.getInstance().set_user_name("Mina");
        // Joined two days ago at 09:00, so today is counted as day 3.
        PropertyManager.getInstance().set_user_join_time(String.join("-", twoDaysAgo) + " 09:00:00");
        PropertyManager.getInstance().set_user_profile_image_url("https://localhost:1/mina.png");
        BluetoothManager.getInstance().set_user_feedback_target("P");
        BluetoothManager.getInstance().set_user_vibration_strength("E");
        hourRow(1, today, "10", "BASIC_CALORIE", 30000, "PEDOMETER_CALORIE", 2000, "DEVICE_CALORIE", 500);
        hourRow(2, today, "11", "BASIC_CALORIE", 20000);
        hourRow(3, twoDaysAgo, "11", "BASIC_CALORIE", 90000);
        Phone phone = new Phone();
        Activity main = phone.open(new Intent(app, GARBELIAActivity.class));
        phone.settle(300);

        View start = tab(main, StartFragment.class);
        assertEquals("3", text(start, R.id.textDays));
        assertEquals("Mina", text(start, R.id.textNick));
        // No thumbnail: the profile picture goes to Picasso, which shows its placeholder first.
        ImageView picture = start.findViewById(R.id.imageProfile);
        assertEquals(R.mipmap.ic_folder_x, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // Today's two hour rows give 30000 + 2000 + 500 + 20000 = 52500, shown as "52"; the row
        // from two days ago is not counted.
        assertEquals("52", text(start, R.id.start_current_calorie));
        // The stored "P" shows as "Phone" and "E" as "Easy"; clicking the radio buttons below
        // writes "F" and "H" back at once.
        assertEquals("Phone", text(start, R.id.textFeedbackLeft));
        assertEquals("Easy", text(start, R.id.textVibrationLeft));

        start.findViewById(R.id.radioFeedbackGARBELIA).performClick();
        start.findViewById(R.id.radioVibrationHard).performClick();
        assertEquals("F", BluetoothManager.getInstance().get_user_feedback_target());
        assertEquals("H", BluetoothManager.getInstance().get_user_vibration_strength());

        start.findViewById(R.id.startButton).performClick();
        phone.waitUntil(() -> phone.top() != main, 5000);
        assertTrue(PropertyManager.getInstance().get_garbelia_start());
        // Returns only if the new top activity shows the Home tab, otherwise it throws.
        tab(phone.top(), HomeFragment.class);
    }

    @Test
    public void daysCountAcrossASpringForward() throws Exception {
        // Daylight saving began yesterday (the 14th) at 02:00, so yesterday had 23 hours; the
        // local time now is still the 15th at 12:30.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, as SimpleTimeZone expects. With day-of-week 0, the rule
        // days are exactly the 14th and the 28th, each at 7200000 ms, which is 02:00. The raw
        // offset is one hour lower, and the saving hour in force on the 15th adds it back, so
        // local time still reads 12:30.
        TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() - 3600000, "Test",
                month, 14, 0, 7200000, month, 28, 0, 7200000));
        String[] today = date(0);
        PropertyManager.getInstance().set_user_join_time(String.join("-", date(-2)) + " 09:00:00");
        Phone phone = new Phone();
        Activity main = phone.open(new Intent(app, GARBELIAActivity.class));
        phone.settle(300);

        // Still "3", as in startTab, even though one of the counted days had 23 hours.
        assertEquals("3", text(tab(main, StartFragment.class), R.id.textDays));
        View stats = tab(main, StatisticsFragment.class);
        stats.findViewById(R.id.imageLeftShift).performClick();
        stats.findViewById(R.id.imageLeftShift).performClick();
        stats.findViewById(R.id.imageRightShift).performClick();
        // Two steps back reach the 13th, one forward reaches the 14th (the 23-hour day), and one
        // more reaches the 15th, so each arrow moves exactly one calendar day.
        assertEquals(today[1] + "/14", text(stats, R.id.textPeriod));
        stats.findViewById(R.id.imageRightShift).performClick();
        assertEquals(today[1] + "/15", text(stats, R.id.textPeriod));

        tab(main, StartFragment.class).findViewById(R.id.startButton).performClick();
        phone.waitUntil(() -> phone.top() != main, 5000);
        phone.settle(300);
        // The Home tab shows the same day count as the Start tab.
        assertEquals("3", text(tab(phone.top(), HomeFragment.class), R.id.textDays));
    }

    @Test
    public void homeTab() throws Exception {
        String[] today = date(0);
        MedicalManager.getInstance().set_medical_day_calorie("2000");
        PropertyManager.getInstance().set_garbelia_start(true);
        hourRow(1, today, "10", "BASIC_CALORIE", 500000, "PEDOMETER_CALORIE", 100000, "WEAR_TIME", 1800, "VIBRATION", 3);
        hourRow(2, today, "11", "BASIC_CALORIE", 300000, "WEAR_TIME", 1890, "VIBRATION", 4);
        hourRow(3, date(-1), "11", "BASIC_CALORIE", 900000, "WEAR_TIME", 6000, "VIBRATION", 9);
        Phone phone = new Phone();
        Activity main = phone.open(new Intent(app, GARBELIAActivity.class));
        phone.settle(1500);

        View home = tab(main, HomeFragment.class);
        // Today's two rows give 500000 + 100000 + 300000 = 900000, shown as "900"; yesterday's
        // 900000 is left out.
        assertEquals("900", text(home, R.id.home_current_calorie));
        assertEquals("2000", text(home, R.id.main_day_calorie));
        // 900 out of the 2000 target is 45 percent.
        assertEquals(45f, ((CircularBarPager) home.findViewById(R.id.circularBarPager)).getCircularBar().getProgress(), 0f);
        // 3690 seconds is 61.5 minutes, shown truncated as "61".
        assertEquals("61", text(home, R.id.main_wear_time));          // (1800 + 1890) s
        // Today's 3 + 4; yesterday's 9 is not counted.
        assertEquals("7", text(home, R.id.main_vibration_count));
    }

    @Test
    public void homeTabWithoutADayTarget() throws Exception {
        PropertyManager.getInstance().set_garbelia_start(true);
        hourRow(1, date(0), "10", "BASIC_CALORIE", 500000);
        Phone phone = new Phone();
        Activity main = phone.open(new Intent(app, GARBELIAActivity.class));
        phone.settle(1500);

        View home = tab(main, HomeFragment.class);
        // With no day target stored, the target shows "0" and the ring stays at 0 even though
        // today holds 500000.
        assertEquals("0", text(home, R.id.main_day_calorie));
        assertEquals(0f, ((CircularBarPager) home.findViewById(R.id.circularBarPager)).getCircularBar().getProgress(), 0f);
    }

    @Test
    public void statisticsTab() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_STEP_COUNTER).build());
        PropertyManager.getInstance().set_garbelia_start(true);
        String[] today = date(0);
        String mm = today[1];
        hourRow(1, today, "10", "TOTAL_CALORIE", 150000, "STEP", 1000, "DISTANCE", 659, "WEAR_TIME", 3600, "KEEP_TIME", 1800);
        hourRow(2, today, "13", "TOTAL_CALORIE", 50000, "STEP", 500, "DISTANCE", 330);
        dayRow(1, date(-10), "TOTAL_CALORIE", 800000, "STEP", 6000);
        dayRow(2, date(-1), "TOTAL_CALORIE", 400000, "STEP", 3000);
        dayRow(3, today, "TOTAL_CALORIE", 200000, "STEP", 1500);
        Phone phone = new Phone();
        Activity main = phone.open(new Intent(app, GARBELIAActivity.class));
        phone.settle(300);
        View stats = tab(main, StatisticsFragment.class);
        LineChart chart = stats.findViewById(R.id.chart);

        // The day view reads today's hour rows: 150000 + 50000 shows as "200", 1000 + 500 steps,
        // and 659 + 330 = 989 m, while wear 3600 s and keep 1800 s show as 60 and 30 minutes.
        assertEquals(mm + "/15", text(stats, R.id.textPeriod));
        assertEquals("200", text(stats, R.id.textCalorie));
        assertEquals("1500", text(stats, R.id.textStep));
        assertEquals("989", text(stats, R.id.textDistance));
        assertEquals("60", text(stats, R.id.textWearTime));
        assertEquals("30", text(stats, R.id.textKeepTime));
        LineDataSet points = chart.getData().getDataSetByIndex(0);
        // 25 points, one for each slot from '00' to '24', so the index equals the slot: indices 10
        // and 13 hold 150 and 50.
        assertEquals(25, points.getEntryCount());
        assertEquals(150f, points.getEntryForIndex(10).getY(), 0f);
        assertEquals(50f, points.getEntryForIndex(13).getY(), 0f);

        stats.findViewById(R.id.radioPeriodWeek).performClick();
        // The week runs from the 9th to the 15th and holds the day rows of the 14th and the 15th,
        // giving 400 + 200 and 3000 + 1500 steps; the 14th is point 5.
        assertEquals(mm + "/09 ~ " + mm + "/15", text(stats, R.id.textPeriod));
        assertEquals("600", text(stats, R.id.textCalorie));
        assertEquals("4500", text(stats, R.id.textStep));
        points = chart.getData().getDataSetByIndex(0);
        assertEquals(7, points.getEntryCount());
        assertEquals(400f, points.getEntryForIndex(5).getY(), 0f);

        stats.findViewById(R.id.imageLeftShift).performClick();
        // One week back, from the 2nd to the 8th, holds only the 5th's 800000.
        assertEquals(mm + "/02 ~ " + mm + "/08", text(stats, R.id.textPeriod));
        assertEquals("800", text(stats, R.id.textCalorie));
        stats.findViewById(R.id.imageRightShift).performClick();
        stats.findViewById(R.id.imageRightShift).performClick();     // forward stops at today
        assertEquals(mm + "/09 ~ " + mm + "/15", text(stats, R.id.textPeriod));
        assertEquals("600", text(stats, R.id.textCalorie));

        stats.findViewById(R.id.radioPeriodMonth).performClick();
        // The month view sums all three day rows, 800 + 400 + 200 and 6000 + 3000 + 1500 steps,
        // with one point per day of the month; the 5th is at index 4.
        assertEquals(mm, text(stats, R.id.textPeriod));
        assertEquals("1400", text(stats, R.id.textCalorie));
        assertEquals("10500", text(stats, R.id.textStep));
        points = chart.getData().getDataSetByIndex(0);
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DATE), points.getEntryCount());
        assertEquals(800f, points.getEntryForIndex(4).getY(), 0f);
    }

    @Test
    public void statisticsFloorsKeepToTheShownPeriod() throws Exception {
        PropertyManager.getInstance().set_garbelia_start(true);
        String[] today = date(0);
        // Today's day row lags behind its hour rows until the next pass.
        hourRow(1, today, "10", "TOTAL_CALORIE", 500000);
        dayRow(1, today, "TOTAL_CALORIE", 200000);
        dayRow(2, date(-10), "TOTAL_CALORIE", 100000);
        dayRow(3, date(-20), "TOTAL_CALORIE", 150000);      // last month
        Phone phone = new Phone();
        Activity main = phone.open(new Intent(app, GARBELIAActivity.class));
        phone.settle(300);
        View stats = tab(main, StatisticsFragment.class);
        // The day view sums today's hour rows, 500000, rather than showing the lagging day row's
        // 200000.
        assertEquals("500", text(stats, R.id.textCalorie));

        // Today's figure floors this week and this month, which hold today, and no other.
        stats.findViewById(R.id.radioPeriodWeek).performClick();
        // The week's day rows give 200000, which is raised to today's 500000.
        assertEquals("500", text(stats, R.id.textCalorie));
        stats.findViewById(R.id.imageLeftShift).performClick();
        // The week before holds only the 5th's 100000, and no floor applies to it.
        assertEquals("100", text(stats, R.id.textCalorie));
        stats.findViewById(R.id.imageRightShift).performClick();
        stats.findViewById(R.id.radioPeriodMonth).performClick();
        // The month's day rows give 200000 + 100000 = 300000, raised to 500000; the month before
        // holds only the 150000 row.
        assertEquals("500", text(stats, R.id.textCalorie));
        stats.findViewById(R.id.imageLeftShift).performClick();
        assertEquals("150", text(stats, R.id.textCalorie));
    }

    @Test
    public void statisticsMonthArrowFromThe1st() throws Exception {
        PropertyManager.getInstance().set_garbelia_start(true);
        String[] today = date(0);
        Phone phone = new Phone();
        Activity main = phone.open(new Intent(app, GARBELIAActivity.class));
        phone.settle(300);
        View stats = tab(main, StatisticsFragment.class);

        // Back to the 1st of the latest month that is longer than the month before it.
        LocalDate now = LocalDate.of(Integer.parseInt(today[0]), Integer.parseInt(today[1]), Integer.parseInt(today[2]));
        // The loop walks back from this month's 1st until it finds a month longer than the one
        // before it; a 30-day month after a 31-day one is passed over. March is always longer than
        // February, so the loop ends within a year.
        LocalDate first = now.withDayOfMonth(1);
        while (first.lengthOfMonth() <= first.minusMonths(1).lengthOfMonth()) first = first.minusMonths(1);
        long back = ChronoUnit.DAYS.between(first, now);
        stats.findViewById(R.id.radioPeriodWeek).performClick();
        // Week steps cover back / 7 and day steps cover the rest, so 40 days back gives 5 week
        // steps then 5 day steps; the day view must then read that 1st.
        for (int i = 0; i < back / 7; i++) stats.findViewById(R.id.imageLeftShift).performClick();
        stats.findViewById(R.id.radioPeriodDay).performClick();
        for (int i = 0; i < back % 7; i++) stats.findViewById(R.id.imageLeftShift).performClick();
        assertEquals(String.format("%02d/01", first.getMonthValue()), text(stats, R.id.textPeriod));

        stats.findViewById(R.id.radioPeriodMonth).performClick();
        stats.findViewById(R.id.imageLeftShift).performClick();
        // From that 1st, one month arrow back must show the shorter month before it.
        assertEquals(String.format("%02d", first.minusMonths(1).getMonthValue()), text(stats, R.id.textPeriod));
    }
}
