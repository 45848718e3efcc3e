/*
 * Drives the home screen. It shows a day counter since the user joined, the nickname and profile
 * picture, and a circular ring of today's calorie total against a daily target. Two radio groups
 * choose the feedback target and the vibration strength. The layout is picked by device language.
 * Both settings come from BluetoothManager as single-letter codes and are shown as localized
 * labels, and every update maps the label back to a code and stores it. getGARBELIADataAndPercent
 * sums today's hourly database rows into the percentage fields; it runs on view creation, on
 * resume and on each page selection.
 */
package kr.daldalia.garbelia.fragment;

import android.animation.Animator;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.viewpager.widget.ViewPager;

import com.github.omadahealth.circularbarpager.library.CircularBarPager;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.circleview.CircleHomePagerAdapter;
import kr.daldalia.garbelia.circleview.CircleHomeView;
import kr.daldalia.garbelia.common.database.hourDataDBHelper;
import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;

public class HomeFragment extends Fragment {

    /**
     * Holds the shown label, not the stored code. updateFeedbackSentence matches it against
     * English and Korean label text, so a resource string that matches no case leaves the sentence
     * and background unchanged.
     */
    private String feedback_target= "GARBELIA";
    /**
     * Also a label. It starts as the Korean text that updateVibrationSentence handles together
     * with "Medium".
     */
    private String vibration_strength = "보통";

    RadioGroup groupFeedback;
    RadioButton buttonFeedbackGARBELIA;
    RadioButton buttonFeedbackPhone;
    RadioGroup groupVibration;
    RadioButton buttonVibrationEasily;
    RadioButton buttonVibrationUsually;
    RadioButton buttonVibrationHard;

    TextView textDays;
    TextView textNick;
    ImageView imageProfile;

    TextView tv_feedback_target;
    TextView tv_feedback_sentence;
    TextView tv_vibration_strength;
    TextView tv_vibration_sentence;

    Locale locale;
    String language;

    SimpleDateFormat simpleDateFormat;
    /**
     * Both dates are yyyy-MM-dd strings so that simpleDateFormat can parse them back in initDays.
     */
    String today_date = "";
    String set_date = "";
    Calendar calendar;

    /**
     * track how much time bar animation takes.
     */
    private static final int BAR_ANIMATION_TIME = 1000;
    private static String TAG = "HOmeFragment";
    private CircularBarPager mCircularBarPager;

