package kr.daldalia.garbelia.common.database;

/**
 * One TBL_HOUR_DATA row (columns of hourDBContract) as the Statistics tab shows it: the day row's
 * values plus HOUR, zero-padded text.
 */
public class GARBELIA_Hour extends GARBELIA_Day {

    private String mHour;

    public void setHour(String value) { mHour = value; }
}
