/*
 * An Android service, both started and bound, that works over the hour, day and month data tables.
 * Binding creates the three database helpers with this service as their context, runs the
 * daily-data step, and returns null, so binders get no interface. A start request returns
 * START_STICKY, which asks the system to recreate the service if it kills it while started.
 */
package kr.daldalia.garbelia.common.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import kr.daldalia.garbelia.common.database.dayDataDBHelper;
import kr.daldalia.garbelia.common.database.hourDataDBHelper;
import kr.daldalia.garbelia.common.database.monthDataDBHelper;

public class GARBELIADataDailyService extends Service {

    private static final String TAG = "GARBELIADataDailyService";

    hourDataDBHelper hourDBHelper = null;
    dayDataDBHelper dayDBHelper = null;
    monthDataDBHelper monthDBHelper = null;
    SQLiteDatabase db;
    Cursor cursor;


    public GARBELIADataDailyService() {
        Log.d(TAG, "GARBELIADataDailyService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The helpers must exist before the daily-data step that follows.
        InitTables();
        CreateGARBELIADailyData();
        return null;
    }

    private void InitTables(){
        hourDBHelper = new hourDataDBHelper(this);
        dayDBHelper = new dayDataDBHelper(this);
        monthDBHelper = new monthDataDBHelper(this);
    }

    private void CreateGARBELIADailyData(){

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