    /**
     * Today's summed hourly calories divided by 1000 with integer division, floored at 1; see
     * getGARBELIADataAndPercent.
     */
    int now_consumption_Kilocalorie;
    /**
     * Daily target read from MedicalManager; it is 0 when none is stored.
     */
    int day_consumption_Kilocalorie;
    /**
     * Ring value in percent. It is not capped, so consumption above the target gives more than
     * 100.
     */
    int now_percent_Kilocalorie;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes first so that the ring, which restarts from 0 on every resume, shows the
        // current database rows. This relies on onCreateView having already set mCircularBarPager
        // through initView.
        getGARBELIADataAndPercent();
        mCircularBarPager.getCircularBar().animateProgress(0, now_percent_Kilocalorie, BAR_ANIMATION_TIME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;

        locale = getResources().getConfiguration().locale;
        language = locale.getLanguage();
        // Only the language code "ko" selects the Korean layout; every other language gets
        // fragment_home_en. Both layouts must contain all the ids looked up below.
        if(language.equals("ko")){
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
        }else{
            rootView = inflater.inflate(R.layout.fragment_home_en, container, false);
        }

        //data
        getGARBELIADataAndPercent();

        //initialize view
        initView(rootView);

        // These lookups must come before initDays, initFeedback and initVibration at the end,
        // which write into these views and radio groups.
        textDays = (TextView)rootView.findViewById(R.id.textDays);
        textNick = (TextView)rootView.findViewById(R.id.textNick);
        imageProfile = (ImageView)rootView.findViewById(R.id.imageProfile);

        tv_feedback_target = (TextView)rootView.findViewById(R.id.textFeedbackLeft);
        tv_feedback_sentence = (TextView)rootView.findViewById(R.id.textFeedbackRight);
        groupFeedback = (RadioGroup)rootView.findViewById(R.id.radioFeedback);
        buttonFeedbackGARBELIA = (RadioButton)rootView.findViewById(R.id.radioFeedbackGARBELIA);
        buttonFeedbackGARBELIA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click checks the radio button, so the label normally changes here; if it is
                // not checked, the previous label is passed to the update again.
                if(buttonFeedbackGARBELIA.isChecked()){
                    feedback_target = getString(R.string.home_feedback_garbelia);
                }
                Log.d(TAG, getString(R.string.home_feedback_title) + " : " + feedback_target);
                // The update also writes the matching code to BluetoothManager, so a click saves
                // the setting at once.
                updateFeedbackSentence(feedback_target);
            }
        });

        buttonFeedbackPhone = (RadioButton)rootView.findViewById(R.id.radioFeedbackPhone);
        buttonFeedbackPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttonFeedbackPhone.isChecked()){
                    feedback_target = getString(R.string.home_feedback_phone);
                }
                Log.d(TAG, getString(R.string.home_feedback_title) + " : " + feedback_target);
                updateFeedbackSentence(feedback_target);
            }
        });

        tv_vibration_strength = (TextView)rootView.findViewById(R.id.textVibrationLeft);
        tv_vibration_sentence = (TextView)rootView.findViewById(R.id.textVibrationRight);
        groupVibration = (RadioGroup)rootView.findViewById(R.id.radioVibration);
        buttonVibrationEasily = (RadioButton)rootView.findViewById(R.id.radioVibrationEasily);
        buttonVibrationEasily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttonVibrationEasily.isChecked()){
                    vibration_strength = getString(R.string.home_vibration_easily);
                }
                Log.d(TAG, getString(R.string.home_vibration_title) + " : " + vibration_strength);
                // As with feedback, every click stores the strength code immediately.
                updateVibrationSentence(vibration_strength);
            }
        });

        buttonVibrationUsually = (RadioButton)rootView.findViewById(R.id.radioVibrationUsually);
        buttonVibrationUsually.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttonVibrationUsually.isChecked()){
                    vibration_strength = getString(R.string.home_vibration_usually);
                }
                Log.d(TAG, getString(R.string.home_vibration_title) + " : " + vibration_strength);
                updateVibrationSentence(vibration_strength);
            }
        });

        buttonVibrationHard = (RadioButton)rootView.findViewById(R.id.radioVibrationHard);
        buttonVibrationHard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttonVibrationHard.isChecked()){
                    vibration_strength = getString(R.string.home_vibration_hard);
                }
                Log.d(TAG, getString(R.string.home_vibration_title) + " : " + vibration_strength);
                updateVibrationSentence(vibration_strength);
            }
        });

        // The last two calls also write their setting back to BluetoothManager each time the view
        // is created, even when nothing was clicked.
        initDays();
        initFeedback();
        initVibration();

        return rootView;
    }

    private void initView(View view) {
        mCircularBarPager = (CircularBarPager) view.findViewById(R.id.circularBarPager);
        // The pager holds a single page, so the indicator shows one dot.
        View[] views = new View[1];

        CircleHomeView circleHomeView = new CircleHomeView(getContext());
        views[0] = circleHomeView;

        CircleHomePagerAdapter circlePagerAdapter = new CircleHomePagerAdapter(getContext(),views);
        mCircularBarPager.setViewPagerAdapter(circlePagerAdapter);
        mCircularBarPager.getViewPager().setClipToPadding(true);

        CirclePageIndicator indicator = mCircularBarPager.getCirclePageIndicator();
        indicator.setFillColor(ContextCompat.getColor(getContext(), R.color.garbelia_real_green));
        indicator.setPageColor(ContextCompat.getColor(getContext(), R.color.garbelia_white));
        indicator.setStrokeColor(ContextCompat.getColor(getContext(), R.color.garbelia_green));

        // Every callback is empty, so the ring's animation events trigger nothing.
        mCircularBarPager.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(mCircularBarPager!= null){
                    if(mCircularBarPager.getCircularBar()!=null) {
                        // Data is reloaded on every selection, and each case animates the same
                        // value from 0 over BAR_ANIMATION_TIME milliseconds.
                        getGARBELIADataAndPercent();
                        switch (position) {
                            case 0:
                                mCircularBarPager.getCircularBar().animateProgress(0, now_percent_Kilocalorie, BAR_ANIMATION_TIME);
                                break;
                            case 1:
                                mCircularBarPager.getCircularBar().animateProgress(0, now_percent_Kilocalorie, BAR_ANIMATION_TIME);
                                break;
                            default:
                                mCircularBarPager.getCircularBar().animateProgress(0, now_percent_Kilocalorie, BAR_ANIMATION_TIME);
                                break;
                        }
                    }
                }
            }
        });
    }

    private void initDays() {
        String join_time = PropertyManager.getInstance().get_user_join_time();
        String user_name = PropertyManager.getInstance().get_user_name();
        String thumbnail_image_url = PropertyManager.getInstance().get_user_thumbnail_image_url();
        // An empty thumbnail URL falls back to the full profile image URL.
        if(thumbnail_image_url.equals("")){
            thumbnail_image_url = PropertyManager.getInstance().get_user_profile_image_url();
        }

        // Parsing uses the same yyyy-MM-dd pattern that setTodayDate builds and that join_time is
        // cut to.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        today_date = setTodayDate();

        // The first 10 characters of the join time are taken as its yyyy-MM-dd date; with no join
        // time, the count starts today.
        if(join_time!=null && !TextUtils.isEmpty(join_time)){
            set_date = join_time.substring(0,10);
        }else {
            set_date = today_date;
        }
        long diffDays = 0;
        try {
            Date today = simpleDateFormat.parse(today_date);
            Date setDay = simpleDateFormat.parse(set_date);

            // Whole days, rounded so that a 23- or 25-hour daylight-saving day still counts as one,
            // e.g. 255,600,000 ms / 86,400,000 gives 3.
            diffDays = Math.round((today.getTime() - setDay.getTime()) / (24*60*60*1000.0));

        }catch (Exception e) {
            // If parsing fails, diffDays stays 0 and the counter shows 1.
            e.printStackTrace();
        }

        // The join day itself counts as day 1, e.g. joining 2 days ago shows 2 + 1 = 3.
        textDays.setText(String.valueOf(diffDays+1));
        textNick.setText(user_name);
        // Only URLs containing "https" are loaded; others show the empty-profile drawable. While
        // loading or on failure Picasso shows ic_folder_x, and the result is cropped to a circle
        // and fitted to the view's size.
        if(thumbnail_image_url.contains("https")) {
            Picasso.with(getContext()).load(thumbnail_image_url)
                    .placeholder(R.mipmap.ic_folder_x).error(R.mipmap.ic_folder_x)
                    .transform(new CropCircleTransformation()).fit().into(imageProfile);
        }else{
            imageProfile.setImageResource(R.drawable.image_profile_none);
        }
    }

    private void initFeedback(){
        // Only code "P" means phone; any other stored value means GARBELIA.
        if(BluetoothManager.getInstance().get_user_feedback_target().equals("P")){
            feedback_target = getString(R.string.home_feedback_phone);
        }else{
            feedback_target = getString(R.string.home_feedback_garbelia);
        }
        // The update stores a code again. target_code becomes "P" only for the phone labels, so
        // any stored value other than "P" is rewritten as "F", as long as the GARBELIA label
        // matches no phone case.
        updateFeedbackSentence(feedback_target);

    }

    private void initVibration() {
        String user_vibration_strength = BluetoothManager.getInstance().get_user_vibration_strength();
        // Codes E, U and H map to the three labels. Any other value, including an empty one, falls
        // back to the medium label, which updateVibrationSentence then stores as "U".
        switch (user_vibration_strength){
            case "E":
                vibration_strength = getString(R.string.home_vibration_easily);
                break;
            case "U":
                vibration_strength = getString(R.string.home_vibration_usually);
                break;
            case "H":
                vibration_strength = getString(R.string.home_vibration_hard);
                break;
            default:
                vibration_strength = getString(R.string.home_vibration_usually);
                break;
        }
        updateVibrationSentence(vibration_strength);
    }

    /**
     * Builds today's date from the device calendar as zero-padded yyyy-MM-dd. Calendar.MONTH is
     * zero-based, so March's index 2 becomes 3 and then "03", and day 7 becomes "07".
     */
    private String setTodayDate() {
        StringBuilder sb = new StringBuilder();

        calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        sb.append(year).append("-");
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month);
        sb.append("-");
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);
        return sb.toString();
    }

    /**
     * Maps the feedback label to a code: the phone labels give "P", and anything else gives "F". A
     * label that matches no case still sets the left text and stores "F", but leaves the sentence
     * and background as they were.
     */
    private void updateFeedbackSentence(String feedback_target){
        groupFeedback.setVisibility(View.GONE);
        String target_code = "F";
        switch (feedback_target){
            case "GARBELIA":
                tv_feedback_sentence.setText(getString(R.string.home_feedback_garbelia_sentence));
                groupFeedback.setBackground(getResources().getDrawable(R.drawable.btn_feedback_garbelia));
                break;
            case "Phone":
            case "휴대폰":
                tv_feedback_sentence.setText(getString(R.string.home_feedback_phone_sentence));
                groupFeedback.setBackground(getResources().getDrawable(R.drawable.btn_feedback_phone));
                target_code = "P";
                break;
        }

        tv_feedback_target.setText(feedback_target);
        BluetoothManager.getInstance().set_user_feedback_target(target_code);
        groupFeedback.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the vibration label to a code: the easy labels give "E", the difficult ones "H", and
     * all others "U". Easy and difficult share the short sentence, medium uses the long one, and
     * an unmatched label keeps the previous sentence and background.
     */
    private void updateVibrationSentence(String vibration_strength){
        groupVibration.setVisibility(View.GONE);
        String strength_code = "U";
        switch (vibration_strength){
            case "Easy":
            case "쉽게":
                tv_vibration_sentence.setText(getString(R.string.home_vibration_short_sentence));
                groupVibration.setBackground(getResources().getDrawable(R.drawable.btn_vibration_easily));
                strength_code = "E";
                break;
            case "Medium":
            case "보통":
                tv_vibration_sentence.setText(getString(R.string.home_vibration_long_sentence));
                groupVibration.setBackground(getResources().getDrawable(R.drawable.btn_vibration_usually));
                break;
            case "Difficult":
            case "어렵게":
                tv_vibration_sentence.setText(getString(R.string.home_vibration_short_sentence));
                groupVibration.setBackground(getResources().getDrawable(R.drawable.btn_vibration_hard));
                strength_code = "H";
                break;
        }
        tv_vibration_strength.setText(vibration_strength);
        BluetoothManager.getInstance().set_user_vibration_strength(strength_code);
        groupVibration.setVisibility(View.VISIBLE);
    }

    /**
     * Computes the ring percentage for the current calendar day, taken from the device clock.
     */
    private void getGARBELIADataAndPercent(){
        long now = System.currentTimeMillis();
        Date mRealminute = new Date(now);
        SimpleDateFormat realYearFormat = new SimpleDateFormat("yyyy", Locale.KOREA);
        SimpleDateFormat realMonthFormat = new SimpleDateFormat("MM", Locale.KOREA);
        SimpleDateFormat realDayFormat = new SimpleDateFormat("dd", Locale.KOREA);

        String real_year = realYearFormat.format(mRealminute);
        String real_month = realMonthFormat.format(mRealminute);
        String real_day = realDayFormat.format(mRealminute);

        int day_basic = 0;
        int day_pedometer = 0;
        int day_other = 0;

        // Selects every hourly row whose YEAR, MONTH and DAY equal today's values formatted as
        // 'yyyy', 'MM' and 'dd'.
        String query = "SELECT * FROM TBL_HOUR_DATA WHERE YEAR = '" + real_year + "'" + " AND MONTH = '" + real_month + "'" + " AND DAY = '" + real_day + "'";
        // A new helper is opened on each call; the cursor and the database are both closed below
        // before the totals are used.
        SQLiteDatabase sqLiteDatabase = new hourDataDBHelper(getContext()).getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        // With no rows for today, moveToFirst returns false and all three totals stay 0.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int hour_basic = cursor.getInt(cursor.getColumnIndex("BASIC_CALORIE"));
                int hour_pedometer = cursor.getInt(cursor.getColumnIndex("PEDOMETER_CALORIE"));
                int hour_other = cursor.getInt(cursor.getColumnIndex("DEVICE_CALORIE"));

                day_basic += hour_basic;
                day_pedometer += hour_pedometer;
                day_other += hour_other;

                cursor.moveToNext();
            }
        }
        cursor.close();
        sqLiteDatabase.close();

        // The three hourly columns are summed, then divided by 1000 with integer division:
        // 2,345,678 becomes 2,345. Totals under 1000, including an empty day, become 1 instead of
        // 0.
        now_consumption_Kilocalorie = (day_basic + day_pedometer + day_other);
        if(now_consumption_Kilocalorie < 1000 ){
            now_consumption_Kilocalorie = 1;
        }else {
            now_consumption_Kilocalorie = now_consumption_Kilocalorie/1000;
        }

        //data
        String day_consumption = MedicalManager.getInstance().get_medical_day_calorie();
        // An empty target string becomes 0, which the percentage line below turns into a 0 ring;
        // any other non-numeric text makes Integer.valueOf throw NumberFormatException.
        if(day_consumption.equals("")) day_consumption = "0";
        day_consumption_Kilocalorie =  Integer.valueOf(day_consumption);
        // Percentage truncated toward zero, e.g. 1,800 against a target of 2,000 gives 90. Without
        // a target the ring stays at 0.
        now_percent_Kilocalorie = day_consumption_Kilocalorie == 0 ? 0 : (int)(((double)now_consumption_Kilocalorie / (double)day_consumption_Kilocalorie) * 100);
    }
}
