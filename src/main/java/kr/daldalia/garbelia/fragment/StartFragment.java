/*
 * Builds the home screen. It inflates a Korean or an English layout depending on the device
 * language, sets up a one-page circular progress pager, and shows the nickname, the profile
 * picture and a day counter since joining, all read from PropertyManager. It also shows and saves
 * two settings, the feedback target and the vibration strength. Radio clicks and the startup init
 * methods turn a setting into a display label from string resources; the update methods match that
 * label against fixed English and Korean texts, restyle the group and store a one-letter code in
 * BluetoothManager, which initFeedback and initVibration read back on the next start.
 */
package kr.daldalia.garbelia.fragment;

import android.animation.Animator;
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
import kr.daldalia.garbelia.circleview.CircleStartPagerAdapter;
import kr.daldalia.garbelia.circleview.CircleStartView;
import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;

/**
 * Fragment for the start screen; it needs no arguments and keeps no state beyond its views and the
 * two current setting labels.
 */
public class StartFragment extends Fragment {

    private static String TAG = StartFragment.class.getSimpleName();
    /**
     * Passed as the duration of the circular bar's 0-to-100 progress animation, which runs each
     * time a pager page is selected.
     */
    private static final int BAR_ANIMATION_TIME = 1000;

    /**
     * Created in initDays with a fixed Korean locale so that both yyyy-MM-dd strings parse the
     * same way whatever the device locale is.
     */
    SimpleDateFormat simpleDateFormat;
    String language;
    Locale locale;

    TextView textNick;
    TextView textDays;
    ImageView imageProfile;

    TextView tv_feedback_target;
    TextView tv_feedback_sentence;
    RadioGroup groupFeedback;
    RadioButton buttonFeedbackGARBELIA;
    RadioButton buttonFeedbackPhone;

    TextView tv_vibration_strength;
    TextView tv_vibration_sentence;
    RadioGroup groupVibration;
    RadioButton buttonVibrationEasily;
    RadioButton buttonVibrationUsually;
    RadioButton buttonVibrationHard;

    /**
     * Holds the displayed label (a string resource), not the stored code; it is empty until
     * initFeedback runs.
     */
    private String feedback_target = "";
    /**
     * Like feedback_target, this holds the label text that updateVibrationSentence matches on, not
     * the one-letter code.
     */
    private String vibration_strength = "";

    private CircularBarPager mCircularBarPager;

    /**
     * Both dates are kept as yyyy-MM-dd strings and parsed together in initDays to count the days.
     */
    String today_date = "";
    String set_date = "";

    /**
     * Replaced with a fresh instance on every setTodayDate call.
     */
    Calendar calendar;

    public StartFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view;
        locale = getResources().getConfiguration().locale;
        language = locale.getLanguage();
        // Any language other than Korean, including regional English variants, gets the English
        // layout.
        if (language.equals("ko")) {
            view = inflater.inflate(R.layout.fragment_start, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_start_en, container, false);
        }

        initView(view);

        textDays = (TextView) view.findViewById(R.id.textDays);
        textNick = (TextView) view.findViewById(R.id.textNick);
        imageProfile = (ImageView) view.findViewById(R.id.imageProfile);

