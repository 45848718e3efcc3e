/*
 * Holds app-wide fixed values in one place: URL schemes, database table names and action labels,
 * single-letter mode codes, input ranges and per-gender calorie coefficients, and a location
 * request code and permission list. It also holds timing values, step lengths, pedometer
 * preference keys, a date pattern, distance factors and web addresses. All members are static and
 * none depend on runtime state except LOCATION_REQUEST, which is derived from a private base
 * value.
 */
package kr.daldalia.garbelia.common.constant;

import android.Manifest;

public class Constants {

  // HTTPS
  public static final String pm_url_http = "http";
  public static final String pm_url_https = "https";

  // DB Works
  public static final String db_name_hour = "TBL_HOUR_DATA";
  public static final String db_name_day = "TBL_DAY_DATA";
  public static final String db_name_month = "TBL_MONTH_DATA";
  public static final String db_action_insert = "Insert";
  public static final String db_action_update = "Update";

  // Mode
  public final static String gender_male = "M";
  public final static String gender_female = "F";
  public final static String dm_vibration_easily = "E";    // 매우 쉬움
  public final static String dm_vibration_usually = "U";   // 이따금
  public final static String dm_vibration_hard = "H";      // 거의 없음
  public final static String dm_feedback_garbelia = "F";
  public final static String dm_feedback_phone = "P";

  // Gender, Mode settings
  public final static int height_min_value = 120;
  public final static int height_max_value = 210;
  public final static int weight_min_value = 30;
  public final static int weight_max_value = 120;
  /**
   * Coefficients come in _male and _female pairs, so a calculation for one gender has to take
   * every term from the same side.
   */
  public final static double basic_calorie_male = 664.0;
  public final static double basic_calorie_female = 655.0;
  public final static double height_constant_male = 22.0;
  public final static double height_constant_female = 21.0;
  public final static double weight_coefficient_male = 13.7;
  public final static double weight_coefficient_female = 9.6;
  public final static double height_coefficient_male = 5.0;
  public final static double height_coefficient_female = 1.8;
  public final static double age_coefficient_male = 6.8;
  public final static double age_coefficient_female = 4.7;
  public final static double adjustment_weight_coefficient = 0.25;
  public final static double activity_coefficient_1_20 = 1.20;
  public final static double activity_coefficient_1_30 = 1.30;
  public final static double activity_coefficient_1_50 = 1.50;
  public final static double activity_coefficient_1_75 = 1.75;
  public final static double activity_coefficient_2_00 = 2.00;
  /**
   * activity_default has the same value as activity_coefficient_1_50.
   */
  public final static double activity_default = 1.50;

  public final static int birth_min_diff = 10;
  public final static int birth_max_diff = 90;

  // Bluetooth Setting
  private static final int INITIAL_REQUEST = 2019;
  /**
   * Derived from the private base value: 2019 + 1 gives 2020.
   */
  public static final int LOCATION_REQUEST = INITIAL_REQUEST + 1;
  public static final String GARBELIA_PACKAGE_NAME = "kr.daldalia.garbelia";
  public static final int DISPLAY_TIME = 1000;
  public static final int MAX_DEVICE_CNT = 3600;
  public static final int DISPLAY_TERM = 10;

  // Process
  public static final int progress_delay_time = 2000;             // ProgressBar Animation Time
  public static final int tablayout_delay_time = 100;

  // Distance Works
  public static final float STEP_MALE = 0.659f;
  public static final float STEP_FEMALE = 0.606f;
  /**
   * Only one permission is listed, fine location.
   */
  public static final String[] LOCATION_PERMS = {
          Manifest.permission.ACCESS_FINE_LOCATION
  };

  /**
   * Preference file name for the step counter, followed by the keys stored in it.
   */
  public static final String PEDOMETER_PREF_NAME = "DAILY_STEPS";
  public static final String PEDOMETER_PREF_STEPS = "STEPS";

  public static final String PEDOMETER_PREF_COUNTER_OFFSET = "COUNTER_OFFSET";
  public static final String PEDOMETER_PREF_COUNTER_ENABLED = "COUNTER_ENABLED";

  public static final String PEDOMETER_PREF_RECORD_DATE = "RECORD_DATE";
  // Date Format
  public static final String SDF_YYYY_MM_DD = "yyyy-MM-dd";



  //******    GPS     ******//
  public static final double distance_mile_to_meter = 0.0006213;
  public static final double distance_torque = 3.7103;
  public static final double distance_inch_to_millimeter = 0.0359;
  public static final double distance_fraction = 0.2678;
  public static final int distance_square = 2;
  public static final int distance_minute_to_second = 60;


  // 피비스 커머스
  public static final String GARBELIA_QNA_URL = "https://vendor.example/board/gallery/list.html?board_no=8";
  public static final String GARBELIA_Term_of_Use_URL = "http://docs.example/app/GARBELIA_use_m.htm";
  public static final String GARBELIA_Privacy_Statement_URL = "http://docs.example/app/GARBELIA_personal_m.htm";
  public static final String GARBELIA_Commerce_URL = "https://vendor.example/product/list.html?cate_no=42";
  public static final String GARBELIA_Homepage_URL = "https://vendor.example/";
  public static final String CLIENT_ID = "YOUR_CLIENT_ID";
}
