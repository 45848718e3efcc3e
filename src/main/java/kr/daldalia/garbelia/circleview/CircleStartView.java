/*
 * Inflates the start layout into itself, adds up today's three calorie columns from the hourly
 * table, and shows the total scaled to thousands. getGARBELIAData fills now_consumption_calorie,
 * and displayData records it in MedicalManager and sets the text. The button listener stores the
 * start flag in PropertyManager before refresh launches the activity.
 */
package kr.daldalia.garbelia.circleview;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.daldalia.garbelia.GARBELIAActivity;
import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.common.database.hourDataDBHelper;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;

/**
 * Start page. It shows today's calorie total and a start button; a tap sets the start flag and
 * starts GARBELIAActivity.
 */
public class CircleStartView extends LinearLayout {

    private static final String TAG = "CircleStartView";
    TextView mCurrentCalorie;

    /**
     * Sum of the basic, pedometer and device calorie columns over today's rows, set by
     * getGARBELIAData.
     */
    int now_consumption_calorie;

    Button mButton;

    public CircleStartView(Context context){
        super(context);

        initView();
    }

    private void initView(){
        // With this as root, the inflated layout is attached here and the returned root is this
        // view, so the cast holds.
        LinearLayout view = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_garbelia_start, this);

        Log.d(TAG, "Starting GARBELIA Start View");

        mCurrentCalorie = (TextView) view.findViewById(R.id.start_current_calorie);

        // 초기화
        now_consumption_calorie = 0;

        // getGARBELIAData must run first, because displayData reads now_consumption_calorie.
        getGARBELIAData();
        displayData();

        // Needs startButton in view_garbelia_start; without it, setOnClickListener throws
        // NullPointerException.
        mButton = (Button) view.findViewById(R.id.startButton);
        mButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The flag is written before refresh is called, so it is already set when
                // GARBELIAActivity starts.
                PropertyManager.getInstance().set_garbelia_start(true);

                // Inside the anonymous listener, this refers to the listener, so the outer view is
                // named explicitly.
                CircleStartView.this.refresh();
            }
        });
    }

    /**
     * Shows the value last computed by getGARBELIAData without querying again: below 1000 it shows
     * 1, otherwise it shows whole thousands, so 3700 shows 3.
     */
    public void displayData(){
        String consumption = String.valueOf(now_consumption_calorie);
        // MedicalManager receives the unscaled sum as text.
        MedicalManager.getInstance().set_medical_consumption_calorie(consumption);
        int consumption_calorie = Integer.valueOf(consumption.equals("") ? "0" : consumption);
        if(consumption_calorie < 1000) consumption_calorie = 1;
        else consumption_calorie /= 1000;
        if(mCurrentCalorie != null){
            mCurrentCalorie.setText(String.valueOf(consumption_calorie));   // Current Calorie
        }
    }

    /**
     * Builds the intent with the application context but starts it through the view's own context.
     */
    public void refresh(){
        Intent it = new Intent(getContext().getApplicationContext(), GARBELIAActivity.class);
        getContext().startActivity(it);
    }

    /**
     * Selects the hourly rows whose zero-padded year, month and day strings equal today's and sums
     * only the three calorie columns; an empty result leaves the total at 0.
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
        int update_device_calorie = 0;
        int update_pedometer_calorie = 0;
        int update_basic_calorie = 0;

        if(garbelia_hour_cursor.moveToFirst()){
            while (!garbelia_hour_cursor.isAfterLast()){
                update_basic_calorie = garbelia_hour_cursor.getInt(garbelia_hour_cursor.getColumnIndex("BASIC_CALORIE"));
                update_pedometer_calorie = garbelia_hour_cursor.getInt(garbelia_hour_cursor.getColumnIndex("PEDOMETER_CALORIE"));
                update_device_calorie = garbelia_hour_cursor.getInt(garbelia_hour_cursor.getColumnIndex("DEVICE_CALORIE"));

                sum_basic_calorie += update_basic_calorie;
                sum_pedometer_calorie += update_pedometer_calorie;
                sum_device_calorie += update_device_calorie;

                garbelia_hour_cursor.moveToNext();
            }
        }

        // Cursor and database are closed once the sums have been copied into locals.
        garbelia_hour_cursor.close();
        garbelia_hour_db.close();



        // Consumption Calorie
        now_consumption_calorie = sum_device_calorie + sum_pedometer_calorie + sum_basic_calorie;

    }
}
