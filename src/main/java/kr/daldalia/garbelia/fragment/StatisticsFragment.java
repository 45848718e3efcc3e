/*
 * Shows activity figures for a chosen day, seven-day week or calendar month, with a calorie line
 * chart, read row by row from local SQLite hour and day tables. onCreateView binds the views, sets
 * today_date and operation_date to today and shows the day view. onClick then either switches
 * tabType through set_day, set_week or set_month, or moves operation_date one period back or
 * forward through setOperationDate, and redraws the period label and the figures for tabType. Each
 * display method sums the raw column values per row, writes the totals to the text views and its
 * display_* fields, and hands its row list to drawChart, which labels the x axis from the shared
 * dateList built in the same pass. Week and month totals are compared with the display_Day_*
 * fields left by the last day view.
 */
package kr.daldalia.garbelia.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.common.database.GARBELIA_Day;
import kr.daldalia.garbelia.common.database.GARBELIA_Hour;
import kr.daldalia.garbelia.common.database.dayDataDBHelper;
import kr.daldalia.garbelia.common.database.hourDataDBHelper;
import kr.daldalia.garbelia.common.database.monthDataDBHelper;
import kr.daldalia.garbelia.common.manager.datamanager.PedometerManager;

/**
 * All state lives in instance fields shared across methods: the tab, the anchor date, the last
 * figures per tab and the row objects hourData and dayData, which the display methods and
 * drawChart both overwrite. Each method therefore depends on what the previous calls left in those
 * fields.
 */
public class StatisticsFragment extends Fragment implements View.OnClickListener
{
    private static String TAG = "StatisticsFragment";

    RadioGroup groupPeriod;
    RadioButton buttonPeriodDay;
    RadioButton buttonPeriodWeek;
    RadioButton buttonPeriodMonth;

    /**
     * imageLeftShift moves operation_date one unit of the current tab back and imageRightShift one
     * unit forward, never past today_date; see setOperationDate.
     */
    ImageView imageBefore;
    ImageView imageAfter;

    TextView textPeriod;
    TextView textCalorie;
    TextView textStep;
    TextView textStepSentence;
    TextView textDistance;
    TextView textDistanceSentence;
    TextView textWearTime;
    TextView textKeepTime;

    /**
     * Filled by drawChart and emptied by reset_chart.
     */
    LineChart lineChart;

    // Database
    hourDataDBHelper hourDBHelper = null;
    /**
     * The three helpers are built in init_tables from the fragment's context. The hour helper
     * feeds the day view, and the day helper feeds both the week and the month views. The month
     * helper is only opened to clear its table in init_database.
     */
    dayDataDBHelper dayDBHelper = null;
    monthDataDBHelper monthDBHelper = null;

    /**
     * All three flags start false and no method here sets them, so init_database deletes nothing
     * unless one is changed. When one is true, every row of its table is deleted each time the
     * view is created.
     */
    boolean init_db_hour = false;
    boolean init_db_day = false;
    boolean init_db_month = false;

    // Chart
    List<Entry> entries;
    /**
     * X-axis labels, one per chart entry and in the same order: "0" to "24" for the day view and
     * "MM/dd" for week and month. Each display method replaces this list before calling drawChart,
     * and the axis formatter reads the field when labels are drawn, so the labels always come from
     * the last display call.
     */
    List<String> dateList;

    // Date
    SimpleDateFormat simpleDateFormat;
    /**
     * Reassigned by setTodayDate and by every setOperationDate call. setOperationDate derives its
     * result from the state it leaves here, so the value is not stable between calls.
     */
    Calendar calendar;

    /**
     * Written only by set_day, set_week and set_month. onClick passes it to setOperationDate and
     * display_date and picks the display method by it, and drawChart casts its list items by it,
     * so it must agree with the last display method run.
     */
    String tabType = "일"; // "일" (day), "주" (week), "월" (month)

    String today_date = ""; // 오늘 = YYYY-MM-DD
    /**
     * The last day of the shown period: the day itself, the final day of the seven, or any day of
     * the month, of which only the year and month are read. It starts empty so that the first
     * setOperationDate call can tell it apart and set it to today_date.
     */
    String operation_date = ""; // 오늘로부터 - YYYY-MM-DD

    /**
     * The last figures shown per tab. Calories are in kcal, and wear and keep time are undivided
     * sums. Week and month values are floored at the day values when display_Day_Date, the day
     * those were read for, lies within the week or month shown.
     */
    String display_Day_Date = "";
    int display_Day_KiloCal = 0;
    int display_Day_Step = 0;
    int display_Day_Distance = 0;
    int display_Day_WearTime = 0;
    int display_Day_KeepTime = 0;

    int display_Week_KiloCal = 0;
    int display_Week_Step = 0;
    int display_Week_Distance = 0;
    int display_Week_WearTime = 0;
    int display_Week_KeepTime = 0;

    int display_Month_KiloCal = 0;
    int display_Month_Step = 0;
    int display_Month_Distance = 0;
    int display_Month_WearTime = 0;
    int display_Month_KeepTime = 0;

