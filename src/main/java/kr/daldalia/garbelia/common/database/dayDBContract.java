/*
 * Defines the table name, column names and SQL text for a per-day activity table. The day helper
 * runs the create and drop statements. Callers finish the UPDATE, SELECT, DELETE and INSERT
 * prefixes by appending their own clauses or value tuples. Those appended values must follow the
 * column order written into SQL_INSERT.
 */
package kr.daldalia.garbelia.common.database;

public class dayDBContract {
    public static final String TBL_DAY_DATA = "TBL_DAY_DATA";

    /**
     * NO is NOT NULL but is neither a key nor autoincrement, so every insert must supply it.
     */
    public static final String COL_NO = "NO";
    public static final String COL_YEAR = "YEAR";
    public static final String COL_MONTH = "MONTH";
    public static final String COL_DAY = "DAY";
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
     * YEAR, MONTH and DAY are TEXT, so SQLite compares them as strings: "9" sorts after "10"
     * unless values are zero-padded. Measurement columns allow NULL. A day has one row: an
     * INSERT OR REPLACE for a stored YEAR, MONTH and DAY replaces that row.
     */
    public static final String SQL_CREATE_TBL = "CREATE TABLE IF NOT EXISTS " + TBL_DAY_DATA +
            " (" + COL_NO + " INTEGER NOT NULL, " +
            COL_YEAR + " TEXT NOT NULL, " +
            COL_MONTH + " TEXT NOT NULL, " +
            COL_DAY + " TEXT NOT NULL, " +
            COL_BASIC_CALORIE + " INTEGER, " +
            COL_STEP + " INTEGER, " +
            COL_DISTANCE + " INTEGER, " +
            COL_PEDOMETER_CALORIE + " INTEGER, " +
            COL_WEAR_TIME + " INTEGER, " +
            COL_KEEP_TIME + " INTEGER, " +
            COL_VIBRATION + " INTEGER, " +
            COL_DEVICE_CALORIE + " INTEGER, " +
            COL_TOTAL_CALORIE + " INTEGER, " +
            "UNIQUE (" + COL_YEAR + ", " + COL_MONTH + ", " + COL_DAY + "))";

    /**
     * Ends at SET with no WHERE clause. The caller appends the assignments, and without an
     * appended WHERE every row is updated.
     */
    public static final String SQL_UPDATE = "UPDATE " + TBL_DAY_DATA + " SET ";
    public static final String SQL_DROP_TBL = "DROP TABLE IF EXISTS " + TBL_DAY_DATA;
    /**
     * Selects NO from every row with no ORDER BY or MAX. Picking out the last number is left to
     * whoever reads the cursor.
     */
    public static final String SQL_FIND_LAST_NO = "SELECT NO FROM " + TBL_DAY_DATA;
    /**
     * Without an appended WHERE clause, this deletes every row in the table.
     */
    public static final String SQL_DELETE = "DELETE FROM " + TBL_DAY_DATA;

    public static final String SQL_SELECT = "SELECT * FROM " + TBL_DAY_DATA;
    /**
     * The appended VALUES tuple must hold thirteen values in this order: NO, YEAR, MONTH, DAY,
     * then the nine measurements. On a repeated day, REPLACE removes the old row before inserting,
     * so any measurement passed as NULL erases the stored value instead of keeping it.
     */
    public static final String SQL_INSERT = "INSERT OR REPLACE INTO " + TBL_DAY_DATA +
            " (" + COL_NO + ", " +
            COL_YEAR + ", " +
            COL_MONTH + ", " +
            COL_DAY + ", " +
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
