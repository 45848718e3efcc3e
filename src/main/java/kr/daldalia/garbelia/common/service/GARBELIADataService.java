/*
 * Keeps hourly, daily and monthly activity rows in three SQLite tables up to date from pedometer
 * counters and a stored daily basic calorie figure. One pass fixes the current date and hour in
 * shared fields and reads the current hour's row. It then derives this pass's step, distance and
 * calorie deltas, writes them into that row, and resets the counters held by PedometerManager.
 * Next it rebuilds today's day row as the sum of today's hour rows and this month's row as the sum
 * of its day rows, and refreshes yesterday and last month at the day and month boundary. Last, it
 * raises stored basic calorie values that fall below the full hourly rate. The steps pass results
 * to each other through instance fields rather than arguments, so the order inside
 * CreateGARBELIAData matters.
 */
package kr.daldalia.garbelia.common.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.common.constant.Constants;
import kr.daldalia.garbelia.common.database.dayDataDBHelper;
import kr.daldalia.garbelia.common.database.hourDataDBHelper;
import kr.daldalia.garbelia.common.database.monthDataDBHelper;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.common.manager.datamanager.PedometerManager;
import kr.daldalia.garbelia.pedometer.distance.DistanceCalculator;

/**
 * A started service that recomputes hourly, daily and monthly GARBELIA rows in SQLite. onBind returns
 * null, so it cannot be bound. Each onStartCommand runs one full pass synchronously on the main
 * thread, and whoever starts the service decides how often passes happen.
 */
public class GARBELIADataService extends Service {

    /**
     * Cursor and database fields are reused by several methods; each method opens a handle, reads
     * or writes, and closes it before returning, so a later method reopens rather than relying on
     * one left open.
     */
    Cursor cursor, innerCursor, selectCursor;
    SharedPreferences prefs;

    /**
     * Zero-padded date parts set by GetCurrentTime; every query in a pass uses them to pick the
     * current hour, day and month rows, so GetCurrentTime has to run first.
     */
    String sYear, sMonth, sDay;
    /**
     * Both hold yyyy-MM-dd strings that CalculatePedometer compares to decide whether the stored
     * daily step count belongs to the current date.
     */
    String today, mRecordDate;

    /**
     * Created once in onCreate; each pass opens databases from them as needed.
     */
    hourDataDBHelper hourDBHelper = null;
    dayDataDBHelper dayDBHelper = null;
    monthDataDBHelper monthDBHelper = null;

    SQLiteDatabase db, updateDB, selectDB, innerDB;

    Calendar calendar;
    SharedPreferences.Editor editor;

    private static final String TAG ="GARBELIADataService";

    String sqlSelect, sqlQuery;

    String currentTime;
    String p_DBStatus, p_DBUpdateTime;
    String info_DBStatus, info_DBUpdateTime;

    /**
     * Numeric clock parts from the same Calendar reading; the 01 to 24 hour label is built from
     * nHour, not from sHour.
     */
    int nYear, nMonth, nDay, nHour, nMinute, nSecond;
    String sHour, sMinute, sSecond;

    /**
     * The p_ values are read from PedometerManager in CalculatePedometer; basic_Calorie is this
     * hour's share of the daily basic calorie up to the current minute.
     */
    int basic_Calorie = 0, p_Calorie = 0, p_Step = 0, p_SavedStep = 0, p_Distance = 0, p_CalPerMile = 0;
    /**
     * info_Calorie is written as DEVICE_CALORIE and is set to 0 by CalculateGARBELIA on every
     * pass.
     */
    int info_Calorie = 0, info_WearTime = 0, info_KeepTime = 0, info_VibrationCount = 0;
    /**
     * The cal_ values are this pass's results: cal_Step and cal_Distance are deltas added to the
     * hour row, cal_Calorie is the hour total, and the wear, keep and vibration values are written
     * as they stand.
     */
    int cal_Calorie = 0, cal_Step = 0, cal_Distance = 0, cal_WearTime = 0, cal_KeepTime = 0, cal_VibrationCount = 0;

    /**
     * Snapshot of the current hour row; hour_Step feeds the step baseline and hour_No selects the
     * row to update. checkGARBELIAData may later overwrite these fields while it loops, leaving
     * the last looped row in them.
     */
    int hour_No, hour_BasicCalorie, hour_Step, hour_Distance, hour_PedometerCalorie;
    int hour_WearTime, hour_KeepTime, hour_VibrationCount, hour_DeviceCalorie, hour_TotalCalorie;

    /**
     * Snapshot of today's day row; day_No is the update key, and checkGARBELIADayData later reuses
     * these fields as loop variables.
     */
    int day_No, day_BasicCalorie, day_Step, day_Distance, day_PedometerCalorie;
    int day_WearTime, day_KeepTime, day_VibrationCount, day_DeviceCalorie, day_TotalCalorie;

    /**
     * Snapshot of this month's row; month_No is the update key, and checkGARBELIAMonthData later
     * reuses these fields as loop variables.
     */
    int month_No, month_BasicCalorie, month_Step, month_Distance, month_PedometerCalorie;
    int month_WearTime, month_KeepTime, month_VibrationCount, month_DeviceCalorie, month_TotalCalorie;

