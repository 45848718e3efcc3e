package kr.daldalia.garbelia.common.database;

/**
 * One TBL_HOUR_DATA row (columns of hourDBContract) as the Statistics tab shows it: YEAR, MONTH,
 * DAY and HOUR are zero-padded text, the calorie values are in the unit the caller sets.
 */
public class GARBELIA_Hour {

    private int mNo;
    private String mYear;
    private String mMonth;
    private String mDay;
    private String mHour;
    private int mBasicCalorie;
    private int mStep;
    private int mDistance;
    private int mPedometerCalorie;
    private int mWearTime;
    private int mKeepTime;
    private int mVibration;
    private int mDeviceCalorie;
    private int mTotalCalorie;

    public void setNo(int value) { mNo = value; }
    public void setYear(String value) { mYear = value; }
    public void setMonth(String value) { mMonth = value; }
    public void setDay(String value) { mDay = value; }
    public void setHour(String value) { mHour = value; }
    public void setBasicCalorie(int value) { mBasicCalorie = value; }
    public void setStep(int value) { mStep = value; }
    public void setDistance(int value) { mDistance = value; }
    public void setPedometerCalorie(int value) { mPedometerCalorie = value; }
    public void setWearTime(int value) { mWearTime = value; }
    public void setKeepTime(int value) { mKeepTime = value; }
    public void setVibration(int value) { mVibration = value; }
    public void setDeviceCalorie(int value) { mDeviceCalorie = value; }
    public void setTotalCalorie(int value) { mTotalCalorie = value; }

    public int getTotalCalorie() { return mTotalCalorie; }
}
