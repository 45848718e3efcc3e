/*
 * Builds the home page by inflating its layout into itself, adding up today's rows of the hourly
 * table and showing the results. getGARBELIAData reads the table once and fills the now_* fields.
 * displayData then writes those values to MedicalManager and InformationManager and into the four
 * text views. Both methods are private and run only from initView, so the figures reflect the
 * moment the view is constructed.
 */
package kr.daldalia.garbelia.circleview;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.common.database.hourDataDBHelper;
import kr.daldalia.garbelia.common.manager.datamanager.InformationManager;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;

public class CircleHomeView extends LinearLayout {

    private static final String TAG = "CircleHomeView";

    TextView mDayCalorie;
    TextView mCurrentCalorie;
    TextView mWearTime;
    TextView mVibrationCount;

    /**
     * Today's totals: the sum of three calorie columns, the wear time after division by 60, and
     * the vibration count; all are filled by getGARBELIAData.
     */
    int now_consumption_calorie;
    int now_wear_time;
    int now_vibration_count;

    public CircleHomeView(Context context){
        super(context);

        initView();
    }

    private void initView(){
        // Inflating with this as root attaches the layout to this view and returns this same view,
        // which is why the cast to LinearLayout holds.
        LinearLayout view = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_garbelia_info, this);

        Log.d(TAG, "Starting GARBELIA Home View");

        mDayCalorie = (TextView) view.findViewById(R.id.main_day_calorie);
        mCurrentCalorie = (TextView) view.findViewById(R.id.home_current_calorie);
        mWearTime = (TextView) view.findViewById(R.id.main_wear_time);
        mVibrationCount = (TextView) view.findViewById(R.id.main_vibration_count);

        // 초기화
        now_consumption_calorie = 0;

        // Order matters: displayData reads the now_* fields that getGARBELIAData fills.
        getGARBELIAData();
        displayData();
    }


    private void displayData(){
        String day_calorie = MedicalManager.getInstance().get_medical_day_calorie();
        // An empty stored value becomes 0; any other non-numeric text makes Integer.valueOf throw
        // NumberFormatException.
        int int_calorie = Integer.valueOf(day_calorie.equals("") ? "0" : day_calorie);
        // findViewById yields null when the layout lacks the id, so each text view is checked
        // before use.
        if(mDayCalorie != null){
            mDayCalorie.setText(String.valueOf(int_calorie));   // Daily Calorie
        }

        String consumption = String.valueOf(now_consumption_calorie);
        // The unscaled sum is stored in MedicalManager; only the displayed number is scaled below.
        MedicalManager.getInstance().set_medical_consumption_calorie(consumption);
        int consumption_calorie = Integer.valueOf(consumption.equals("") ? "0" : consumption);
        // Scales to thousands by integer division with a floor of 1: a sum of 0 or 999 shows 1,
        // and 2499 shows 2.
        if(consumption_calorie < 1000) consumption_calorie = 1;
        else consumption_calorie /= 1000;
        if(mCurrentCalorie != null){
            mCurrentCalorie.setText(String.valueOf(consumption_calorie));   // Current Calorie
        }

        // The manager is updated even when the matching text view is missing.
        InformationManager.getInstance().set_info_wear_times(now_wear_time);
        if(mWearTime != null){
            mWearTime.setText(String.valueOf(now_wear_time));   // Wear Time
        }

        InformationManager.getInstance().set_info_vibration_counts(now_vibration_count);
        if(mVibrationCount != null){
            mVibrationCount.setText(String.valueOf(now_vibration_count));   // Vibration Counts
        }
    }

    /**
     * Formats today as a four-digit year plus zero-padded two-digit month and day strings, selects
     * every hourly row matching them, and adds up the calorie, wear time and vibration columns.
     * With no rows, moveToFirst returns false and every total stays 0.
     */
    private void getGARBELIAData(){
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.KOREA);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.KOREA);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.KOREA);
        String year = yearFormat.format(date);
        String month = monthFormat.format(date);
        String day = dayFormat.format(date);

        hourDataDBHelper garbelia_hour_db_helper = new hourDataDBHelper(getContext());
        SQLiteDatabase garbelia_hour_db = garbelia_hour_db_helper.getReadableDatabase();
        Cursor garbelia_hour_cursor = garbelia_hour_db.rawQuery("SELECT * FROM TBL_HOUR_DATA WHERE YEAR = " + "'" + year + "'" +
                " AND MONTH = " + "'" + month + "'" + " AND DAY = " + "'" + day + "'", null);

        int sum_device_calorie = 0;
        int sum_pedometer_calorie = 0;
        int sum_basic_calorie = 0;
        int sum_wear_time = 0;
        int sum_vibration_count = 0;
        int update_device_calorie = 0;
        int update_pedometer_calorie = 0;
        int update_basic_calorie = 0;
        int update_wear_time = 0;
        int update_vibration_count = 0;

        if(garbelia_hour_cursor.moveToFirst()){
            while (!garbelia_hour_cursor.isAfterLast()){
                // Each row is read column by column and added into the running sums; the update_*
                // locals hold only the current row's values.
                update_basic_calorie = garbelia_hour_cursor.getInt(garbelia_hour_cursor.getColumnIndex("BASIC_CALORIE"));
                update_pedometer_calorie = garbelia_hour_cursor.getInt(garbelia_hour_cursor.getColumnIndex("PEDOMETER_CALORIE"));
                update_device_calorie = garbelia_hour_cursor.getInt(garbelia_hour_cursor.getColumnIndex("DEVICE_CALORIE"));
                update_wear_time = garbelia_hour_cursor.getInt(garbelia_hour_cursor.getColumnIndex("WEAR_TIME"));
                update_vibration_count = garbelia_hour_cursor.getInt(garbelia_hour_cursor.getColumnIndex("VIBRATION"));

                sum_basic_calorie += update_basic_calorie;
                sum_pedometer_calorie += update_pedometer_calorie;
                sum_device_calorie += update_device_calorie;
                sum_wear_time += update_wear_time;
                sum_vibration_count += update_vibration_count;

                garbelia_hour_cursor.moveToNext();
            }
        }

        // Cursor and database are closed once the sums sit in local ints; after that the wear time
        // is divided by 60 with truncation, so a sum of 150 becomes 2.
        garbelia_hour_cursor.close();
        garbelia_hour_db.close();



        // Consumption Calorie
        now_consumption_calorie = sum_device_calorie + sum_pedometer_calorie + sum_basic_calorie;

        // Wear Time
        now_wear_time = (sum_wear_time) / 60;

        // Vibration Count
        now_vibration_count = sum_vibration_count;

    }

}