    /**
     * Steps read from the DAILY_STEPS preference; -1 until a read happens, and kept from an
     * earlier pass of this service instance when the stored date is not today.
     */
    long mSteps = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Helpers are built once per service instance, before any start command arrives, so every
        // pass can use them.
        InitTables();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs a full pass for every start request, whether it is the first one or a repeat while
        // the service already exists.
        CreateGARBELIAData();
        // Keeps the restart mode that Service chooses by default rather than picking one here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void InitTables() {
        hourDBHelper = new hourDataDBHelper(this);
        dayDBHelper = new dayDataDBHelper(this);
        monthDBHelper = new monthDataDBHelper(this);
    }

    private void CreateGARBELIAData() {
        // Sets every date and time field used later, and keeps the formatted timestamp for
        // InitGARBELIAData to store as the update time.
        currentTime = GetCurrentTime();

        // Must run before CalculatePedometer: it loads hour_Step, which can raise the step
        // baseline, and hour_No, which SaveGARBELIAData updates. When no row matches, both are 0.
        boolean currentHourDataExists = GetCurrentHourGARBELIAData();
        // basic_Calorie and info_Calorie have to be set before SaveGARBELIAData sums them into
        // cal_Calorie.
        CalculateBasicCalorie();
        CalculatePedometer();
        CalculateGARBELIA();

        boolean saveResult;
        if ( currentHourDataExists ) {
            saveResult = SaveGARBELIAData("Update", hour_No);
        } else {
            // A new hour row is numbered one past the NO that FindLastData returns; with an empty
            // table that is 1.
            saveResult = SaveGARBELIAData("Insert", (FindLastData("TBL_HOUR_DATA") + 1));
        }

        // SaveGARBELIAData returns false only for a flag other than "Insert" or "Update". The
        // pedometer counters are reset only after a row has been written.
        if (saveResult)
            InitGARBELIAData();

        // The day row is rebuilt after the hour row is written, so today's sum includes this
        // pass's steps.
        boolean currentDayDataExists = GetCurrentDayGARBELIAData();
        if ( currentDayDataExists ) {
            SaveGARBELIADayData("Update", day_No);
        } else {
            SaveGARBELIADayData("Insert", (FindLastData("TBL_DAY_DATA") + 1));
        }

        // Month totals are summed from day rows, so this has to follow the day save to include
        // today's new figures.
        boolean currentMonthDataExists = GetCurrentMonthGARBELIAData();
        if ( currentMonthDataExists ) {
            SaveGARBELIAMonthData("Update", month_No);
        } else {
            SaveGARBELIAMonthData("Insert", (FindLastData("TBL_MONTH_DATA") + 1));
        }

        // True for every pass between 00:00 and 00:59; each such pass re-sums yesterday's hour
        // rows, including the row labelled 24 that was written during 23:xx.
        if ( sHour.equals("00") ) {
            SaveGARBELIAYesterdayData();
        }
        // True on every pass on the first of a month. At hour 00 yesterday's day row has already
        // been refreshed above, so last month's sum includes it; at hour 00 on other days the
        // refreshed yesterday row reaches this month's total only on a later pass.
        if ( sDay.equals("01") ) {
            SaveGARBELIABeforeMonthData();
        }
        // Runs after all saves, so the raised basic values are the last ones written; the next
        // pass's hour update sets the current hour's BASIC_CALORIE back to the minute share, and
        // these checks raise it again.
        checkGARBELIAData();
        checkGARBELIADayData();
        checkGARBELIAMonthData();

    }

    /**
     * Builds a yyyy-MM-dd HH:mm:ss string from one Calendar reading and leaves the padded parts in
     * the s fields for the rest of the pass.
     */
    private String GetCurrentTime() {
        String result;
        String currentTime;
        // check time
        calendar = Calendar.getInstance();
        nYear = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, hence the increment: March reads as 2 and becomes 3.
        nMonth = calendar.get(Calendar.MONTH);
        nMonth += 1;
        nDay = calendar.get(Calendar.DAY_OF_MONTH);

        // HOUR_OF_DAY runs from 0 to 23, so the time part is 24-hour; the hour labels elsewhere
        // add one to it.
        nHour = calendar.get(Calendar.HOUR_OF_DAY);
        nMinute = calendar.get(Calendar.MINUTE);
        nSecond = calendar.get(Calendar.SECOND);

        // year
        sYear = String.valueOf(nYear);
        // month
        sMonth = String.valueOf(nMonth);
        // date
        sDay = String.valueOf(nDay);

        // hour
        sHour = String.valueOf(nHour);
        // minute
        sMinute = String.valueOf(nMinute);
        // second
        sSecond = String.valueOf(nSecond);

        // Single-digit parts get a leading zero so they match the two-character strings this class
        // writes: month 3, day 7 and 9:05:02 become 03, 07 and 09:05:02.
        if( sMonth.length() < 2 ) { sMonth = "0" + sMonth; }
        if( sDay.length() < 2 ) { sDay = "0" + sDay; }
        if( sHour.length() < 2 ) { sHour = "0" + sHour; }
        if( sMinute.length() < 2 ) { sMinute = "0" + sMinute; }
        if( sSecond.length() < 2 ) { sSecond = "0" + sSecond; }

        currentTime = sYear + "-" + sMonth + "-" + sDay + " " + sHour + ":" + sMinute + ":" + sSecond;

        result = currentTime;

        return result;
    }

    /**
     * Loads the current hour row into the hour_ fields, or zeros them when none exists, and
     * reports whether one was found so the caller chooses update or insert.
     */
    private boolean GetCurrentHourGARBELIAData() {
        boolean result = false;

        // Hour rows are labelled by the hour that ends the slot, 01 to 24. During 13:xx the row is
        // HOUR '14', during 23:xx it is '24', and during 00:xx it is '01'. SaveGARBELIAData builds
        // the same label, so both places must change together.
        String nowHour = String.valueOf(nHour+1);
        if(nowHour.length() < 2 ) { nowHour = "0" + nowHour; }

        db = hourDBHelper.getReadableDatabase();
        // Values are compared as quoted text, so they must carry the same padding as when written;
        // if several rows match, only the first is read.
        sqlSelect = "SELECT * FROM TBL_HOUR_DATA WHERE YEAR = '" + sYear + "' AND MONTH = '" + sMonth + "' AND DAY = '" + sDay + "' AND HOUR = '" + nowHour +"'";
        cursor = db.rawQuery(sqlSelect,null);
        if (cursor.moveToFirst()) {
            hour_No = cursor.getInt(cursor.getColumnIndex("NO"));
            hour_BasicCalorie = cursor.getInt(cursor.getColumnIndex("BASIC_CALORIE"));
            hour_Step = cursor.getInt(cursor.getColumnIndex("STEP"));
            hour_Distance = cursor.getInt(cursor.getColumnIndex("DISTANCE"));
            hour_PedometerCalorie = cursor.getInt(cursor.getColumnIndex("PEDOMETER_CALORIE"));
            hour_WearTime = cursor.getInt(cursor.getColumnIndex("WEAR_TIME"));
            hour_KeepTime = cursor.getInt(cursor.getColumnIndex("KEEP_TIME"));
            hour_VibrationCount = cursor.getInt(cursor.getColumnIndex("VIBRATION"));
            hour_DeviceCalorie = cursor.getInt(cursor.getColumnIndex("DEVICE_CALORIE"));
            hour_TotalCalorie = cursor.getInt(cursor.getColumnIndex("TOTAL_CALORIE"));

        }else{
            // Zeroing clears values left from an earlier pass or from checkGARBELIAData's loop, so
            // an old hour_Step cannot lift the step baseline for a new hour.
            hour_No = 0;
            hour_BasicCalorie = 0;
            hour_Step = 0;
            hour_Distance = 0;
            hour_PedometerCalorie = 0;
            hour_WearTime = 0;
            hour_KeepTime = 0;
            hour_VibrationCount = 0;
            hour_DeviceCalorie = 0;
            hour_TotalCalorie = 0;

        }
        cursor.close();
        db.close();

        if(cursor.moveToFirst()) {
            result = true;

        } else {
            result = false;
        }
        return result;
    }

    /**
     * Gives this hour's basic calorie share up to the current minute, or 0 when no daily figure is
     * set.
     */
    private void CalculateBasicCalorie() {
        // An empty string means no daily value; any other text must parse as an integer, or
        // Integer.valueOf throws NumberFormatException and the pass stops.
        if ( MedicalManager.getInstance().get_medical_basic_calorie().equals("") ) {
            basic_Calorie = 0;
        } else {
            calendar = Calendar.getInstance();
            // Scaled daily figure spread over 24 hours with integer division: 2400 gives 2400 *
            // 1000 / 24 = 100000 per hour. The multiplication stays in int range only for daily
            // values up to 2147483.
            int  BasicCalorie = Integer.valueOf(MedicalManager.getInstance().get_medical_basic_calorie()) * 1000 / 24;
            // Per-minute share times the minute of the hour, truncated at each step: 100000 / 60 =
            // 1666, and at minute 30 the result is 1666 * 30 = 49980.
            basic_Calorie = BasicCalorie / 60 * calendar.get(Calendar.MINUTE);
            if ( basic_Calorie > BasicCalorie ) {
                basic_Calorie = BasicCalorie;
            }
        }
    }

    /**
     * Works out how many new steps arrived since the last write, converts them to distance and
     * pedometer calorie, then clears the stored daily steps.
     */
    private void CalculatePedometer() {
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date());
        prefs = getSharedPreferences("DAILY_STEPS", MODE_PRIVATE);
        mRecordDate = prefs.getString("RECORD_DATE", "");
        // read pedometer data
        if ( today.equals(mRecordDate ) ) {
            mSteps = prefs.getLong("STEPS", 0);
        }

        p_Step = PedometerManager.getInstance().get_pedometer_steps();
        p_SavedStep = PedometerManager.getInstance().get_pedometer_saved_steps();
        p_Distance = PedometerManager.getInstance().get_pedometer_distance();
        p_CalPerMile = PedometerManager.getInstance().get_pedometer_calorie_per_mile();
        p_DBStatus = PedometerManager.getInstance().get_pedometer_db_status();
        p_DBUpdateTime = PedometerManager.getInstance().get_pedometer_db_update_time();

        // The current count is the larger of the stored steps and the manager's step counter; a
        // leftover -1 loses to any counter of 0 or more.
        int s_Step = (int) (mSteps);
        if ( s_Step < p_Step ) {
            s_Step = p_Step;
        }

        // The baseline is the larger of the saved counter and the steps already in this hour's
        // row, so steps already counted are not added twice.
        int t_Step = p_SavedStep;
        if ( t_Step < hour_Step ) {
            t_Step = hour_Step;
        }

        // Example: stored steps 1200 and counter 900 give 1200; saved 300 and hour row 250 give
        // 300; the delta is 900.
        cal_Step = s_Step - t_Step;
        // A zero or negative delta adds nothing: steps, distance and pedometer calorie for this
        // pass are all 0.
        if ( cal_Step <= 0 ) {
            cal_Step = 0;
            cal_Distance = 0;
            p_Calorie = 0;
        }else{
            // Gender "M" selects the male step constant; any other value, including an empty one,
            // uses the female constant.
            if ( MedicalManager.getInstance().get_medical_gender().equals("M") ) {
                cal_Distance = (int) DistanceCalculator.getDistance(cal_Step, Constants.STEP_MALE);
            } else {
                cal_Distance = (int) DistanceCalculator.getDistance(cal_Step, Constants.STEP_FEMALE);
            }
            // Distance is already truncated to int here; its product with the per-mile calorie and
            // the conversion constant is rounded to the nearest int.
            p_Calorie = (int) Math.round((cal_Distance * p_CalPerMile) * Constants.distance_mile_to_meter);
        }

        // Marks the stored steps as consumed: RECORD_DATE becomes today and STEPS 0, so the next
        // pass on the same date reads 0 unless the preference is written again in between. apply()
        // writes to disk in the background.
        SharedPreferences.Editor editor = getSharedPreferences("DAILY_STEPS", MODE_PRIVATE).edit();
        editor.putString("RECORD_DATE", today);
        editor.putLong("STEPS", 0);
        editor.apply();

    }

    /**
     * Device calorie for the pass is fixed at 0, and that 0 flows into DEVICE_CALORIE and into
     * every total built from it.
     */
    private void CalculateGARBELIA() {
        info_Calorie = 0;
    }

    /**
     * Writes this pass's values into the current hour row; flag picks an insert with savedCount as
     * the new NO or an update of the row whose NO is savedCount.
     */
    private boolean SaveGARBELIAData(String flag, int savedCount) {
        boolean result = true;

        // Example: basic 49980, pedometer 5 and device 0 give 49985.
        cal_Calorie = basic_Calorie + p_Calorie + info_Calorie;

        // Same 01 to 24 label as GetCurrentHourGARBELIAData, so the insert lands where the next
        // lookup searches.
        String nowHour = String.valueOf(nHour+1);
        if( nowHour.length() < 2 ) {
            nowHour = "0" + nowHour;
        }

        // Left empty for an unknown flag, which is how the check below detects it.
        sqlQuery = "";
        switch (flag) {
            case "Insert":
                // INSERT OR REPLACE resolves a uniqueness conflict by deleting the old row first
                // rather than failing.
                sqlQuery = "INSERT OR REPLACE INTO TBL_HOUR_DATA (NO, YEAR, MONTH, DAY, HOUR, BASIC_CALORIE, STEP, DISTANCE, PEDOMETER_CALORIE, WEAR_TIME, KEEP_TIME, VIBRATION, DEVICE_CALORIE, TOTAL_CALORIE) VALUES ("
                        + savedCount + ", '" + sYear + "', '" + sMonth + "', '" + sDay + "', '" + nowHour +"', "
                        + basic_Calorie + ", " + cal_Step + ", " + cal_Distance + ", " + p_Calorie + ", " + cal_WearTime + ", " + cal_KeepTime + ", " + cal_VibrationCount + ", "
                        + info_Calorie + ", " + cal_Calorie + ")";
                break;
            // BASIC_CALORIE is replaced, not added, because basic_Calorie already covers the hour
            // up to now. TOTAL_CALORIE is basic plus old and new pedometer calorie plus device,
            // e.g. 49980 + 20 + 5 + 0 = 50005. Wear, keep and vibration are overwritten.
            case "Update":
                // This pass's steps, distance and pedometer calorie add to those the hour row holds.
                sqlQuery = "UPDATE TBL_HOUR_DATA SET BASIC_CALORIE = " + basic_Calorie + ", STEP = " + (hour_Step + cal_Step)
                        + ", DISTANCE = " + (hour_Distance + cal_Distance) + ", PEDOMETER_CALORIE = " + (hour_PedometerCalorie + p_Calorie)
                        + ", WEAR_TIME = " + cal_WearTime + ", KEEP_TIME = " + cal_KeepTime + ", VIBRATION = " + cal_VibrationCount
                        + ", DEVICE_CALORIE = " + info_Calorie +", TOTAL_CALORIE = " + (cal_Calorie + hour_PedometerCalorie)
                        + " WHERE NO = " + savedCount;
                break;
            default:
                break;
        }
        // An unknown flag writes nothing and leaves an error text as the database status in
        // PedometerManager; otherwise the status becomes the flag itself.
        if ( sqlQuery.equals("") ) {
            result = false;
            PedometerManager.getInstance().set_pedometer_db_status(getString(R.string.garbelia_error));
        } else {
            db = hourDBHelper.getWritableDatabase();
            db.execSQL(sqlQuery);
            db.close();
            PedometerManager.getInstance().set_pedometer_db_status(flag);
        }
        return result;
    }

    /**
     * Both step counters are set to this pass's steps, which were just added to this hour's row,
     * so the next pass's t_Step starts from that value. The update time is this pass's timestamp.
     */
    private void InitGARBELIAData() {
        PedometerManager.getInstance().set_pedometer_steps(cal_Step);
        PedometerManager.getInstance().set_pedometer_saved_steps(cal_Step);
        PedometerManager.getInstance().set_pedometer_distance(cal_Distance);
        PedometerManager.getInstance().set_pedometer_db_update_time(currentTime);

        // cal_Calorie is published as text, so a reader gets this pass's hour total, not a day
        // total.
        MedicalManager.getInstance().set_medical_consumption_calorie(String.valueOf(cal_Calorie));
    }

    /**
     * Returns the NO of the row that the SELECT, which has no ORDER BY, yields last, or 0 for an
     * empty table; callers add one to number a new row.
     */
    private int FindLastData(String tableName) {
        int result = 0;

        SQLiteDatabase sqlDB;
        Cursor cursor;

        switch (tableName) {
            case "TBL_HOUR_DATA":
                sqlDB = hourDBHelper.getReadableDatabase();
                cursor = sqlDB.rawQuery("SELECT NO FROM TBL_HOUR_DATA", null);
                break;
            case "TBL_DAY_DATA":
                sqlDB = dayDBHelper.getReadableDatabase();
                cursor = sqlDB.rawQuery("SELECT NO FROM TBL_DAY_DATA", null);
                break;
            case "TBL_MONTH_DATA":
                sqlDB = monthDBHelper.getReadableDatabase();
                cursor = sqlDB.rawQuery("SELECT NO FROM TBL_MONTH_DATA", null);
                break;
            // Unknown table names fall back to the hour table.
            default:
                sqlDB = hourDBHelper.getReadableDatabase();
                cursor = sqlDB.rawQuery("SELECT NO FROM TBL_HOUR_DATA", null);
                break;
        }

        if (cursor.moveToLast()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        sqlDB.close();

        return result;
    }

    /**
     * Same lookup as the hour version, keyed on the date alone; it fills the day_ fields or zeros
     * them.
     */
    private boolean GetCurrentDayGARBELIAData() {
        boolean result = false;

        db = dayDBHelper.getReadableDatabase();
        sqlSelect = "SELECT * FROM TBL_DAY_DATA WHERE YEAR = '" + sYear + "' AND MONTH = '" + sMonth + "' AND DAY = '" + sDay + "'";
        cursor = db.rawQuery(sqlSelect,null);

        if (cursor.moveToFirst()) {
            day_No = cursor.getInt(cursor.getColumnIndex("NO"));
            day_BasicCalorie = cursor.getInt(cursor.getColumnIndex("BASIC_CALORIE"));
            day_Step = cursor.getInt(cursor.getColumnIndex("STEP"));
            day_Distance = cursor.getInt(cursor.getColumnIndex("DISTANCE"));
            day_PedometerCalorie = cursor.getInt(cursor.getColumnIndex("PEDOMETER_CALORIE"));
            day_WearTime = cursor.getInt(cursor.getColumnIndex("WEAR_TIME"));
            day_KeepTime = cursor.getInt(cursor.getColumnIndex("KEEP_TIME"));
            day_VibrationCount = cursor.getInt(cursor.getColumnIndex("VIBRATION"));
            day_DeviceCalorie = cursor.getInt(cursor.getColumnIndex("DEVICE_CALORIE"));
            day_TotalCalorie = cursor.getInt(cursor.getColumnIndex("TOTAL_CALORIE"));

        }else{
            day_No = 0;
            day_BasicCalorie = 0;
            day_Step = 0;
            day_Distance = 0;
            day_PedometerCalorie = 0;
            day_WearTime = 0;
            day_KeepTime = 0;
            day_VibrationCount = 0;
            day_DeviceCalorie = 0;
            day_TotalCalorie = 0;

        }
        cursor.close();
        db.close();

        if(cursor.moveToFirst()) {
            result = true;

        } else {
            result = false;
        }
        return result;
    }

    /**
     * Rebuilds today's day row from scratch as the sum of all of today's hour rows, so repeated
     * passes do not double-count.
     */
    private boolean SaveGARBELIADayData(String flag, int savedCount) {
        boolean result = true;

        int d_BasicCalorie = 0, d_Step = 0, d_Distance = 0, d_PedometerCalorie = 0;
        int d_WearTime = 0, d_KeepTime = 0, d_VibrationCount = 0, d_DeviceCalorie = 0, d_TotalCalorie = 0;

        int sum_BasicCalorie = 0, sum_Step = 0, sum_Distance = 0, sum_PedometerCalorie = 0;
        int sum_WearTime = 0, sum_KeepTime = 0, sum_VibrationCount = 0, sum_DeviceCalorie = 0, sum_TotalCalorie = 0;

        sqlSelect = "SELECT * FROM TBL_HOUR_DATA WHERE YEAR = '" + sYear + "' AND MONTH = '" + sMonth + "' AND DAY = '" + sDay + "'";
        db = hourDBHelper.getReadableDatabase();
        cursor = db.rawQuery(sqlSelect,null);
        // With no hour rows for today every sum stays 0 and the row is still written. Example:
        // hour rows with STEP 300 and 900 give STEP 1200.
        if (cursor.moveToFirst()) {
            do {
                d_BasicCalorie = cursor.getInt(cursor.getColumnIndex("BASIC_CALORIE"));
                d_Step = cursor.getInt(cursor.getColumnIndex("STEP"));
                d_Distance = cursor.getInt(cursor.getColumnIndex("DISTANCE"));
                d_PedometerCalorie = cursor.getInt(cursor.getColumnIndex("PEDOMETER_CALORIE"));
                d_WearTime = cursor.getInt(cursor.getColumnIndex("WEAR_TIME"));
                d_KeepTime = cursor.getInt(cursor.getColumnIndex("KEEP_TIME"));
                d_VibrationCount = cursor.getInt(cursor.getColumnIndex("VIBRATION"));
                d_DeviceCalorie = cursor.getInt(cursor.getColumnIndex("DEVICE_CALORIE"));
                d_TotalCalorie = cursor.getInt(cursor.getColumnIndex("TOTAL_CALORIE"));

                sum_BasicCalorie += d_BasicCalorie;
                sum_Step += d_Step;
                sum_Distance += d_Distance;
                sum_PedometerCalorie += d_PedometerCalorie;
                sum_WearTime += d_WearTime;
                sum_KeepTime += d_KeepTime;
                sum_VibrationCount += d_VibrationCount;
                sum_DeviceCalorie += d_DeviceCalorie;
                sum_TotalCalorie += d_TotalCalorie;

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        sqlQuery = "";
        switch (flag) {
            case "Insert":
                sqlQuery = "INSERT OR REPLACE INTO TBL_DAY_DATA (NO, YEAR, MONTH, DAY, BASIC_CALORIE, STEP, DISTANCE, PEDOMETER_CALORIE, WEAR_TIME, KEEP_TIME, VIBRATION, DEVICE_CALORIE, TOTAL_CALORIE) VALUES ("
                        + savedCount + ", '" + sYear + "', '" + sMonth + "', '" + sDay + "', "
                        + sum_BasicCalorie + ", " + sum_Step + ", " + sum_Distance + ", " + sum_PedometerCalorie + ", "
                        + sum_WearTime + ", " + sum_KeepTime + ", " + sum_VibrationCount + ", " + sum_DeviceCalorie + ", " + sum_TotalCalorie + ")";
                break;
            case "Update":
                // The update overwrites every column with the sums, unlike the hour update, which
                // adds deltas.
                sqlQuery = "UPDATE TBL_DAY_DATA SET BASIC_CALORIE = " + sum_BasicCalorie + ", STEP = " + sum_Step
                        + ", DISTANCE = " + sum_Distance + ", PEDOMETER_CALORIE = " + sum_PedometerCalorie
                        + ", WEAR_TIME = " + sum_WearTime + ", KEEP_TIME = " + sum_KeepTime + ", VIBRATION = " + sum_VibrationCount
                        + ", DEVICE_CALORIE = " + sum_DeviceCalorie +", TOTAL_CALORIE = " + sum_TotalCalorie
                        + " WHERE NO = " + savedCount;
                break;
            default:
                break;
        }
        if ( sqlQuery.equals("") ) {
            result = false;
        } else {
            db = dayDBHelper.getWritableDatabase();
            db.execSQL(sqlQuery);
            db.close();
        }
        return result;
    }

    /**
     * Re-sums yesterday's hour rows into yesterday's day row and returns a short text describing
     * what it did.
     */
    private String SaveGARBELIAYesterdayData() {
        String result;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar yesterday = Calendar.getInstance();
        // Subtracting one day through Calendar crosses month and year ends: the first of a month
        // gives the last day of the previous month, and January 1 gives December 31 of the
        // previous year.
        yesterday.add(Calendar.DATE, -1);
        formatter.format(yesterday.getTime());

        // Calendar.DATE is the day of the month; MONTH is again zero-based, so one is added.
        int s_Year = yesterday.get(Calendar.YEAR);
        int s_Month = yesterday.get(Calendar.MONTH) + 1;
        int s_Day= yesterday.get(Calendar.DATE);

        String sqlQuery_Year = String.valueOf(s_Year);
        String sqlQuery_Month = String.valueOf(s_Month);
        String sqlQuery_Day = String.valueOf(s_Day);

        if( sqlQuery_Month.length() < 2 ) { sqlQuery_Month = "0" + sqlQuery_Month; }
        if( sqlQuery_Day.length() < 2 ) { sqlQuery_Day = "0" + sqlQuery_Day; }

        String mDate = sqlQuery_Year + "-" + sqlQuery_Month + "-" + sqlQuery_Day;

        sqlSelect = "SELECT * FROM TBL_DAY_DATA WHERE YEAR = '" + sqlQuery_Year + "' AND MONTH = '" + sqlQuery_Month + "' AND DAY = '" + sqlQuery_Day + "'";
        db = dayDBHelper.getReadableDatabase();
        cursor = db.rawQuery(sqlSelect,null);

        String flag = "";
        int foundNo = 0;
        // An existing row is updated in place by its NO; otherwise a new row is numbered one past
        // FindLastData's result.
        if (cursor.moveToFirst()) {
            flag = "Update";
            foundNo = cursor.getInt(cursor.getColumnIndex("NO"));
        } else {
            flag = "Insert";
        }
        cursor.close();
        db.close();

        int cTable = FindLastData("TBL_DAY_DATA");
        if ( flag.equals("Insert") ) {
            cTable += 1;
        }

        sqlSelect = "SELECT * FROM TBL_HOUR_DATA WHERE YEAR = '" + sqlQuery_Year + "' AND MONTH = '" + sqlQuery_Month + "' AND DAY = '" + sqlQuery_Day + "'";
        db = hourDBHelper.getReadableDatabase();
        cursor = db.rawQuery(sqlSelect,null);

        int d_BasicCalorie = 0, d_Step = 0, d_Distance = 0, d_PedometerCalorie = 0;
        int d_WearTime = 0, d_KeepTime = 0, d_VibrationCount = 0, d_DeviceCalorie = 0, d_TotalCalorie = 0;

        int sum_BasicCalorie = 0, sum_Step = 0, sum_Distance = 0, sum_PedometerCalorie = 0;
        int sum_WearTime = 0, sum_KeepTime = 0, sum_VibrationCount = 0, sum_DeviceCalorie = 0, sum_TotalCalorie = 0;

        // Sums yesterday's hour rows the same way SaveGARBELIADayData sums today's.
        if (cursor.moveToFirst()) {
            do {
                d_BasicCalorie = cursor.getInt(cursor.getColumnIndex("BASIC_CALORIE"));
                d_Step = cursor.getInt(cursor.getColumnIndex("STEP"));
                d_Distance = cursor.getInt(cursor.getColumnIndex("DISTANCE"));
                d_PedometerCalorie = cursor.getInt(cursor.getColumnIndex("PEDOMETER_CALORIE"));
                d_WearTime = cursor.getInt(cursor.getColumnIndex("WEAR_TIME"));
                d_KeepTime = cursor.getInt(cursor.getColumnIndex("KEEP_TIME"));
                d_VibrationCount = cursor.getInt(cursor.getColumnIndex("VIBRATION"));
                d_DeviceCalorie = cursor.getInt(cursor.getColumnIndex("DEVICE_CALORIE"));
                d_TotalCalorie = cursor.getInt(cursor.getColumnIndex("TOTAL_CALORIE"));

                sum_BasicCalorie += d_BasicCalorie;
                sum_Step += d_Step;
                sum_Distance += d_Distance;
                sum_PedometerCalorie += d_PedometerCalorie;
                sum_WearTime += d_WearTime;
                sum_KeepTime += d_KeepTime;
                sum_VibrationCount += d_VibrationCount;
                sum_DeviceCalorie += d_DeviceCalorie;
                sum_TotalCalorie += d_TotalCalorie;

            } while (cursor.moveToNext());
        } else {
            // no hourly rows for yesterday: nothing to aggregate
            cursor.close();
            db.close();
            return "Not exist raw data in TBL_HOUR_DATA, " + mDate;
        }
        cursor.close();
        db.close();

        sqlQuery = "";
        switch (flag) {
            case "Insert":
                sqlQuery = "INSERT OR REPLACE INTO TBL_DAY_DATA (NO, YEAR, MONTH, DAY, BASIC_CALORIE, STEP, DISTANCE, PEDOMETER_CALORIE, WEAR_TIME, KEEP_TIME, VIBRATION, DEVICE_CALORIE, TOTAL_CALORIE) VALUES ("
                        + cTable + ", '" + sqlQuery_Year + "', '" + sqlQuery_Month + "', '" + sqlQuery_Day + "', "
                        + sum_BasicCalorie + ", " + sum_Step + ", " + sum_Distance + ", " + sum_PedometerCalorie
                        + ", " + sum_WearTime + ", " + sum_KeepTime + ", " + sum_VibrationCount + ", " + sum_DeviceCalorie + ", " + sum_TotalCalorie + ")";
                result = "Insert raw data in TBL_DAY_DATA, " + mDate;
                break;
            case "Update":
                sqlQuery = "UPDATE TBL_DAY_DATA SET BASIC_CALORIE = " + sum_BasicCalorie + ", STEP = " + sum_Step
                        + ", DISTANCE = " + sum_Distance + ", PEDOMETER_CALORIE = " + sum_PedometerCalorie
                        + ", WEAR_TIME = " + sum_WearTime + ", KEEP_TIME = " + sum_KeepTime + ", VIBRATION = " + sum_VibrationCount
                        + ", DEVICE_CALORIE = " + sum_DeviceCalorie +", TOTAL_CALORIE = " + sum_TotalCalorie
                        + " WHERE NO = " + foundNo;
                result = "Update raw data in TBL_DAY_DATA, " + mDate;
                break;
            default:
                result = "";
                break;
        }
        // flag can only be Insert or Update here, so a statement is always built before this
        // write.
        db = dayDBHelper.getWritableDatabase();
        db.execSQL(sqlQuery);
        db.close();

        return result;
    }

    /**
     * Looks up this month's row by year and month, filling the month_ fields or zeroing them.
     */
    private boolean GetCurrentMonthGARBELIAData() {
        boolean result = false;

        db = monthDBHelper.getReadableDatabase();
        sqlSelect = "SELECT * FROM TBL_MONTH_DATA WHERE YEAR = '" + sYear + "' AND MONTH = '" + sMonth + "'";
        cursor = db.rawQuery(sqlSelect,null);

        if (cursor.moveToFirst()) {
            month_No = cursor.getInt(cursor.getColumnIndex("NO"));
            month_BasicCalorie = cursor.getInt(cursor.getColumnIndex("BASIC_CALORIE"));
            month_Step = cursor.getInt(cursor.getColumnIndex("STEP"));
            month_Distance = cursor.getInt(cursor.getColumnIndex("DISTANCE"));
            month_PedometerCalorie = cursor.getInt(cursor.getColumnIndex("PEDOMETER_CALORIE"));
            month_WearTime = cursor.getInt(cursor.getColumnIndex("WEAR_TIME"));
            month_KeepTime = cursor.getInt(cursor.getColumnIndex("KEEP_TIME"));
            month_VibrationCount = cursor.getInt(cursor.getColumnIndex("VIBRATION"));
            month_DeviceCalorie = cursor.getInt(cursor.getColumnIndex("DEVICE_CALORIE"));
            month_TotalCalorie = cursor.getInt(cursor.getColumnIndex("TOTAL_CALORIE"));

        }else{
            month_No = 0;
            month_BasicCalorie = 0;
            month_Step = 0;
            month_Distance = 0;
            month_PedometerCalorie = 0;
            month_WearTime = 0;
            month_KeepTime = 0;
            month_VibrationCount = 0;
            month_DeviceCalorie = 0;
            month_TotalCalorie = 0;

        }
        cursor.close();
        db.close();

        if(cursor.moveToFirst()) {
            result = true;

        } else {
            result = false;
        }
        return result;
    }

    /**
     * Rebuilds this month's row as the sum of this month's day rows; like the day save, it
     * overwrites rather than adds.
     */
    private boolean SaveGARBELIAMonthData(String flag, int savedCount) {
        boolean result = true;

        int m_BasicCalorie = 0, m_Step = 0, m_Distance = 0, m_PedometerCalorie = 0;
        int m_WearTime = 0, m_KeepTime = 0, m_VibrationCount = 0, m_DeviceCalorie = 0, m_TotalCalorie = 0;

        int sum_BasicCalorie = 0, sum_Step = 0, sum_Distance = 0, sum_PedometerCalorie = 0;
        int sum_WearTime = 0, sum_KeepTime = 0, sum_VibrationCount = 0, sum_DeviceCalorie = 0, sum_TotalCalorie = 0;

        // Example: day rows with STEP 1200, 800 and 3000 give a month STEP of 5000.
        sqlSelect = "SELECT * FROM TBL_DAY_DATA WHERE YEAR = '" + sYear + "' AND MONTH = '" + sMonth + "'";
        db = dayDBHelper.getReadableDatabase();
        cursor = db.rawQuery(sqlSelect,null);
        if (cursor.moveToFirst()) {
            do {
                m_BasicCalorie = cursor.getInt(cursor.getColumnIndex("BASIC_CALORIE"));
                m_Step = cursor.getInt(cursor.getColumnIndex("STEP"));
                m_Distance = cursor.getInt(cursor.getColumnIndex("DISTANCE"));
                m_PedometerCalorie = cursor.getInt(cursor.getColumnIndex("PEDOMETER_CALORIE"));
                m_WearTime = cursor.getInt(cursor.getColumnIndex("WEAR_TIME"));
                m_KeepTime = cursor.getInt(cursor.getColumnIndex("KEEP_TIME"));
                m_VibrationCount = cursor.getInt(cursor.getColumnIndex("VIBRATION"));
                m_DeviceCalorie = cursor.getInt(cursor.getColumnIndex("DEVICE_CALORIE"));
                m_TotalCalorie = cursor.getInt(cursor.getColumnIndex("TOTAL_CALORIE"));

                sum_BasicCalorie += m_BasicCalorie;
                sum_Step += m_Step;
                sum_Distance += m_Distance;
                sum_PedometerCalorie += m_PedometerCalorie;
                sum_WearTime += m_WearTime;
                sum_KeepTime += m_KeepTime;
                sum_VibrationCount += m_VibrationCount;
                sum_DeviceCalorie += m_DeviceCalorie;
                sum_TotalCalorie += m_TotalCalorie;

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        sqlQuery = "";
        switch (flag) {
            case "Insert":
                sqlQuery = "INSERT OR REPLACE INTO TBL_MONTH_DATA (NO, YEAR, MONTH, BASIC_CALORIE, STEP, DISTANCE, PEDOMETER_CALORIE, WEAR_TIME, KEEP_TIME, VIBRATION, DEVICE_CALORIE, TOTAL_CALORIE) VALUES ("
                        + savedCount + ", '" + sYear + "', '" + sMonth + "', "
                        + sum_BasicCalorie + ", " + sum_Step + ", " + sum_Distance + ", " + sum_PedometerCalorie
                        + ", " + sum_WearTime + ", " + sum_KeepTime + ", " + sum_VibrationCount + ", " + sum_DeviceCalorie + ", " + sum_TotalCalorie + ")";
                break;
            case "Update":
                sqlQuery = "UPDATE TBL_MONTH_DATA SET BASIC_CALORIE = " + sum_BasicCalorie + ", STEP = " + sum_Step
                        + ", DISTANCE = " + sum_Distance + ", PEDOMETER_CALORIE = " + sum_PedometerCalorie
                        + ", WEAR_TIME = " + sum_WearTime + ", KEEP_TIME = " + sum_KeepTime + ", VIBRATION = " + sum_VibrationCount
                        + ", DEVICE_CALORIE = " + sum_DeviceCalorie +", TOTAL_CALORIE = " + sum_TotalCalorie
                        + " WHERE NO = " + savedCount;
                break;
            default:
                break;
        }
        if ( sqlQuery.equals("") ) {
            result = false;
        } else {
            db = monthDBHelper.getWritableDatabase();
            db.execSQL(sqlQuery);
            db.close();
        }
        return result;
    }

    /**
     * Re-sums the previous month's day rows into its month row; called on the first of a month.
     */
    private String SaveGARBELIABeforeMonthData() {
        String result;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar yesterday = Calendar.getInstance();
        // Yesterday of the 1st lies in the previous month, so its year and month name the month
        // just ended: March 1 gives February, and January 1 gives December of the previous year.
        yesterday.add(Calendar.DATE, -1);
        formatter.format(yesterday.getTime());

        int s_Year = yesterday.get(Calendar.YEAR);
        int s_Month = yesterday.get(Calendar.MONTH) + 1;

        String sqlQuery_Year = String.valueOf(s_Year);
        String sqlQuery_Month = String.valueOf(s_Month);

        if( sqlQuery_Month.length() < 2 ) { sqlQuery_Month = "0" + sqlQuery_Month; }

        String mDate = sqlQuery_Year + "-" + sqlQuery_Month;

        // Reuses the previous month's row number if a row exists; otherwise a new row is numbered
        // one past FindLastData's result.
        sqlSelect = "SELECT * FROM TBL_MONTH_DATA WHERE YEAR = '" + sqlQuery_Year + "' AND MONTH = '" + sqlQuery_Month + "'";
        db = monthDBHelper.getReadableDatabase();
        cursor = db.rawQuery(sqlSelect,null);

        String flag = "";
        int foundNo = 0;
        if (cursor.moveToFirst()) {
            flag = "Update";
            foundNo = cursor.getInt(cursor.getColumnIndex("NO"));
        } else {
            flag = "Insert";
        }
        cursor.close();
        db.close();

        int cTable = FindLastData("TBL_MONTH_DATA");
        if ( flag.equals("Insert") ) {
            cTable += 1;
        }


        sqlSelect = "SELECT * FROM TBL_DAY_DATA WHERE YEAR = '" + sqlQuery_Year + "' AND MONTH = '" + sqlQuery_Month + "'";
        db = dayDBHelper.getReadableDatabase();
        cursor = db.rawQuery(sqlSelect,null);

        int m_BasicCalorie = 0, m_Step = 0, m_Distance = 0, m_PedometerCalorie = 0;
        int m_WearTime = 0, m_KeepTime = 0, m_VibrationCount = 0, m_DeviceCalorie = 0, m_TotalCalorie = 0;

        int sum_BasicCalorie = 0, sum_Step = 0, sum_Distance = 0, sum_PedometerCalorie = 0;
        int sum_WearTime = 0, sum_KeepTime = 0, sum_VibrationCount = 0, sum_DeviceCalorie = 0, sum_TotalCalorie = 0;

        // Unlike the yesterday refresh, finding no day rows still leads to a write, with every sum
        // 0.
        if (cursor.moveToFirst()) {
            do {
                m_BasicCalorie = cursor.getInt(cursor.getColumnIndex("BASIC_CALORIE"));
                m_Step = cursor.getInt(cursor.getColumnIndex("STEP"));
                m_Distance = cursor.getInt(cursor.getColumnIndex("DISTANCE"));
                m_PedometerCalorie = cursor.getInt(cursor.getColumnIndex("PEDOMETER_CALORIE"));
                m_WearTime = cursor.getInt(cursor.getColumnIndex("WEAR_TIME"));
                m_KeepTime = cursor.getInt(cursor.getColumnIndex("KEEP_TIME"));
                m_VibrationCount = cursor.getInt(cursor.getColumnIndex("VIBRATION"));
                m_DeviceCalorie = cursor.getInt(cursor.getColumnIndex("DEVICE_CALORIE"));
                m_TotalCalorie = cursor.getInt(cursor.getColumnIndex("TOTAL_CALORIE"));

                sum_BasicCalorie += m_BasicCalorie;
                sum_Step += m_Step;
                sum_Distance += m_Distance;
                sum_PedometerCalorie += m_PedometerCalorie;
                sum_WearTime += m_WearTime;
                sum_KeepTime += m_KeepTime;
                sum_VibrationCount += m_VibrationCount;
                sum_DeviceCalorie += m_DeviceCalorie;
                sum_TotalCalorie += m_TotalCalorie;

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        sqlQuery = "";
        switch (flag) {
            case "Insert":
                sqlQuery = "INSERT OR REPLACE INTO TBL_MONTH_DATA (NO, YEAR, MONTH, BASIC_CALORIE, STEP, DISTANCE, PEDOMETER_CALORIE, WEAR_TIME, KEEP_TIME, VIBRATION, DEVICE_CALORIE, TOTAL_CALORIE) VALUES ("
                        + cTable + ", '" + sqlQuery_Year + "', '" + sqlQuery_Month + "', "
                        + sum_BasicCalorie + ", " + sum_Step + ", " + sum_Distance + ", " + sum_PedometerCalorie
                        + ", " + sum_WearTime + ", " + sum_KeepTime + ", " + sum_VibrationCount + ", " + sum_DeviceCalorie + ", " + sum_TotalCalorie + ")";
                result = "Insert raw data in TBL_DAY_DATA, " + mDate;
                break;
            case "Update":
                sqlQuery = "UPDATE TBL_MONTH_DATA SET BASIC_CALORIE = " + sum_BasicCalorie + ", STEP = " + sum_Step
                        + ", DISTANCE = " + sum_Distance + ", PEDOMETER_CALORIE = " + sum_PedometerCalorie
                        + ", WEAR_TIME = " + sum_WearTime + ", KEEP_TIME = " + sum_KeepTime + ", VIBRATION = " + sum_VibrationCount
                        + ", DEVICE_CALORIE = " + sum_DeviceCalorie +", TOTAL_CALORIE = " + sum_TotalCalorie
                        + " WHERE NO = " + foundNo;
                result = "Update raw data in TBL_DAY_DATA, " + mDate;
                break;
            default:
                result = "";
                break;
        }
        // flag can only be Insert or Update here, so a statement exists for this write.
        db = monthDBHelper.getWritableDatabase();
        db.execSQL(sqlQuery);
        db.close();

        return result;
    }

    /**
     * Raises each of today's hour rows to the full hourly basic calorie when it holds less,
     * including the current hour's partial minute share.
     */
    private void checkGARBELIAData() {
        // check basic Calorie
        if ( MedicalManager.getInstance().get_medical_basic_calorie().equals("") ) { return; }
        // Same hourly figure as CalculateBasicCalorie, without the minute scaling: 2400 gives
        // 100000.
        int  BasicCalorie = Integer.valueOf(MedicalManager.getInstance().get_medical_basic_calorie()) * 1000 / 24;
        sqlSelect = "SELECT * FROM TBL_HOUR_DATA WHERE YEAR = '" + sYear + "' AND MONTH = '" + sMonth + "' AND DAY = '" + sDay + "'";
        db = hourDBHelper.getReadableDatabase();
        cursor = db.rawQuery(sqlSelect,null);
        if (cursor.moveToFirst()) {
            do {
                hour_No = cursor.getInt(cursor.getColumnIndex("NO"));
                hour_BasicCalorie = cursor.getInt(cursor.getColumnIndex("BASIC_CALORIE"));
                hour_PedometerCalorie = cursor.getInt(cursor.getColumnIndex("PEDOMETER_CALORIE"));
                hour_DeviceCalorie = cursor.getInt(cursor.getColumnIndex("DEVICE_CALORIE"));
                hour_TotalCalorie = cursor.getInt(cursor.getColumnIndex("TOTAL_CALORIE"));
                // Rows already at or above the full value are left alone, so the check never
                // lowers a stored figure.
                if ( hour_BasicCalorie < BasicCalorie ) {
                    // The total is rebuilt from the stored parts: 100000 basic, 25 pedometer and 0
                    // device give 100025. Each update opens its own writable handle while the read
                    // cursor stays open on the same helper.
                    sqlQuery = "UPDATE TBL_HOUR_DATA SET BASIC_CALORIE = " + BasicCalorie
                            + ", TOTAL_CALORIE = " + (BasicCalorie + hour_PedometerCalorie + hour_DeviceCalorie)
                            + " WHERE NO = " + hour_No;
                    updateDB = hourDBHelper.getWritableDatabase();
                    updateDB.execSQL(sqlQuery);
                    updateDB.close();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    /**
     * Raises each day row of this month to the hourly figure times that day's count of hour rows,
     * when it holds less.
     */
    private void checkGARBELIADayData() {
        // check basic Calorie
        if ( MedicalManager.getInstance().get_medical_basic_calorie().equals("") ) { return; }
        int  BasicCalorie = Integer.valueOf(MedicalManager.getInstance().get_medical_basic_calorie()) * 1000 / 24;
        sqlSelect = "SELECT * FROM TBL_DAY_DATA WHERE YEAR = '" + sYear + "' AND MONTH = '" + sMonth + "'";
        db = dayDBHelper.getReadableDatabase();
        cursor = db.rawQuery(sqlSelect,null);
        if (cursor.moveToFirst()) {
            do {
                day_No = cursor.getInt(cursor.getColumnIndex("NO"));
                day_BasicCalorie = cursor.getInt(cursor.getColumnIndex("BASIC_CALORIE"));
                day_PedometerCalorie = cursor.getInt(cursor.getColumnIndex("PEDOMETER_CALORIE"));
                day_DeviceCalorie = cursor.getInt(cursor.getColumnIndex("DEVICE_CALORIE"));
                day_TotalCalorie = cursor.getInt(cursor.getColumnIndex("TOTAL_CALORIE"));

                // basic calorie for the day = hourly basic calorie * recorded hours of that day
                String mDay = cursor.getString(cursor.getColumnIndex("DAY"));
                sqlSelect = "SELECT * FROM TBL_HOUR_DATA WHERE YEAR = '" + sYear + "' AND MONTH = '" + sMonth + "' AND DAY = '" + mDay + "'";
                selectDB = hourDBHelper.getReadableDatabase();
                selectCursor = selectDB.rawQuery(sqlSelect,null);
                // Every hour row of that day counts: 10 rows at 100000 give 1000000.
                int BasicTotalCalorie = BasicCalorie * selectCursor.getCount();
                selectCursor.close();
                selectDB.close();

                // A day whose stored basic total already meets the full count is skipped;
                // otherwise TOTAL_CALORIE is rebuilt from the basic, pedometer and device parts.
                if ( day_BasicCalorie < BasicTotalCalorie ) {
                    sqlQuery = "UPDATE TBL_DAY_DATA SET BASIC_CALORIE = " + BasicTotalCalorie
                            + ", TOTAL_CALORIE = " + (BasicTotalCalorie + day_PedometerCalorie + day_DeviceCalorie)
                            + " WHERE NO = " + day_No;
                    updateDB = dayDBHelper.getWritableDatabase();
                    updateDB.execSQL(sqlQuery);
                    updateDB.close();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    /**
     * Raises each month row of this year to the hourly figure times the number of hour rows on
     * days that have a day row, when it holds less.
     */
    private void checkGARBELIAMonthData() {
        // check basic Calorie
        if ( MedicalManager.getInstance().get_medical_basic_calorie().equals("") ) { return; }
        int  BasicCalorie = Integer.valueOf(MedicalManager.getInstance().get_medical_basic_calorie()) * 1000 / 24;
        // Covers every month row of the current year, not only the current month.
        sqlSelect = "SELECT * FROM TBL_MONTH_DATA WHERE YEAR = '" + sYear + "'";
        db = monthDBHelper.getReadableDatabase();
        cursor = db.rawQuery(sqlSelect,null);
        if (cursor.moveToFirst()) {
            do {
                month_No = cursor.getInt(cursor.getColumnIndex("NO"));
                month_BasicCalorie = cursor.getInt(cursor.getColumnIndex("BASIC_CALORIE"));
                month_PedometerCalorie = cursor.getInt(cursor.getColumnIndex("PEDOMETER_CALORIE"));
                month_DeviceCalorie = cursor.getInt(cursor.getColumnIndex("DEVICE_CALORIE"));
                month_TotalCalorie = cursor.getInt(cursor.getColumnIndex("TOTAL_CALORIE"));

                // count recorded hours over all days of this month
                int mCount = 0;
                String mMonth = cursor.getString(cursor.getColumnIndex("MONTH"));
                sqlSelect = "SELECT * FROM TBL_DAY_DATA WHERE YEAR = '" + sYear + "' AND MONTH = '" + mMonth + "'";
                selectDB = dayDBHelper.getReadableDatabase();
                selectCursor = selectDB.rawQuery(sqlSelect,null);
                // Hour rows count only for days present in TBL_DAY_DATA; a day without a day row
                // adds nothing even if it has hour rows.
                if (selectCursor.moveToFirst()) {
                    String mDay;
                    do {
                        mDay = selectCursor.getString(selectCursor.getColumnIndex("DAY"));
                        sqlSelect = "SELECT * FROM TBL_HOUR_DATA WHERE YEAR = '" + sYear + "' AND MONTH = '" + mMonth + "' AND DAY = '" + mDay + "'";
                        innerDB = hourDBHelper.getReadableDatabase();
                        innerCursor = innerDB.rawQuery(sqlSelect,null);
                        mCount += innerCursor.getCount();
                        innerCursor.close();
                        innerDB.close();
                    } while (selectCursor.moveToNext());
                }
                selectCursor.close();
                selectDB.close();
                // Example: day rows with 24, 24 and 5 hour rows give 53, and at 100000 per hour
                // the month's basic total is 5300000.
                int BasicTotalCalorie = BasicCalorie * mCount;
                // The value is only ever raised; the total is rebuilt as basic plus stored
                // pedometer and device calorie.
                if ( month_BasicCalorie < BasicTotalCalorie ) {
                    sqlQuery = "UPDATE TBL_MONTH_DATA SET BASIC_CALORIE = " + BasicTotalCalorie
                            + ", TOTAL_CALORIE = " + (BasicTotalCalorie + month_PedometerCalorie + month_DeviceCalorie)
                            + " WHERE NO = " + month_No;
                    updateDB = monthDBHelper.getWritableDatabase();
                    updateDB.execSQL(sqlQuery);
                    updateDB.close();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }
}
