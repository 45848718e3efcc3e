/*
 * Defines the table name, column names and SQL text for a per-hour activity table, keyed by date
 * plus an HOUR column. The hour helper runs the create and drop statements. Callers finish the
 * UPDATE, SELECT, DELETE and INSERT prefixes by appending clauses or value tuples in the column
 * order set in SQL_INSERT.
 */
package kr.daldalia.garbelia.common.database;

public class hourDBContract {
    public static final String TBL_HOUR_DATA = "TBL_HOUR_DATA";

    /**
     * NO is NOT NULL but is neither a key nor autoincrement, so every insert must supply it.
     */
    public static final String COL_NO = "NO";
    public static final String COL_YEAR = "YEAR";
    public static final String COL_MONTH = "MONTH";
    public static final String COL_DAY = "DAY";
    public static final String COL_HOUR = "HOUR";
    public static final String COL_BASIC_CALORIE = "BASIC_CALORIE";
    public static final String COL_STEP = "STEP";
    public static final String COL_DISTANCE = "DISTANCE";
    public static final String COL_PEDOMETER_CALORIE = "PEDOMETER_CALORIE";
    public static final String COL_WEAR_TIME = "WEAR_TIME";
    public static final String COL_KEEP_TIME = "KEEP_TIME";
    public static final String COL_VIBRATION = "VIBRATION";
    public static final String COL_DEVICE_CALORIE = "DEVICE_CALORIE";
    public static final String COL_TOTAL_CALORIE = "TOTAL_CALORIE";

    /**
     * HOUR is TEXT like the date columns, so "9" sorts after "10" unless padded. Measurement
     * columns allow NULL. An hour has one row: an INSERT OR REPLACE for a stored YEAR, MONTH, DAY
     * and HOUR replaces that row.
     */
    public static final String SQL_CREATE_TBL = "CREATE TABLE IF NOT EXISTS " + TBL_HOUR_DATA +
            " (" + COL_NO + " INTEGER NOT NULL, " +
            COL_YEAR + " TEXT NOT NULL, " +
            COL_MONTH + " TEXT NOT NULL, " +
            COL_DAY + " TEXT NOT NULL, " +
            COL_HOUR + " TEXT NOT NULL, " +
            COL_BASIC_CALORIE + " INTEGER, " +
            COL_STEP + " INTEGER, " +
            COL_DISTANCE + " INTEGER, " +
            COL_PEDOMETER_CALORIE + " INTEGER, " +
            COL_WEAR_TIME + " INTEGER, " +
            COL_KEEP_TIME + " INTEGER, " +
            COL_VIBRATION + " INTEGER, " +
            COL_DEVICE_CALORIE + " INTEGER, " +
            COL_TOTAL_CALORIE + " INTEGER, " +
            "UNIQUE (" + COL_YEAR + ", " + COL_MONTH + ", " + COL_DAY + ", " + COL_HOUR + "))";

    /**
     * Ends at SET with no WHERE clause. Unless the caller appends one, every hour row is updated.
     */
    public static final String SQL_UPDATE = "UPDATE " + TBL_HOUR_DATA + " SET ";
    public static final String SQL_DROP_TBL = "DROP TABLE IF EXISTS " + TBL_HOUR_DATA;
    /**
     * Selects NO from all rows, unordered. Finding the highest or latest number is left to the
     * cursor reader.
     */
    public static final String SQL_FIND_LAST_NO = "SELECT NO FROM " + TBL_HOUR_DATA;
    /**
     * Without an appended WHERE clause, this clears every hour row.
     */
    public static final String SQL_DELETE = "DELETE FROM " + TBL_HOUR_DATA;

    public static final String SQL_SELECT = "SELECT * FROM " + TBL_HOUR_DATA;
    /**
     * The appended tuple must hold fourteen values: NO, YEAR, MONTH, DAY, HOUR, then the nine
     * measurements. On a repeated hour, REPLACE deletes the old row and inserts the new one, so a
     * NULL measurement overwrites the stored value.
     */
    public static final String SQL_INSERT = "INSERT OR REPLACE INTO " + TBL_HOUR_DATA +
            " (" + COL_NO + ", " +
            COL_YEAR + ", " +
            COL_MONTH + ", " +
            COL_DAY + ", " +
            COL_HOUR + ", " +
            COL_BASIC_CALORIE + ", " +
            COL_STEP + ", " +
            COL_DISTANCE + ", " +
            COL_PEDOMETER_CALORIE + ", " +
            COL_WEAR_TIME + ", " +
            COL_KEEP_TIME + ", " +
            COL_VIBRATION + ", " +
            COL_DEVICE_CALORIE + ", " +
            COL_TOTAL_CALORIE + ") VALUES ";


}