        tv_feedback_target = (TextView) view.findViewById(R.id.textFeedbackLeft);
        tv_feedback_sentence = (TextView) view.findViewById(R.id.textFeedbackRight);
        groupFeedback = (RadioGroup) view.findViewById(R.id.radioFeedback);
        buttonFeedbackGARBELIA = (RadioButton) view.findViewById(R.id.radioFeedbackGARBELIA);
        // When the button is not checked, the previous label is kept, but it is still logged and
        // reapplied through updateFeedbackSentence.
        buttonFeedbackGARBELIA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttonFeedbackGARBELIA.isChecked()){
                    feedback_target = getString(R.string.home_feedback_garbelia);
                }
                Log.d(TAG,getString(R.string.home_feedback_title) + " : " + feedback_target);
                updateFeedbackSentence(feedback_target);
            }
        });
        buttonFeedbackPhone = (RadioButton) view.findViewById(R.id.radioFeedbackPhone);
        buttonFeedbackPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(buttonFeedbackPhone.isChecked()){
                    feedback_target = getString(R.string.home_feedback_phone);
                }
                Log.d(TAG, getString(R.string.home_feedback_title) + " : " + feedback_target);
                updateFeedbackSentence(feedback_target);
            }
        });

        tv_vibration_strength = (TextView) view.findViewById(R.id.textVibrationLeft);
        tv_vibration_sentence = (TextView) view.findViewById(R.id.textVibrationRight);
        groupVibration = (RadioGroup) view.findViewById(R.id.radioVibration);
        buttonVibrationEasily = (RadioButton) view.findViewById(R.id.radioVibrationEasily);
        buttonVibrationEasily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(buttonVibrationEasily.isChecked()){
                    vibration_strength = getString(R.string.home_vibration_easily);
                }
                Log.d(TAG, getString(R.string.home_vibration_title) + " : " + vibration_strength);
                updateVibrationSentence(vibration_strength);
            }
        });
        buttonVibrationUsually = (RadioButton) view.findViewById(R.id.radioVibrationUsually);
        buttonVibrationUsually.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(buttonVibrationUsually.isChecked()){
                    vibration_strength = getString(R.string.home_vibration_usually);
                }
                Log.d(TAG, getString(R.string.home_vibration_title) + " : " + vibration_strength);
                updateVibrationSentence(vibration_strength);
            }
        });
        buttonVibrationHard = (RadioButton) view.findViewById(R.id.radioVibrationHard);
        buttonVibrationHard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(buttonVibrationHard.isChecked()){
                    vibration_strength = getString(R.string.home_vibration_hard);
                }
                Log.d(TAG, getString(R.string.home_vibration_title) + " : " + vibration_strength);
                updateVibrationSentence(vibration_strength);
            }
        });

        // These must run after every findViewById above, because they write to the day, nick,
        // feedback and vibration views.
        initDays();
        initFeedback();
        initVibration();

        return view;
    }

    /**
     * Builds a pager with a single CircleStartView page and paints every indicator color white, so
     * the indicator shows no selected-versus-unselected contrast. The animator listener has empty
     * callbacks.
     */
    private void initView(View view) {
        mCircularBarPager = (CircularBarPager) view.findViewById(R.id.circularBarPager);
        View v_start = new CircleStartView(getContext());
        final View[] circleViewPagerItems = new View[]{v_start};
        mCircularBarPager.setViewPagerAdapter(new CircleStartPagerAdapter(getContext(), circleViewPagerItems));
        mCircularBarPager.getViewPager().setClipToPadding(true);
        CirclePageIndicator circlePageIndicator = mCircularBarPager.getCirclePageIndicator();
        circlePageIndicator.setFillColor(ContextCompat.getColor(getContext(), R.color.garbelia_white));
        circlePageIndicator.setPageColor(ContextCompat.getColor(getContext(), R.color.garbelia_white));
        circlePageIndicator.setStrokeColor(ContextCompat.getColor(getContext(), R.color.garbelia_white));
        mCircularBarPager.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationEnd(Animator animation) {}
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });
        circlePageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                // Guards against the bar or pager being absent before the progress animation is
                // started.
                if (mCircularBarPager != null && mCircularBarPager.getCircularBar() != null)
                    mCircularBarPager.getCircularBar().animateProgress(0, 100, BAR_ANIMATION_TIME);
            }
        });
    }

    /**
     * Fills in the day counter, the nickname and the profile image. The thumbnail URL is
     * preferred, and the full profile URL is used only when the thumbnail is an empty string.
     */
    private void initDays() {

        long diffDays = 0;
        String join_time = PropertyManager.getInstance().get_user_join_time();
        String join_nick = PropertyManager.getInstance().get_user_name();
        String join_image = PropertyManager.getInstance().get_user_thumbnail_image_url();
        if (join_image.equals("")) {
            join_image = PropertyManager.getInstance().get_user_profile_image_url();
        }

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);


        today_date = setTodayDate();
        if (join_time != null && !TextUtils.isEmpty(join_time)) {
            // The join time must have at least ten characters, the first ten in yyyy-MM-dd form;
            // any time part after them is dropped, so only the calendar days are compared.
            set_date = join_time.substring(0, 10);
        } else {
            // With no join time, both dates are equal, the difference is 0 and the screen shows
            // day 1.
            set_date = today_date;
        }

        try {
            Date today = simpleDateFormat.parse(today_date);
            Date setDay = simpleDateFormat.parse(set_date);
            // The difference in milliseconds is divided by 86,400,000 (one day) and rounded, so a
            // day made 23 or 25 hours long by daylight saving still counts as one. Joining
            // yesterday gives 1, which is shown as day 2. If parsing fails, the count stays 0 and
            // day 1 is shown.
            diffDays = Math.round((today.getTime() - setDay.getTime()) / (60 * 60 * 24 * 1000.0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shown one-based, so a difference of 0 days reads as 1 and a difference of 6 reads as 7.
        textDays.setText(String.valueOf(diffDays + 1));
        textNick.setText(join_nick);
        // Only strings containing "https" are loaded. Picasso crops them to a circle and fits them
        // to the view, showing the folder icon while loading or on error; anything else shows the
        // empty-profile drawable.
        if (join_image.contains("https")) {
            Picasso.with(getContext()).load(join_image).placeholder(R.mipmap.ic_folder_x).error(R.mipmap.ic_folder_x).transform(new CropCircleTransformation()).fit().into(imageProfile);
        } else {
            imageProfile.setImageResource(R.drawable.image_profile_none);
        }
    }

    /**
     * Turns the stored feedback code into its label and applies it, which also writes the code
     * back.
     */
    private void initFeedback() {
        String feedbackTarget = BluetoothManager.getInstance().get_user_feedback_target();
        // Any stored value other than "P", including an empty one, maps to the GARBELIA target.
        if(feedbackTarget.equals("P")){
            feedback_target = getString(R.string.home_feedback_phone);
        }else{
            feedback_target = getString(R.string.home_feedback_garbelia);
        }
        updateFeedbackSentence(feedback_target);
    }

    private void initVibration() {
        String vibrationStrength = BluetoothManager.getInstance().get_user_vibration_strength();
        // Unknown codes fall to the default and show the usual strength; updateVibrationSentence
        // then saves "U", replacing the unknown value.
        switch(vibrationStrength){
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
     * Returns today's date zero-padded, for example Calendar month 2 with day 5 becomes "-03-05",
     * so it parses with the same pattern as the join date.
     */
    private String setTodayDate() {
        int year;
        int month;
        int date;
        StringBuilder builder = new StringBuilder();

        // 현재 날짜를 yyyy-MM-dd 형식으로 만들기
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the calendar month number.
        month = calendar.get(Calendar.MONTH) + 1;
        date = calendar.get(Calendar.DAY_OF_MONTH);

        builder.append(year).append("-");
        if (month < 10) {
            builder.append("0");
        }
        builder.append(month).append("-");
        if (date < 10) {
            builder.append("0");
        }
        builder.append(date);

        return builder.toString();
    }

    /**
     * Applies a feedback label: it picks the sentence and background, shows the label, and saves
     * "P" for the phone labels or "F" otherwise. Matching uses the exact texts "Phone", "휴대폰" and
     * "GARBELIA", so the resource strings must equal one of these for the sentence and background
     * to change.
     */
    private void updateFeedbackSentence(String status){
        groupFeedback.setVisibility(View.GONE);
        // "F" is kept both for GARBELIA and for any unmatched label; initFeedback reads every
        // non-"P" code as GARBELIA, so the round trip stays consistent.
        String saveValue = "F";
        switch (status) {
            case "Phone":
            case "휴대폰":
                tv_feedback_sentence.setText(getString(R.string.home_feedback_phone_sentence));
                groupFeedback.setBackground(getResources().getDrawable(R.drawable.btn_feedback_phone));
                saveValue = "P";
                break;
            case "GARBELIA":
                tv_feedback_sentence.setText(getString(R.string.home_feedback_garbelia_sentence));
                groupFeedback.setBackground(getResources().getDrawable(R.drawable.btn_feedback_garbelia));
                break;
        }
        // Set for every label, matched or not, so an unmatched label still appears while the
        // sentence and background keep their previous values.
        tv_feedback_target.setText(status);
        // Saved on every call, including the one made from initFeedback at startup.
        BluetoothManager.getInstance().set_user_feedback_target(saveValue);
        groupFeedback.setVisibility(View.VISIBLE);
    }

    /**
     * Applies a vibration label the same way: "E" for easy, "H" for difficult, and "U" for medium
     * or any unmatched text. Only the English and Korean texts listed in the cases are recognised.
     */
    private void updateVibrationSentence(String status){
        groupVibration.setVisibility(View.GONE);
        String saveValue = "U";
        switch(status){
            case "Easy":
            case "쉽게":
                tv_vibration_sentence.setText(getString(R.string.home_vibration_short_sentence));
                groupVibration.setBackground(getResources().getDrawable(R.drawable.btn_vibration_easily));
                saveValue = "E";
                break;
            case "Medium":
            case "보통":
                tv_vibration_sentence.setText(getString(R.string.home_vibration_long_sentence));
                groupVibration.setBackground(getResources().getDrawable(R.drawable.btn_vibration_usually));
                break;
            case "Difficult":
            case "어렵게":
                // The difficult setting reuses the easy setting's short sentence; only the
                // background and the saved code differ.
                tv_vibration_sentence.setText(getString(R.string.home_vibration_short_sentence));
                groupVibration.setBackground(getResources().getDrawable(R.drawable.btn_vibration_hard));
                saveValue = "H";
                break;
        }
        tv_vibration_strength.setText(status);
        // Saved on every call, so opening the screen rewrites the stored strength, normalising
        // unknown codes to "U".
        BluetoothManager.getInstance().set_user_vibration_strength(saveValue);
        groupVibration.setVisibility(View.VISIBLE);
    }

}