    /**
     * Scratch row objects. Each loop pass in the display methods creates a new one here before
     * adding it to its list, and drawChart assigns each list item back into the same field while
     * it iterates.
     */
    GARBELIA_Hour hourData;
    GARBELIA_Day dayData;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters. The database helpers must exist before any display call, simpleDateFormat
     * and today_date must be set before setOperationDate parses them, and operation_date must be
     * set before display_date splits it. Ending with set_day and display_day_data fills the
     * display_Day_* fields for today before any week or month view compares against them.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);

        init_database();

        groupPeriod = (RadioGroup) view.findViewById(R.id.radioPeriod);
        buttonPeriodDay = (RadioButton) view.findViewById(R.id.radioPeriodDay);
        buttonPeriodWeek = (RadioButton) view.findViewById(R.id.radioPeriodWeek);
        buttonPeriodMonth = (RadioButton) view.findViewById(R.id.radioPeriodMonth);

        imageBefore = (ImageView) view.findViewById(R.id.imageLeftShift);
        imageAfter = (ImageView) view.findViewById(R.id.imageRightShift);
        textPeriod = (TextView) view.findViewById(R.id.textPeriod);

        textCalorie = (TextView) view.findViewById(R.id.textCalorie);
        textStep = (TextView) view.findViewById(R.id.textStep);
        textStepSentence = (TextView) view.findViewById(R.id.textStepSentence);
        textDistance = (TextView) view.findViewById(R.id.textDistance);
        textDistanceSentence = (TextView) view.findViewById(R.id.textDistanceSentence);
        textWearTime = (TextView) view.findViewById(R.id.textWearTime);
        textKeepTime = (TextView) view.findViewById(R.id.textKeepTime);

        lineChart = (LineChart) view.findViewById(R.id.chart);

        buttonPeriodDay.setOnClickListener(this);
        buttonPeriodWeek.setOnClickListener(this);
        buttonPeriodMonth.setOnClickListener(this);

        imageBefore.setOnClickListener(this);
        imageAfter.setOnClickListener(this);

        // The pattern yyyy-MM-dd matches the strings built by setTodayDate and setOperationDate,
        // so those strings parse back and compare correctly both with equals and in string order.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        today_date = setTodayDate();
        // On this first call operation_date is empty, so offset stays 0 and calendar holds the
        // current time. The result is on or after today's midnight, so the method returns
        // today_date.
        operation_date = setOperationDate("plus", "초기화");
        textPeriod.setText(display_date(tabType));

        set_day();

        display_day_data();

        Log.d(TAG, "onCreateView");

        return view;
    }

    @Override
    public void onClick(View v)
    {
        // The radio buttons only change tabType and keep operation_date, so switching tabs shows
        // the period of the new kind ending on the same day. The arrows keep tabType and move
        // operation_date by one day, seven days or one calendar month.
        switch(v.getId())
        {
            case R.id.radioPeriodDay:
                set_day();
                break;

            case R.id.radioPeriodWeek:
                set_week();
                break;

            case R.id.radioPeriodMonth:
                set_month();
                break;

            case R.id.imageLeftShift:
                operation_date = setOperationDate("minus", tabType);
                break;

            case R.id.imageRightShift:
                operation_date = setOperationDate("plus", tabType);
                break;
        }

        // Every click redraws the period label and reloads the figures from the database, even
        // when an arrow press left operation_date unchanged at today.
        textPeriod.setText(display_date(tabType));

        switch(tabType)
        {
            case "일":
                display_day_data();
                break;

            case "주":
                display_week_data();
                break;

            case "월":
                display_month_data();
                break;
        }
    }

    /**
     * init_tables runs first, so the helpers exist whatever the flags are; the display methods
     * later rely on dayDBHelper and hourDBHelper being set here. Each flagged block opens a
     * writable database, deletes every row of that one table and closes it.
     */
    private void init_database()
    {
        init_tables();

        if(init_db_hour == true) // 데이터 초기화
        {
            SQLiteDatabase db_hour = hourDBHelper.getWritableDatabase(); // 데이터 베이스에 접근
            db_hour.execSQL("DELETE FROM TBL_HOUR_DATA");
            db_hour.close();
        }

        if(init_db_day == true) // 데이터 초기화
        {
            SQLiteDatabase db_day = dayDBHelper.getWritableDatabase(); // 데이터 베이스에 접근
            db_day.execSQL("DELETE FROM TBL_DAY_DATA");
            db_day.close();
        }

        if(init_db_month == true) // 데이터 초기화
        {
            SQLiteDatabase db_month = monthDBHelper.getWritableDatabase(); // 데이터 베이스에 접근
            db_month.execSQL("DELETE FROM TBL_MONTH_DATA");
            db_month.close();
        }
    }

    /**
     * getContext is used for all three helpers, so this must run while the fragment is attached,
     * as it does from onCreateView.
     */
    private void init_tables()
    {
        // Database
        hourDBHelper = new hourDataDBHelper(getContext());
        dayDBHelper = new dayDataDBHelper(getContext());
        monthDBHelper = new monthDataDBHelper(getContext());
    }

    // 오늘 날짜 설정
    private String setTodayDate()
    {
        // Formats the current date as yyyy-MM-dd by hand. Calendar.MONTH is zero-based, hence the
        // +1, and a month or day below 10 gets a leading zero, so 3 becomes "03". As a side
        // effect, the calendar field is left at the current time.
        String today = "";
        int year = 0, month = 0, day = 0;
        StringBuilder sb = new StringBuilder();

        calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH)+1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        sb.append(year);
        sb.append("-");
        if(month < 10) sb.append("0");
        sb.append(month);
        sb.append("-");
        if(day < 10) sb.append("0");
        sb.append(day);

        today = sb.toString();

        return today;
    }

    /**
     * Returns the anchor day after one step in direction, either "minus" or "plus", with type
     * choosing one day, seven days or one month. A forward step never goes past today: if the
     * anchor is already on or after today_date the offset drops to 0, and any result on or after
     * today returns today_date. For example, a week view ending three days before today moves
     * forward seven days, lands after today, and snaps to today_date. A type other than the three
     * tab values keeps offset at 0.
     */
    private String setOperationDate(String direction, String type)
    {
        // This local shadows the field, so the method changes the field only in the empty case
        // below; callers store the returned string themselves.
        String operation_date = "";
        int year = 0, month = 0, day = 0;
        StringBuilder sb = new StringBuilder();

        calendar = Calendar.getInstance();

        int offset = 0;
        // First call: the field is seeded with today_date, and calendar keeps the current time, so
        // the step below adds 0.
        if(this.operation_date.equals(""))
        {
            this.operation_date = today_date;
        }
        else
        {
            try
            {
                Date selected = simpleDateFormat.parse(this.operation_date);
                Date today = simpleDateFormat.parse(today_date);

                // The step is applied from the parsed anchor at midnight. If parsing throws, the
                // trace is printed and calendar keeps the current time with offset 0.
                calendar.setTime(selected);

                switch(type) // 🔷For.TabType
                {
                    case "일":
                        offset = 1;
                        break;

                    case "주":
                        offset = 7;
                        break;

                    case "월":
                        // A month step is one calendar month, added below as Calendar.MONTH: the
                        // same day of the neighbouring month, or its last day when that month is
                        // shorter.
                        offset = 1;
                        break;
                }

                // Both dates are midnights, so the difference is a whole number of days, and
                // Math.round also turns a 23- or 25-hour span across a daylight-saving change into
                // one day. Stepping forward from today or later leaves the date as it is.
                long diff = selected.getTime() - today.getTime();
                long diffDays = Math.round(diff / (24 * 60 * 60 * 1000.0));
                if(diffDays >= 0 && direction.equals("plus")) offset = 0;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(direction.equals("plus"))
        {
            // Month tabs step Calendar.MONTH and all others step Calendar.DATE, so a week step is
            // seven days, not a calendar week.
            calendar.add(type.equals("월") ? Calendar.MONTH : Calendar.DATE, offset);
        }
        else if(direction.equals("minus"))
        {
            calendar.add(type.equals("월") ? Calendar.MONTH : Calendar.DATE, -offset);
        }

        // This check runs on the stepped result, so a forward step that would pass today, such as
        // a seven-day step from five days back, returns today_date. Backward steps are never
        // clamped.
        try
        {
            Date result = calendar.getTime();

            Date today = simpleDateFormat.parse(today_date);

            long diff = result.getTime() - today.getTime();
            long diffDays = Math.round(diff / (24 * 60 * 60 * 1000.0));
            if(diffDays >= 0 && direction.equals("plus")) return today_date;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Uses the same zero-padded yyyy-MM-dd form as setTodayDate, so the result stays parseable
        // by simpleDateFormat and comparable as a string.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH)+1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        sb.append(year);
        sb.append("-");
        if(month < 10) sb.append("0");
        sb.append(month);
        sb.append("-");
        if(day < 10) sb.append("0");
        sb.append(day);

        operation_date = sb.toString();

        return operation_date;
    }

    /**
     * Builds the period label from operation_date: "MM/dd" for a day, "MM/dd ~ MM/dd" for a week
     * starting six days earlier, and "MM" for a month. Any other type returns an empty string.
     */
    private String display_date(String type)
    {
        StringBuilder sb = new StringBuilder();


        // operation_date is always yyyy-MM-dd here, so the second and third parts are the month
        // and day. Integer.valueOf drops their leading zero, which the appends below restore.
        String temp[] = operation_date.split("-");

        int month = Integer.valueOf(temp[1]);
        int day = Integer.valueOf(temp[2]);

        switch(type)
        {
            case "일":
                if(month < 10) sb.append("0");
                sb.append(month);

                sb.append("/");

                if(day < 10) sb.append("0");
                sb.append(day);
                break;

            // The start is six days before operation_date, so the range covers seven days and may
            // cross a month or year boundary. For an anchor on the 3rd, the start is the 27th of a
            // 30-day previous month. If parsing fails, the trace is printed and the label stays
            // empty.
            case "주":
                try
                {
                    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd", Locale.KOREA);

                    Date date1 = formatter.parse(operation_date);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date1);
                    cal.add(Calendar.DATE, -6);

                    String date2 = formatter.format(cal.getTime());

                    String temp2[] = date2.split("-");

                    int month2 = Integer.valueOf(temp2[1]);
                    int day2 = Integer.valueOf(temp2[2]);

                    if(month2 < 10) sb.append("0");
                    sb.append(month2);

                    sb.append("/");

                    if(day2 < 10) sb.append("0");
                    sb.append(day2);

                    sb.append(" ~ ");

                    if(month < 10) sb.append("0");
                    sb.append(month);

                    sb.append("/");

                    if(day < 10) sb.append("0");
                    sb.append(day);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;

            // Only the month number is shown; the year is not part of the label.
            case "월":
                if(month < 10) sb.append("0");
                sb.append(month);
                break;
        }

        return sb.toString();
    }

    /**
     * Only tabType and the group's background change here; onClick then refreshes the label and
     * figures for the new tab. The group is hidden while its background is swapped and shown again
     * afterwards.
     */
    private void set_day()
    {
        groupPeriod.setVisibility(View.GONE);

        tabType="일";

        groupPeriod.setBackground(getResources().getDrawable(R.drawable.btn_period_day));

        groupPeriod.setVisibility(View.VISIBLE);
    }

    private void set_week()
    {
        groupPeriod.setVisibility(View.GONE);

        tabType="주";

        groupPeriod.setBackground(getResources().getDrawable(R.drawable.btn_period_week));

        groupPeriod.setVisibility(View.VISIBLE);
    }

    private void set_month()
    {
        groupPeriod.setVisibility(View.GONE);

        tabType="월";

        groupPeriod.setBackground(getResources().getDrawable(R.drawable.btn_period_month));

        groupPeriod.setVisibility(View.VISIBLE);
    }

    /**
     * Builds 25 chart points for the operation_date day: a zero placeholder for hour 00 and one
     * query per hour from 01 to 24. Raw totals are summed across the rows found and converted once
     * at the end, while each row object gets its own converted values. The result sets
     * display_Day_Date and the display_Day_* fields that the week and month views compare against.
     */
    private void display_day_data()
    {
        int pedometer_calorie = 0;
        int basic_calorie = 0;
        int total_calorie = 0;
        boolean isExistData = false;

        int step = 0;
        int distance = 0;
        int wear_time = 0;
        int keep_time = 0;

        int sum_total_calorie = 0;
        int sum_step = 0;
        int sum_distance = 0;
        int sum_wear_time = 0;
        int sum_keep_time = 0;

        String temp[] = operation_date.split("-");

        String year = temp[0];
        String month = temp[1];
        String day = temp[2];

        List<GARBELIA_Hour> hourList = new ArrayList<GARBELIA_Hour>();
        dateList = new ArrayList<String>();

        SQLiteDatabase db_hour = hourDBHelper.getReadableDatabase();

        // 00시

        hourData = new GARBELIA_Hour();

        // Hour 00 is never queried. This all-zero row gives the chart a starting point at x = 0,
        // and dateList gets "0" to match.
        hourData.setNo(0);
        hourData.setYear(year);
        hourData.setMonth(month);
        hourData.setDay(day);
        hourData.setHour("00");
        hourData.setBasicCalorie(0);
        hourData.setStep(0);
        hourData.setDistance(0);
        hourData.setPedometerCalorie(0);
        hourData.setWearTime(0);
        hourData.setKeepTime(0);
        hourData.setVibration(0);
        hourData.setDeviceCalorie(0);
        hourData.setTotalCalorie(0);

        hourList.add(hourData);
        dateList.add(String.valueOf(0));

        // 1시 ~ 24시
        for(int hour=1; hour<=24; hour++)
        {
            // The HOUR column is matched as a zero-padded string from "01" to "24", built the same
            // way as the date parts.
            String recentHour = String.valueOf(hour);
            if(hour < 10) recentHour = "0" + hour;

            // Only the first matching row is read; any further rows for the same hour are ignored.
            Cursor hourCursor = db_hour.rawQuery("SELECT * FROM TBL_HOUR_DATA WHERE YEAR = '" + year + "' AND MONTH = '" + month + "' AND DAY = '" + day + "' AND HOUR = '" + recentHour + "'", null);

            hourData = new GARBELIA_Hour();

            if(hourCursor.moveToFirst())
            {
                isExistData = true;

                hourData.setNo(hourCursor.getInt(hourCursor.getColumnIndex("NO")));
                hourData.setYear(hourCursor.getString(hourCursor.getColumnIndex("YEAR")));
                hourData.setMonth(hourCursor.getString(hourCursor.getColumnIndex("MONTH")));
                hourData.setDay(hourCursor.getString(hourCursor.getColumnIndex("DAY")));
                hourData.setHour(hourCursor.getString(hourCursor.getColumnIndex("HOUR")));

                basic_calorie = hourCursor.getInt(hourCursor.getColumnIndex("BASIC_CALORIE"));
                // Calorie columns are divided by 1000 using integer division, and any value below
                // 1000, including 0, becomes 1, so a row that is found never shows 0 kcal. For
                // example, 400 gives 1 and 2500 gives 2.
                if(basic_calorie < 1000) basic_calorie = 1;
                else basic_calorie = (basic_calorie / 1000);
                hourData.setBasicCalorie(basic_calorie);

                step = hourCursor.getInt(hourCursor.getColumnIndex("STEP"));
                hourData.setStep(step);

                distance = hourCursor.getInt(hourCursor.getColumnIndex("DISTANCE"));
                hourData.setDistance(distance);

                pedometer_calorie = hourCursor.getInt(hourCursor.getColumnIndex("PEDOMETER_CALORIE"));
                if(pedometer_calorie < 1000) pedometer_calorie = 1;
                else pedometer_calorie = (pedometer_calorie / 1000);
                hourData.setPedometerCalorie(pedometer_calorie);

                wear_time = hourCursor.getInt(hourCursor.getColumnIndex("WEAR_TIME"));
                hourData.setWearTime(wear_time);

                keep_time = hourCursor.getInt(hourCursor.getColumnIndex("KEEP_TIME"));
                hourData.setKeepTime(keep_time);

                int vibration = hourCursor.getInt(hourCursor.getColumnIndex("VIBRATION"));
                hourData.setVibration(vibration);

                int device_calorie = hourCursor.getInt(hourCursor.getColumnIndex("DEVICE_CALORIE"));
                if(device_calorie < 1000) device_calorie = 1;
                else device_calorie = (device_calorie / 1000);
                hourData.setDeviceCalorie(device_calorie);

                // raw value is summed, the stored value is in kcal
                total_calorie = hourCursor.getInt(hourCursor.getColumnIndex("TOTAL_CALORIE"));
                // For a raw value of 2500, the row gets 2 kcal while 2500 is added to the day sum.
                if(total_calorie < 1000) hourData.setTotalCalorie(1);
                else hourData.setTotalCalorie(total_calorie / 1000);
            }
            else
            {
                // The step, distance, time and calorie locals are reset here because they keep the
                // previous hour's values between passes. Without this, a missing hour would add
                // the last found hour again.
                hourData.setNo(0);
                hourData.setYear(year);
                hourData.setMonth(month);
                hourData.setDay(day);
                hourData.setHour(recentHour);
                hourData.setBasicCalorie(0);
                hourData.setStep(0);
                hourData.setDistance(0);
                hourData.setPedometerCalorie(0);
                hourData.setWearTime(0);
                hourData.setKeepTime(0);
                hourData.setVibration(0);
                hourData.setDeviceCalorie(0);
                hourData.setTotalCalorie(0);

                total_calorie = 0;
                step = 0;
                distance = 0;
                wear_time = 0;
                keep_time = 0;
            }

            // The sums hold raw column values, so the day total is converted only once. Two hours
            // of raw 800 each add up to 1600 and show as 1 kcal, even though each hour's point is
            // 1.
            sum_total_calorie += total_calorie;
            sum_step += step;
            sum_distance += distance;
            sum_wear_time += wear_time;
            sum_keep_time += keep_time;

            // hourList and dateList grow together, so index i in both refers to the same hour and
            // to x = i in drawChart.
            hourList.add(hourData);
            dateList.add(String.valueOf(hour));

            hourCursor.close();
        }

        db_hour.close();

        // 출력
        int iii_kcal = sum_total_calorie;
        // Same conversion as for each row: a day sum of 1600 shows 1, and any sum below 1000,
        // including 0, also shows 1.
        if(iii_kcal < 1000) iii_kcal = 1;
        else iii_kcal = (iii_kcal / 1000);
        // Records which day the display_Day_* fields belong to; the week and month views use it to
        // decide whether to floor their figures at these values.
        display_Day_Date = operation_date;
        display_Day_KiloCal = iii_kcal;
        textCalorie.setText(String.valueOf(iii_kcal));

        // With "No Sensor", step and distance show a message instead. display_Day_Step and
        // display_Day_Distance then keep their previous values, and the week and month views still
        // compare against those.
        String pedometerOn = PedometerManager.getInstance().get_pedometer_id();
        if(pedometerOn.equals("No Sensor"))
        {
            textStep.setText(getResources().getString(R.string.pedometer_no_sensor));
            textStep.setTextColor(getResources().getColor(R.color.garbelia_light_red));
            textStepSentence.setVisibility(View.INVISIBLE);
            textDistance.setText(getResources().getString(R.string.pedometer_no_sensor));
            textDistance.setTextColor(getResources().getColor(R.color.garbelia_light_red));
            textDistanceSentence.setVisibility(View.INVISIBLE);
        }
        else
        {
            display_Day_Step = sum_step;
            textStep.setText(String.valueOf(sum_step));

            display_Day_Distance = sum_distance;
            textDistance.setText(String.valueOf(sum_distance));
        }

        // The stored field keeps the undivided sum, and only the text is divided by 60 using
        // integer division, so 150 shows 2 and 59 shows 0.
        int iii_wear = sum_wear_time;
        display_Day_WearTime = sum_wear_time;
        iii_wear = (iii_wear / 60);
        textWearTime.setText(String.valueOf(iii_wear));

        int iii_keep = sum_keep_time;
        display_Day_KeepTime = sum_keep_time;
        iii_keep = (iii_keep / 60);
        textKeepTime.setText(String.valueOf(iii_keep));

        // Both branches draw the same list of 25 points, so a day without data still shows a flat
        // chart at 0.
        if(isExistData == true) drawChart(hourList);
        else drawChart(hourList); // 전체 데이터가 0시간인 경우에 대한 처리??
    }

    /**
     * Covers the seven days ending at operation_date, with one day-table query each, oldest first.
     * Sums are converted and shown as in the day view, but each figure is raised to the matching
     * display_Day_* value when display_Day_Date falls inside this week. dateList gets "MM/dd" for
     * each of the seven days.
     */
    private void display_week_data()
    {
        int pedometer_calorie = 0;
        int basic_calorie = 0;
        int total_calorie = 0;
        boolean isExistData = false;

        int step = 0;
        int distance = 0;
        int wear_time = 0;
        int keep_time = 0;

        int sum_total_calorie = 0;
        int sum_step = 0;
        int sum_distance = 0;
        int sum_wear_time = 0;
        int sum_keep_time = 0;

        String temp[] = operation_date.split("-");

        String year = temp[0];
        String month = temp[1];
        String day = temp[2];

        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd", Locale.KOREA);

        try
        {
            // year, month and day are moved to the first day of the week, six days before
            // operation_date. If parsing throws, they keep the values of operation_date itself.
            Date date1 = formatter.parse(operation_date);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date1);
            cal.add(Calendar.DATE, -6);

            String date2 = formatter.format(cal.getTime());

            String temp2[] = date2.split("-");

            year = temp2[0];
            month = temp2[1];
            day = temp2[2];
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        List<GARBELIA_Day> dayList = new ArrayList<GARBELIA_Day>();
        dateList = new ArrayList<String>();

        SQLiteDatabase db_day = null;

        // Both bounds and display_Day_Date are zero-padded yyyy-MM-dd strings, so string order
        // equals date order and compareTo gives an inclusive range check.
        String standardDate = operation_date;
        String compareDate = year + "-" + month + "-" + day;
        boolean dayInWeek = display_Day_Date.compareTo(compareDate) >= 0 && display_Day_Date.compareTo(standardDate) <= 0;

        // Counts passes; together with the anchor check below, the loop reads exactly seven days.
        int cycleCalendar = 1;

        do
        {
            db_day = dayDBHelper.getReadableDatabase();

            Cursor dayCursor = db_day.rawQuery("SELECT * FROM TBL_DAY_DATA WHERE YEAR = '" + year + "' AND MONTH = '" + month + "' AND DAY = '" + day + "'", null);

            dayData = new GARBELIA_Day();

            if(dayCursor.moveToFirst())
            {
                isExistData = true;

                dayData.setNo(dayCursor.getInt(dayCursor.getColumnIndex("NO")));
                dayData.setYear(dayCursor.getString(dayCursor.getColumnIndex("YEAR")));
                dayData.setMonth(dayCursor.getString(dayCursor.getColumnIndex("MONTH")));
                dayData.setDay(dayCursor.getString(dayCursor.getColumnIndex("DAY")));

                basic_calorie = dayCursor.getInt(dayCursor.getColumnIndex("BASIC_CALORIE"));
                if(basic_calorie < 1000) basic_calorie = 1;
                else basic_calorie = (basic_calorie / 1000);
                dayData.setBasicCalorie(basic_calorie);

                step = dayCursor.getInt(dayCursor.getColumnIndex("STEP"));
                dayData.setStep(step);

                distance = dayCursor.getInt(dayCursor.getColumnIndex("DISTANCE"));
                dayData.setDistance(distance);

                pedometer_calorie = dayCursor.getInt(dayCursor.getColumnIndex("PEDOMETER_CALORIE"));
                if(pedometer_calorie < 1000) pedometer_calorie = 1;
                else pedometer_calorie = (pedometer_calorie / 1000);
                dayData.setPedometerCalorie(pedometer_calorie);

                wear_time = dayCursor.getInt(dayCursor.getColumnIndex("WEAR_TIME"));
                dayData.setWearTime(wear_time);

                keep_time = dayCursor.getInt(dayCursor.getColumnIndex("KEEP_TIME"));
                dayData.setKeepTime(keep_time);

                int vibration = dayCursor.getInt(dayCursor.getColumnIndex("VIBRATION"));
                dayData.setVibration(vibration);

                int device_calorie = dayCursor.getInt(dayCursor.getColumnIndex("DEVICE_CALORIE"));
                if(device_calorie < 1000) device_calorie = 1;
                else device_calorie = (device_calorie / 1000);
                dayData.setDeviceCalorie(device_calorie);

                // raw value is summed, the stored value is in kcal
                total_calorie = dayCursor.getInt(dayCursor.getColumnIndex("TOTAL_CALORIE"));
                if(total_calorie < 1000) dayData.setTotalCalorie(1);
                else dayData.setTotalCalorie(total_calorie / 1000);
            }
            else
            {
                // As in the day view, the locals are reset so that a missing day adds 0 instead of
                // the previous day's values.
                dayData.setNo(0);
                dayData.setYear(year);
                dayData.setMonth(month);
                dayData.setDay(day);
                dayData.setBasicCalorie(0);
                dayData.setStep(0);
                dayData.setDistance(0);
                dayData.setPedometerCalorie(0);
                dayData.setWearTime(0);
                dayData.setKeepTime(0);
                dayData.setVibration(0);
                dayData.setDeviceCalorie(0);
                dayData.setTotalCalorie(0);

                total_calorie = 0;
                step = 0;
                distance = 0;
                wear_time = 0;
                keep_time = 0;
            }

            sum_total_calorie += total_calorie;
            sum_step += step;
            sum_distance += distance;
            sum_wear_time += wear_time;
            sum_keep_time += keep_time;

            dayList.add(dayData);
            dateList.add(month + "/" + day);

            dayCursor.close();

            // The next day is computed from compareDate, the day just read, so it rolls over month
            // and year ends. After this, year, month and day name the next day, while compareDate
            // still names the one just read.
            try
            {
                Date date = formatter.parse(compareDate);

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(date);
                cal2.add(Calendar.DATE, 1);

                String date3 = formatter.format(cal2.getTime());

                String temp3[] = date3.split("-");


                year = temp3[0];
                month = temp3[1];
                day = temp3[2];
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            cycleCalendar++;

            // The day just read is compared with operation_date, so for a normal week the seventh
            // pass ends here. The counter check stops the loop after seven passes even if the
            // dates never match.
            if(standardDate.equals(compareDate)) { break; }

            if(cycleCalendar > 7) break;

            compareDate = year + "-" + month + "-" + day;
        } while (true);

        // Closed once after the loop, after all seven queries.
        db_day.close();

        // 출력
        int iii_kcal = sum_total_calorie;
        // Example: a week with a raw sum of 3000 gives 3 kcal, but if the day view last showed 5
        // kcal for a day in this week, 5 is shown instead.
        if(iii_kcal < 1000) iii_kcal = 1;
        else iii_kcal = (iii_kcal / 1000);
        display_Week_KiloCal = iii_kcal;
        // Each week figure is floored at the figure last shown in the day view, when that day lies
        // in this week.
        if(dayInWeek && iii_kcal < display_Day_KiloCal) display_Week_KiloCal = display_Day_KiloCal;
        textCalorie.setText(String.valueOf(display_Week_KiloCal));

        String pedometerOn = PedometerManager.getInstance().get_pedometer_id();
        if(pedometerOn.equals("No Sensor"))
        {
            textStep.setText(getResources().getString(R.string.pedometer_no_sensor));
            textStep.setTextColor(getResources().getColor(R.color.garbelia_light_red));
            textStepSentence.setVisibility(View.INVISIBLE);
            textDistance.setText(getResources().getString(R.string.pedometer_no_sensor));
            textDistance.setTextColor(getResources().getColor(R.color.garbelia_light_red));
            textDistanceSentence.setVisibility(View.INVISIBLE);
        }
        else
        {
            display_Week_Step = sum_step;
            // Step and distance are floored only when the sensor is present, against
            // display_Day_Step and display_Day_Distance as they were last set.
            if(dayInWeek && sum_step < display_Day_Step) display_Week_Step = display_Day_Step;
            textStep.setText(String.valueOf(display_Week_Step));

            display_Week_Distance = sum_distance;
            if(dayInWeek && sum_distance < display_Day_Distance) display_Week_Distance = display_Day_Distance;
            textDistance.setText(String.valueOf(display_Week_Distance));
        }

        display_Week_WearTime = sum_wear_time;
        // The floor is applied to the undivided sums and the division by 60 comes afterwards, so
        // the shown value is never below the day view's value for the same day.
        if(dayInWeek && sum_wear_time < display_Day_WearTime) display_Week_WearTime = display_Day_WearTime;
        int iii_wear = display_Week_WearTime;
        iii_wear = (iii_wear / 60);
        textWearTime.setText(String.valueOf(iii_wear));

        display_Week_KeepTime = sum_keep_time;
        if(dayInWeek && sum_keep_time < display_Day_KeepTime) display_Week_KeepTime = display_Day_KeepTime;
        int iii_keep = display_Week_KeepTime;
        iii_keep = (iii_keep / 60);
        textKeepTime.setText(String.valueOf(iii_keep));


        // Seven points in every case; missing days plot as 0.
        if(isExistData == true) drawChart(dayList);
        else drawChart(dayList); // 전체 데이터가 0시간인 경우에 대한 처리??
    }

    /**
     * Covers every day of the month of operation_date, from day 01 to the month's last day, with
     * one day-table query per day. Totals are converted, floored at the display_Day_* values when
     * display_Day_Date lies in this month, and shown. The chart is drawn once the last day has
     * been read, and the method returns only from inside the loop.
     */
    private void display_month_data()
    {
        int pedometer_calorie = 0;
        int basic_calorie = 0;
        int total_calorie = 0;
        boolean isExistData = false;

        int step = 0;
        int distance = 0;
        int wear_time = 0;
        int keep_time = 0;

        int sum_total_calorie = 0;
        int sum_step = 0;
        int sum_distance = 0;
        int sum_wear_time = 0;
        int sum_keep_time = 0;

        String temp[] = operation_date.split("-");

        String year = temp[0];
        String month = temp[1];
        // Only the year and month of operation_date are used; the scan always starts at day "01".
        String day = "01";
        // Matching the "yyyy-MM-" prefix is enough because every date string here is zero-padded.
        boolean dayInMonth = display_Day_Date.startsWith(year + "-" + month + "-");

        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd", Locale.KOREA);
        int largestDay = 1;

        try
        {
            // getActualMaximum gives the length of this month, such as 28 or 29 for February
            // depending on the year, and sets how many days the loop reads. If parsing throws,
            // largestDay stays 1 and only day 01 is read.
            Date date1 = formatter.parse(year + "-" + month + "-" + day);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date1);
            largestDay = cal.getActualMaximum(Calendar.DATE);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        List<GARBELIA_Day> dayList = new ArrayList<GARBELIA_Day>();
        dateList = new ArrayList<String>();

        SQLiteDatabase db_day = null;

        int cycleCalendar = 1;

        do
        {
            db_day = dayDBHelper.getReadableDatabase();

            Cursor dayCursor = db_day.rawQuery("SELECT * FROM TBL_DAY_DATA WHERE YEAR = '" + year + "' AND MONTH = '" + month + "' AND DAY = '" + day + "'", null);

            dayData = new GARBELIA_Day();

            if(dayCursor.moveToFirst())
            {
                isExistData = true;

                dayData.setNo(dayCursor.getInt(dayCursor.getColumnIndex("NO")));
                dayData.setYear(dayCursor.getString(dayCursor.getColumnIndex("YEAR")));
                dayData.setMonth(dayCursor.getString(dayCursor.getColumnIndex("MONTH")));
                dayData.setDay(dayCursor.getString(dayCursor.getColumnIndex("DAY")));

                basic_calorie = dayCursor.getInt(dayCursor.getColumnIndex("BASIC_CALORIE"));
                if(basic_calorie < 1000) basic_calorie = 1;
                else basic_calorie = (basic_calorie / 1000);
                dayData.setBasicCalorie(basic_calorie);

                step = dayCursor.getInt(dayCursor.getColumnIndex("STEP"));
                dayData.setStep(step);

                distance = dayCursor.getInt(dayCursor.getColumnIndex("DISTANCE"));
                dayData.setDistance(distance);

                pedometer_calorie = dayCursor.getInt(dayCursor.getColumnIndex("PEDOMETER_CALORIE"));
                if(pedometer_calorie < 1000) pedometer_calorie = 1;
                else pedometer_calorie = (pedometer_calorie / 1000);
                dayData.setPedometerCalorie(pedometer_calorie);

                wear_time = dayCursor.getInt(dayCursor.getColumnIndex("WEAR_TIME"));
                dayData.setWearTime(wear_time);

                keep_time = dayCursor.getInt(dayCursor.getColumnIndex("KEEP_TIME"));
                dayData.setKeepTime(keep_time);

                int vibration = dayCursor.getInt(dayCursor.getColumnIndex("VIBRATION"));
                dayData.setVibration(vibration);

                int device_calorie = dayCursor.getInt(dayCursor.getColumnIndex("DEVICE_CALORIE"));
                if(device_calorie < 1000) device_calorie = 1;
                else device_calorie = (device_calorie / 1000);
                dayData.setDeviceCalorie(device_calorie);

                // raw value is summed, the stored value is in kcal
                total_calorie = dayCursor.getInt(dayCursor.getColumnIndex("TOTAL_CALORIE"));
                if(total_calorie < 1000) dayData.setTotalCalorie(1);
                else dayData.setTotalCalorie(total_calorie / 1000);
            }
            else
            {
                dayData.setNo(0);
                dayData.setYear(year);
                dayData.setMonth(month);
                dayData.setDay(day);
                dayData.setBasicCalorie(0);
                dayData.setStep(0);
                dayData.setDistance(0);
                dayData.setPedometerCalorie(0);
                dayData.setWearTime(0);
                dayData.setKeepTime(0);
                dayData.setVibration(0);
                dayData.setDeviceCalorie(0);
                dayData.setTotalCalorie(0);

                total_calorie = 0;
                step = 0;
                distance = 0;
                wear_time = 0;
                keep_time = 0;
            }

            sum_total_calorie += total_calorie;
            sum_step += step;
            sum_distance += distance;
            sum_wear_time += wear_time;
            sum_keep_time += keep_time;

            dayList.add(dayData);
            dateList.add(month + "/" + day);

            dayCursor.close();

            try
            {
                // A local here, unlike in the week view. It names the day just read and is used
                // only to compute the next one.
                String compareDate = year + "-" + month + "-" + day;

                Date date = formatter.parse(compareDate);

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(date);
                cal2.add(Calendar.DATE, 1);

                String date3 = formatter.format(cal2.getTime());

                String temp3[] = date3.split("-");


                year = temp3[0];
                month = temp3[1];
                day = temp3[2];
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            cycleCalendar++;


            // cycleCalendar counts the days read plus one, so for a 30-day month the totals are
            // shown after the 30th pass, when the counter reaches 31.
            if(cycleCalendar > largestDay)
            {
                db_day.close();

                // 출력
                int iii_kcal = sum_total_calorie;
                if(iii_kcal < 1000) iii_kcal = 1;
                else iii_kcal = (iii_kcal / 1000);
                display_Month_KiloCal = iii_kcal;
                // Month figures are floored at the last day figures shown, when that day lies in
                // this month.
                if(dayInMonth && iii_kcal < display_Day_KiloCal) display_Month_KiloCal = display_Day_KiloCal;
                textCalorie.setText(String.valueOf(display_Month_KiloCal));

                String pedometerOn = PedometerManager.getInstance().get_pedometer_id();
                if(pedometerOn.equals("No Sensor"))
                {
                    textStep.setText(getResources().getString(R.string.pedometer_no_sensor));
                    textStep.setTextColor(getResources().getColor(R.color.garbelia_light_red));
                    textStepSentence.setVisibility(View.INVISIBLE);
                    textDistance.setText(getResources().getString(R.string.pedometer_no_sensor));
                    textDistance.setTextColor(getResources().getColor(R.color.garbelia_light_red));
                    textDistanceSentence.setVisibility(View.INVISIBLE);
                }
                else
                {
                    display_Month_Step = sum_step;
                    if(dayInMonth && sum_step < display_Day_Step) display_Month_Step = display_Day_Step;
                    textStep.setText(String.valueOf(display_Month_Step));

                    display_Month_Distance = sum_distance;
                    if(dayInMonth && sum_distance < display_Day_Distance) display_Month_Distance = display_Day_Distance;
                    textDistance.setText(String.valueOf(display_Month_Distance));

                }

                display_Month_WearTime = sum_wear_time;
                if(dayInMonth && sum_wear_time < display_Day_WearTime) display_Month_WearTime = display_Day_WearTime;
                int iii_wear = display_Month_WearTime;
                iii_wear = (iii_wear / 60);
                textWearTime.setText(String.valueOf(iii_wear));

                display_Month_KeepTime = sum_keep_time;
                if(dayInMonth && sum_keep_time < display_Day_KeepTime) display_Month_KeepTime = display_Day_KeepTime;
                int iii_keep = display_Month_KeepTime;
                iii_keep = (iii_keep / 60);
                textKeepTime.setText(String.valueOf(iii_keep));

                // The chart gets one point per day of the month, with missing days at 0.
                if(isExistData == true) drawChart(dayList);
                else drawChart(dayList); // 전체 데이터가 0시간인 경우에 대한 처리??

                // Needed because the loop condition is always true; this is the only exit.
                return;
            }
        } while (true);
    }

    /**
     * data holds GARBELIA_Hour items for the "일" tab and GARBELIA_Day items otherwise. tabType must
     * match the list passed, or the cast throws.
     */
    private void drawChart(List data)
    {
        // The display methods here always pass at least one item, so this branch runs only for an
        // empty list. It clears the chart and labels instead of building an empty data set.
        if(data.size() < 1)
        {
            reset_chart();

            return;
        } // 전체 데이터가 0시간인 경우에 대한 처리

        // Replaced on each call, so reset_chart clears only the list from the last draw.
        entries = new ArrayList<>(); // data orginize

        int x = 0;
        int xLabelCount = 0;

        Iterator iteratorData = data.iterator();
        while(iteratorData.hasNext())
        {
            long y = 0;

            // Items are cast according to tabType rather than their own type, which is why tabType
            // must match the list. The label count is 12 for the day view's 25 points and 7 for
            // week and month.
            switch(tabType)
            {
                case "일": default:
                    hourData = (GARBELIA_Hour) iteratorData.next();
                    y = hourData.getTotalCalorie();
                    xLabelCount = 12;
                    break;

                case "주": case "월":
                dayData = (GARBELIA_Day) iteratorData.next();
                y = dayData.getTotalCalorie();
                xLabelCount = 7;
                break;
            }

            // x is the list index, matching the dateList index read by the axis formatter. y is
            // the row's converted total calorie in kcal: at least 1 for a row that was found and 0
            // for a missing one.
            entries.add(new Entry(x, y));

            x++;
        }

        // set lineDataSet
        LineDataSet dataSet = new LineDataSet(entries, "");
        // Draws a smoothed curve with a solid, fully opaque green fill, no point markers and no
        // value labels.
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setDrawFilled(true);
        dataSet.setDrawValues(false);
        dataSet.setFillColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.garbelia_green));
        dataSet.setColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.garbelia_green));
        dataSet.setFillAlpha(255);
        dataSet.setDrawCircles(false); // 점 그리기

        // add dataSet (to LineData)
        LineData lineData = new LineData(dataSet);

        // show chart
        lineChart.setData(lineData);

        // bottom
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1);

        // The true flag forces exactly xLabelCount labels, spread evenly across the axis.
        xAxis.setLabelCount(xLabelCount, true);

        xAxis.setValueFormatter(new IAxisValueFormatter()
        {
            @Override
            public String getFormattedValue(float value, AxisBase axis)
            {
                // value is cast to an int index into dateList, the list from the last display
                // call; values at or beyond its size get null instead of a label.
                if( dateList.size() > (int) value )
                {
                    return ""+dateList.get((int) value);
                }
                else return null;
            }
        });


        // right
        YAxis yAxisRight = lineChart.getAxisRight();
        // Only the left axis shows values; the right axis is hidden entirely.
        yAxisRight.setDrawLabels(false);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setDrawGridLines(false);

        // description
        Description description = new Description();
        description.setText(getString(R.string.statistics_chart_description));

        // set lineChart
        lineChart.setDescription(description);
        lineChart.getLegend().setEnabled(false); // Hide the legend
        // invalidate makes the chart redraw with the new data and settings.
        lineChart.invalidate();
    }

    /**
     * The null checks let this run before drawChart has built entries or before the chart view is
     * bound. It empties the shared lists, so the axis formatter has no labels until the next
     * display call.
     */
    private void reset_chart()
    {
        if(entries != null) entries.clear();
        if(dateList != null) dateList.clear();

        if(lineChart != null)
        {
            lineChart.clear();
            lineChart.invalidate();
        }
    }
}
