/*
 * Opens a private SQLite file holding only the hour table at schema version 1 and creates the
 * table on first open. A version change in either direction drops the table and rebuilds it empty,
 * so all stored hours are lost.
 */
package kr.daldalia.garbelia.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class hourDataDBHelper extends SQLiteOpenHelper {

    private static final String DB_FILE_HOUR = "garbelia_data_hour.db";
    private static final int DB_VERSION = 1;

    public hourDataDBHelper(Context context) {
        super(context, DB_FILE_HOUR, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(hourDBContract.SQL_CREATE_TBL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The table is dropped before it is recreated. Otherwise the IF NOT EXISTS in the create
        // statement would keep the old schema unchanged.
        db.execSQL(hourDBContract.SQL_DROP_TBL);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Downgrades run the same drop-and-recreate path, so they also erase the data.
        onUpgrade(db, oldVersion, newVersion);
    }
}
