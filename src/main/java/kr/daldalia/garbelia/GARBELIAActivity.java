/*
 * Runs the app's main tabbed screen and links it to a BLE device that reports tilt and load-cell
 * readings, to a step-counting service and to a map location source. A bound BleService posts
 * messages to ActivityHandler. Their payloads go to checkMessage(), which decodes them into a
 * serial number, tilt angles or a load-cell value; checkSensor() compares the readings with limits
 * chosen by a strength code and raises a toast and a vibration when one is exceeded. The
 * mBleConnected flag drives displayBluetoothState(), which starts or stops a one-second refresh
 * timer; that timer sends feedback commands and saves wear spans into an hourly SQLite table.
 * onCreate() builds the tabs, timers and broadcast receiver, onResume() binds the step and BLE
 * services, and onStop() and onDestroy() cancel timers and unregister the receiver. Step counts,
 * distance and coordinates are written to shared manager singletons rather than kept in fields.
 */
package kr.daldalia.garbelia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.google.gson.Gson;
import com.nhn.android.maps.NMapLocationManager;
import com.nhn.android.maps.maplib.NGeoPoint;

import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import kr.daldalia.garbelia.common.constant.Constants;
import kr.daldalia.garbelia.common.data.jsondata.push.PushRequest;
import kr.daldalia.garbelia.common.database.dayDataDBHelper;
import kr.daldalia.garbelia.common.database.hourDataDBHelper;
import kr.daldalia.garbelia.common.database.monthDataDBHelper;
import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.common.manager.datamanager.InformationManager;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.common.manager.datamanager.PedometerManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.common.manager.datamanager.PushManager;
import kr.daldalia.garbelia.common.manager.networkmanager.NetworkManager;
import kr.daldalia.garbelia.common.service.ClosingService;
import kr.daldalia.garbelia.fragment.HomeFragment;
import kr.daldalia.garbelia.fragment.SettingsFragment;
import kr.daldalia.garbelia.fragment.StartFragment;
import kr.daldalia.garbelia.fragment.StatisticsFragment;
import kr.daldalia.garbelia.intro.DeviceListActivity;
import kr.daldalia.garbelia.intro.MyGARBELIAActivity;
import kr.daldalia.garbelia.intro.bluetooth.BleManager;
import kr.daldalia.garbelia.intro.service.BleService;
import kr.daldalia.garbelia.intro.utils.BleAppSettings;
import kr.daldalia.garbelia.intro.utils.Logs;
import kr.daldalia.garbelia.intro.utils.RecycleUtils;
import kr.daldalia.garbelia.pedometer.distance.DistanceCalculator;
import kr.daldalia.garbelia.pedometer.step.IRemoteStepServiceCallback;
import kr.daldalia.garbelia.pedometer.step.IStepService;
import kr.daldalia.garbelia.pedometer.utils.PedometerAppSettings;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GARBELIAActivity extends AppCompatActivity{

    static final String TAG = "GARBELIAActivity";

    private Context mContext = null;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * Indexed by tab position 0 to 2, matching the three pages that setupViewPager() adds. The
     * selected tab shows its _on icon, and setupTabIcons() resets all three to the _off set below.
     */
    private int[] tabIcons_on = {
            R.drawable.main_tab_home_on,
            R.drawable.main_tab_statistics_on,
            R.drawable.main_tab_settings_on
    };
    private int[] tabIcons_off = {
            R.drawable.main_tab_home_off,
            R.drawable.main_tab_statistics_off,
            R.drawable.main_tab_settings_off
    };

    /**
     * Period of the home-page refresh, in seconds. onCreate() sets 60, so timerTask first runs
     * after 60 000 ms and then every 60 000 ms; onResume() reuses the same value when it rebuilds
     * the timer.
     */
    int viewRefreshTime;
    Timer viewRefreshTimer;
    /**
     * Time of the first back press of a pair. A second press within 2000 ms of it opens the exit
     * dialog.
     */
    long backKeyPressedTime;
    /**
     * Position of the last selected tab. The delayed and timed refreshes use it to reselect that
     * tab after the tabs are rebuilt.
     */
    int nowSelection = 0;

    // GARBELIA Information : User ID
    String user_id = PropertyManager.getInstance().get_user_id();
    /**
     * Both this flag and user_id are read once, when the activity object is constructed. Later
     * writes to PropertyManager, such as the one in onPause(), do not change this instance's copy,
     * so page choice and timers follow the value read at construction.
     */
    boolean is_start = PropertyManager.getInstance().get_garbelia_start();

    // BLE Communication
    Activity activity;
    private BluetoothAdapter mBluetoothAdapter;

    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;

    private BleManager mBleManager;
    /**
     * Minimum gap in milliseconds between payloads that checkMessage() decodes; a payload arriving
     * 10 ms or less after the previous one is not parsed.
     */
    private static final int NEW_LINE_INTERVAL = 10;
    /**
     * Arrival time of the last payload seen by checkMessage(), whether it was parsed or not.
     */
    private long mLastReceivedTime = 0;
    /**
     * Connection flag read by displayBluetoothState(), the button, the refresh task and the
     * battery timer. ActivityHandler messages and recognised payloads set it; the pre-link states,
     * the 1003 message, onPause(), onStop() and onDestroy() clear it.
     */
    private boolean mBleConnected = false;

    private BleService mBleService;
    private ActivityHandler mActivityHandler;
    /**
     * Connection attempts made by the 1002 case of pendingHandler. It resets to 0 when a check
     * finds the link up or after the third attempt.
     */
    private int mRetryCount = 0;
    private Timer mRefreshTimer = null;
    /**
     * True between startTimerTask() and stopTimerTask(); displayBluetoothState() reads it so a
     * connected refresh does not restart a running timer.
     */
    private boolean mTimer = false;
    /**
     * Set by doStartService() and cleared by doStopService(), so unbindService() is only called
     * for a binding made here.
     */
    private boolean mIsBind = false;


    /**
     * A wear span must exceed this many milliseconds before RefreshTimerTask saves it. With 10 000
     * ms, a span of 11 s is saved, while one of 9 s keeps growing.
     */
    private static final long SAVE_DEVICE_INTERVAL = 10000;

    private boolean doStep = false;

    /**
     * A value of 0 means no span is open. startTimerTask() and RefreshTimerTask set it, and
     * resetDeviceData() clears it together with the stop time and the vibration count.
     */
    long startWearTime = 0;         // 시작 시간 정보
    long stopWearTime = 0;          // 종료 시간 정보
    /**
     * Incremented by each sensor vibration in notificationVibration(). saveDeviceData() adds it to
     * the hour's VIBRATION column, and it is cleared once a save succeeds.
     */
    long countVibration = 0;        // 진동 발생 횟수

    hourDataDBHelper    hourDBHelper = null;
    dayDataDBHelper     dayDBHelper = null;
    monthDataDBHelper   monthDBHelper = null;

    private Timer mDisplayTimer = null;
    /**
     * Queries the device battery; cancelled in onDestroy().
     */
    private Timer mBatteryTimer = null;

    /**
     * Pending-command messages received since the last command return value; ActivityHandler
     * compares it with 10.
     */
    int countValue = 0;

    // 디바이스 연결 상태
    private ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

    // GARBELIA info.
    String language;
    Locale locale;

    // Push Dialog
    Vibrator vibrator;
    /**
     * Battery text from the last MESSAGE_BATTERY. It stays empty until one arrives, which
     * displayBluetoothState() shows as the unknown battery string.
     */
    String batteryValue = "";

    // NetworkManager
    NetworkManager networkManager;

    /**
     * Minimum gap in milliseconds between step values applied by mCallback; values arriving faster
     * are dropped.
     */
    private static final long STEP_UPDATE_INTERVAL = 1000;
    /**
     * Time of the last applied step value. -1 lets the next value through at once. Because the
     * field is static, every instance of this activity shares it.
     */
    private static long mStepLastUpdate = -1;
    /* Counting service */
    private IStepService mService = null;

    // 지도 서비스
    private NMapLocationManager mMapLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garbelia);

        Log.d(TAG, "onCreate");

        mContext = this;
        activity = this;

        // The handler is created before any service binding, because initialize() passes it to
        // BleService as the message target.
        mActivityHandler = new ActivityHandler();

        // Both settings stores are initialised before later steps read them, such as
        // getBgService() in onPause() and finalizeActivity().
        PedometerAppSettings.initializeAppSettings(mContext);
        BleAppSettings.initializeAppSettings(mContext);

        // Get handle to vibrator
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        startService(new Intent(this, ClosingService.class));
        // The database helpers must exist before displayBluetoothState() runs further down, since
        // a disconnected display calls stopTimerTask(), which can reach saveDeviceData().
        InitTables();

        // The login request is sent only while the stored start flag is false; its callback later
        // starts the step counter.
        if (!(PropertyManager.getInstance().get_garbelia_start())) { pushLoginMessage(); }

        // 뷰페이저 어댑터
        viewPager = findViewById(R.id.viewPager);
        // The adapter is set before setupWithViewPager() so that the tab layout creates one tab
        // per page. setupTabIcons() then needs those three tabs, because getTabAt() returns null
        // for a missing position.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        // The pager and the tab layout are wired both ways. Swipes move the tab indicator, and tab
        // taps move the pager, swap the icons and record nowSelection.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                tabLayout.getTabAt(tab.getPosition()).select();
                tabLayout.getTabAt(tab.getPosition()).setIcon(tabIcons_on[tab.getPosition()]);
                nowSelection = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabLayout.getTabAt(tab.getPosition()).setIcon(tabIcons_off[tab.getPosition()]);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // After Constants.tablayout_delay_time, the icons are applied again and the remembered tab
        // is reselected, so the selected tab ends with its _on icon once the pager has settled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupTabIcons();
                tabLayout.getTabAt(nowSelection).select();
                tabLayout.getTabAt(nowSelection).setIcon(tabIcons_on[nowSelection]);
            }
        }, Constants.tablayout_delay_time);

        // GARBELIA Bluetooth 연결
        layoutBluetooth = findViewById(R.id.layoutBluetooth);
        imageBluetooth = findViewById(R.id.imageBluetooth);
        textBluetooth = findViewById(R.id.textBluetooth);
        bluetoothButton = (Button)findViewById(R.id.bluetoothButton);
        // With no stored device serial, the user is sent to device registration. Otherwise the
        // stored address is reconnected when the flag is set, and the device list is opened for a
        // scan when it is not.
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(BluetoothManager.getInstance().get_user_device_serial())) {
                    redirectToMyGARBELIAActivity();                        // 내 GARBELIA 등록 화면 이동
                } else {
                    if (mBleConnected) { doConnect(); }
                    else { doScan(); }
                }
            }
        });

        // All the Bluetooth status views are looked up before the first displayBluetoothState()
        // call below, which writes to each of them.
        textBattery = findViewById(R.id.textBattery);

        loadSteps();
        // Starts and binds BleService only when a device serial, address and name are all stored.
        // Its connection callback then runs initialize().
        doGARBELIAConnect();

        if(is_start && mBleConnected){
            doConnect();
        }

        displayBluetoothState();

        // May open the permission request and the battery-optimisation settings screen; their
        // results arrive in onRequestPermissionsResult() or when the user returns.
        Get_Permission();

        locale = getResources().getConfiguration().locale;
        // The language code read here chooses Korean or English in the toasts and dialogs; any
        // code other than "ko" gets English.
        language = locale.getLanguage();

        viewRefreshTimer = new Timer();
        viewRefreshTime = 60;
        // timerTask is scheduled on this timer. onStop() cancels the timer, and onResume() then
        // wraps timerTask in a new task on a fresh one.
        viewRefreshTimer.schedule(timerTask, viewRefreshTime * 1000, viewRefreshTime * 1000);

        setBluetoothIntentFilter();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Query the device battery every 10 seconds while connected
        mBatteryTimer = new Timer("batteryTimer");
        // The first run happens at once and then every 10 000 ms, on the timer's own thread. While
        // the flag is clear, a tick does nothing.
        mBatteryTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(mBleConnected){
                    mBleService.checkGARBELIABattery();
                }
            }
        }, 0, 10000);
    }


    // -------------------------------------------------------------------------------------------------
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Log.d(TAG, "timerTask");
            // Timer threads must not touch views, so the refresh is posted to the UI thread. It
            // runs only after the start flag is set and while the home tab, position 0, is
            // selected.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(is_start){
                        if(nowSelection == 0){
                            Log.d(TAG, "doRefresh");
                            doRefresh();
                        }
                    }
                }
            });
        }
    };

    private void doRefresh(){
        // Because getItemPosition() returns POSITION_NONE, this makes the pager drop and rebuild
        // every page. The tab icons are then reset, and the current tab is reselected with its _on
        // icon.
        adapter.notifyDataSetChanged();
        setupTabIcons();
        tabLayout.getTabAt(nowSelection).select();
        tabLayout.getTabAt(nowSelection).setIcon(tabIcons_on[nowSelection]);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the end() call in onStop(), so each visible period is reported as one
        // indexing view action.
        FirebaseUserActions.getInstance().start(getIndexApiAction());
    }

    @Override
    protected void onPause() {
        if(is_start){
            // When the whole app is leaving the foreground, the start flag is stored as true, so
            // the next launch skips the login request in onCreate().
            if (ClosingService.isApplicationSentToBackground(this)) {
                PropertyManager.getInstance().set_garbelia_start(true);
            }

            // The step service stays bound when the background-service setting is on; otherwise it
            // is unbound and stopped here and rebound in onResume().
            if (!PedometerAppSettings.getBgService()) {
                stopServiceBind();
            }

            if (canAccessLocation()) {
                // The location manager is released only if one exists and is tracking, which
                // avoids a null call when location was never enabled.
                if (mMapLocationManager != null && mMapLocationManager.isMyLocationEnabled()) {
                    disableLocationService();
                }
            }
            // Clearing the flag here means the next ActivityHandler message or recognised payload
            // must set it again before the refresh task sends commands.
            mBleConnected = false;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        FirebaseUserActions.getInstance().end(getIndexApiAction());
        // Stopping the refresh timer may close and save the current wear span through
        // saveDeviceData().
        stopTimerTask();
        // A cancelled Timer cannot be scheduled again; onResume() makes a new one.
        viewRefreshTimer.cancel();
        viewRefreshTimer = null;
        if(is_start){
            mBleConnected = false;
        }
        super.onStop();
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver() in setBluetoothIntentFilter(), which onCreate() calls
        // once.
        unregisterReceiver(mBluetoothStateReceiver);
        mBatteryTimer.cancel();

        mBleConnected = false;
        // finalizeActivity() calls into mBleService when the background setting is off, so it runs
        // only while the service is still bound.
        if (mBleService != null)
            finalizeActivity();
    }

    @Override
    public synchronized void onLowMemory() {
        super.onLowMemory();

        // Low memory alone does not end the screen; it is released only when finishing, as in
        // onDestroy().
        if (!isFinishing()) return;
        mBleConnected = false;
        if (mBleService != null)
            finalizeActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 만보기 연동 서비스 시작
        startServiceBind();

        // 지도 서비스 시작
        if (canAccessLocation()) {
            enableLocationService();
        } else {
            // The answer arrives in onRequestPermissionsResult(), which enables location when the
            // permission is granted.
            ActivityCompat.requestPermissions(this, Constants.LOCATION_PERMS, Constants.LOCATION_REQUEST);
        }

        // Starts and binds BleService on every resume. Each new connection runs initialize()
        // again, which restarts the refresh timer when the start flag is set.
        doStartService();
        if(viewRefreshTimer == null){
            // timerTask was scheduled on the cancelled timer, so the new timer runs it in a new
            // task.
            viewRefreshTimer = new Timer();
            viewRefreshTimer.schedule(new TimerTask() {
                @Override
                public void run() { timerTask.run(); }
            }, viewRefreshTime * 1000, viewRefreshTime * 1000);
        }

    }

    @Override
    public void onBackPressed() {
        // 백버튼 이벤트
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            // Example: a press at t=0 shows the toast and stores 0. A press at t=1500 fails 1500 >
            // 2000 and opens the exit dialog, while a press at t=2500 starts a new pair.
            backKeyPressedTime = System.currentTimeMillis();
            Toast.makeText(this, "Back button pressed...", Toast.LENGTH_SHORT).show();
        } else {
            finishGARBELIA();
        }
    }

    // -------------------------------------------------------------------------------------------------
    // View pager adapter
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Filled by setupViewPager(). Only its size is read, in getCount(); getItem() builds a new
         * fragment on each call instead of returning these instances.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // No titles are given, so the tabs show only the icons set by setupTabIcons().
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so notifyDataSetChanged() in doRefresh() makes the
            // pager recreate all pages through getItem().
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is the home page once the start flag is set and the start page before; pages
            // 1 and 2 are statistics and settings. Any other position returns null.
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            switch (position) {
                case 0:
                    if(is_start){
                        HomeFragment homeFragment = new HomeFragment();
                        transaction.addToBackStack(null);
                        transaction.commit();
                        return homeFragment;
                    }else{
                        StartFragment startFragment = new StartFragment();
                        transaction.addToBackStack(null);
                        transaction.commit();
                        return startFragment;
                    }
                case 1:
                    StatisticsFragment statisticsFragment = new StatisticsFragment();
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return statisticsFragment;
                case 2:
                    SettingsFragment settingsFragment = new SettingsFragment();
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return settingsFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            // Three pages in practice, since setupViewPager() adds exactly three entries.
            return mFragmentList.size();
        }

        private void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // Page 0 depends on the start flag read at construction, so switching between the start
        // and home pages needs a new activity instance.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if(is_start){
            adapter.addFragment(new HomeFragment(), getString(R.string.main_tab_home));
        }else{
            adapter.addFragment(new StartFragment(), getString(R.string.main_tab_start));
        }
        adapter.addFragment(new StatisticsFragment(), getString(R.string.main_tab_statistics));
        adapter.addFragment(new SettingsFragment(), getString(R.string.main_tab_settings));
        viewPager.setAdapter(adapter);
    }

    private void setupTabIcons(){
        // Requires exactly three tabs; with fewer, getTabAt() returns null and the call throws.
        tabLayout.getTabAt(0).setIcon(tabIcons_off[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons_off[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons_off[2]);
    }

    // -------------------------------------------------------------------------------------------------
    // Login push request
    public void pushLoginMessage(){
        // Builds a form POST to the api/push/login path with the scheme and host taken from string
        // resources and port 80. The only field sent is the user ID read at construction.
        networkManager = NetworkManager.getInstance();
        OkHttpClient client = networkManager.getClient();
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(getResources().getString(R.string.garbelia_http));
        urlBuilder.host(getResources().getString(R.string.garbelia_domain));
        urlBuilder.port(80);
        urlBuilder.addPathSegment("api");
        urlBuilder.addPathSegment("push");
        urlBuilder.addPathSegment("login");
        FormBody formBody = new FormBody.Builder()
                .add("user_id", user_id)
                .build();
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(formBody)
                .tag(this)
                .build();
        // The call runs asynchronously; its result is handled in requestPushCallback on an OkHttp
        // worker thread, not on the UI thread.
        client.newCall(request).enqueue(requestPushCallback);
    }

    private okhttp3.Callback requestPushCallback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // A failure is only logged; the pedometer start in the success path does not happen.
            Log.d("ERROR Message : ", e.getMessage());
        }
        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            // The response body can be read only once, so it is kept as a string for both logging
            // and parsing.
            final String json_data = response.body().string();
            Log.d("json data", json_data);
            final Gson gson = new Gson();
            final PushRequest push_info = gson.fromJson(json_data, PushRequest.class);
            // Only an is_success value of "1" has an effect; any other value leaves the push
            // message and the first-login flag unchanged.
            if(push_info.getIs_success().equals("1")) {
                // Toasts, vibration and the progress dialog need the UI thread, so the rest of the
                // work is posted there.
                GARBELIAActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PushManager.getInstance().set_push_message("");
                        // The stored push message is the custom text that notificationGARBELIA()
                        // shows instead of its default posture messages.
                        PushManager.getInstance().set_push_message(push_info.getResult().get_push_message());
                        String msg;

                        // Clears the first-login flag by parsing the garbelia_false string resource.
                        PropertyManager.getInstance().set_first_login(Boolean.valueOf(getString(R.string.garbelia_false)));

                        long now = System.currentTimeMillis() ;
                        Date loginDate = new Date(now) ;
                        SimpleDateFormat simpleLoginDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String formatLoginDate = simpleLoginDate.format(loginDate);
                        // The toast shows the user name from the response and the local time of
                        // this reply, in the yyyy-MM-dd HH:mm:ss format.
                        msg = "[" + push_info.getResult().get_user_name() + "] You are logged in.\n(" + formatLoginDate + ")";
                        if(language.equals("ko")){
                            msg = "[" + push_info.getResult().get_user_name() + "] 회원님 로그인 하셨습니다.\n(" + formatLoginDate + ")";
                        }
                        Toast.makeText(GARBELIAActivity.this, msg, Toast.LENGTH_LONG).show();

                        // "Login" selects the fixed vibration pattern instead of the 500 ms sensor
                        // pulse, so the login does not add to countVibration.
                        notificationVibration("Login");

                        // The counter starts only if the step service is already bound; otherwise
                        // doStartPedometerService() returns without effect.
                        doStartPedometerService();

                    }
                });
            }
        }
    };

    private IRemoteStepServiceCallback mCallback = new IRemoteStepServiceCallback.Stub() {
        @Override
        public void statusChanged(boolean status) {
            // The counter status only sets doStep; nothing in this activity reads it for display.
            updateCounterStatus( status );
        }
        @Override
        public void valueChanged(long value) {
            long now = Calendar.getInstance().getTimeInMillis();
            // Example: with the last applied value at t=5000, a value at t=5800 is dropped and one
            // at t=6100 is applied. After a rebind, -1 lets the first value through.
            if ( now - mStepLastUpdate > STEP_UPDATE_INTERVAL ){

                if ( value < 0 ) value = 0;  // ignore negative values

                PedometerManager.getInstance().set_pedometer_steps((int) value);
                // The gender code "M" uses the male step constant; any other value, including an
                // empty one, uses the female constant. The distance is truncated to an int.
                if(MedicalManager.getInstance().get_medical_gender().equals("M")){
                    PedometerManager.getInstance().set_pedometer_distance((int) DistanceCalculator.getDistance(value, Constants.STEP_MALE));
                }else{
                    PedometerManager.getInstance().set_pedometer_distance((int) DistanceCalculator.getDistance(value, Constants.STEP_FEMALE));
                }

                mStepLastUpdate = Calendar.getInstance()
                        .getTimeInMillis();
            }

        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iservice) {

            // A null binder leaves mService null, so doStartPedometerService() stays a no-op until
            // a real binder arrives.
            if (iservice != null) {
                mService = IStepService.Stub.asInterface(iservice);
                try {
                    mService.registerCallback(mCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {

            // mService is kept after unregistering, so a later doStartPedometerService() still
            // calls the old reference.
            if (mService != null) {
                try {
                    mService.unregisterCallback(mCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // -------------------------------------------------------------------------------------------------
    private void startServiceBind() { if ( !PedometerManager.getInstance().get_pedometer_id().equals("No Sensor")) {
            try{
                Intent i = new Intent("intent.action.pedometer.step.service");
                i.setPackage("kr.daldalia.garbelia");
                startService(i); //calls onCreate in Service
                // The service is started before it is bound, so it keeps running after unbinding
                // until stopService() is called in stopServiceBind().
                bindService(i, mConnection, Context.BIND_AUTO_CREATE);

                // Reset so the first value after binding is applied without waiting for the 1000
                // ms gap.
                mStepLastUpdate = -1;
            }catch (IllegalArgumentException e) {
                Log.e(TAG, "startServiceBind > " + e.getMessage());
            }
        }
    }

    private void stopServiceBind() {if ( !PedometerManager.getInstance().get_pedometer_id().equals("No Sensor")) {
            try{
                Intent i = new Intent("intent.action.pedometer.step.service");
                i.setPackage("kr.daldalia.garbelia");
                // unbindService() throws IllegalArgumentException for a connection that is not
                // bound, which the catch below turns into a log line.
                unbindService(mConnection);
                stopService(i);

                mStepLastUpdate = -1;
            }catch (IllegalArgumentException e) {
                Log.e(TAG, "stopServiceBind > " + e.getMessage());
            }
        }
    }

    // -------------------------------------------------------------------------------------------------
    private void updateCounterStatus( boolean status ) {
        // doStep mirrors the counter state reported by the service or assumed after
        // doStartPedometerService().
        if ( status ){
            Log.d(TAG, "Counter Status : " + getString(R.string.pedometer_started));
            doStep = true;
        }else{
            Log.d(TAG, "Counter Status : " + getString(R.string.pedometer_stopped));
            doStep = false;
        }
    }

    public Action getIndexApiAction() {
        // The indexing action that onStart() and onStop() report: a view of the homepage titled by
        // a string resource.
        return Actions.newView(getString(R.string.settings_garbelia_info_garbelia_homepage), "https://vendor.example/");
    }

    // -------------------------------------------------------------------------------------------------
    // load stored steps
    public void loadSteps(){
        // With no sensor, the pedometer manager keeps whatever values it already had.
        if ( PedometerManager.getInstance().get_pedometer_id().equals("No Sensor")) return;

        //load and set daily steps
        long steps = 0;

        Date startDate = new Date();
        // The date key uses the Korean locale in yyyy-MM-dd form, so it must match what the step
        // service stored as RECORD_DATE.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.KOREA);
        String today = dateFormat.format(startDate);

        SharedPreferences mPref = getSharedPreferences("DAILY_STEPS", MODE_PRIVATE);
        String currentDate = mPref.getString( "RECORD_DATE","");
        // Stored steps count only for today; a RECORD_DATE from another day, or none at all,
        // leaves the manager untouched.
        if (today.equals(currentDate)){
            steps = mPref.getLong("STEPS", 0);
            // A negative stored count becomes 0 before the step count and distance are set.
            steps = (steps < 0 )? 0 : steps;

            PedometerManager.getInstance().set_pedometer_steps((int)steps );
            if(MedicalManager.getInstance().get_medical_gender().equals("M")){
                PedometerManager.getInstance().set_pedometer_distance((int)DistanceCalculator.getDistance(steps, Constants.STEP_MALE));
            }else{
                PedometerManager.getInstance().set_pedometer_distance((int)DistanceCalculator.getDistance(steps, Constants.STEP_FEMALE));
            }
        }

    }

    // -------------------------------------------------------------------------------------------------
    // 지도서비스 시작
    private void enableLocationService() {
        // A manager is created only when none is kept; disableLocationService() drops the reference.
        if (mMapLocationManager != null) return;
        mMapLocationManager = new NMapLocationManager(this);
        mMapLocationManager.setOnLocationChangeListener(onLocationChangeListener);
        mMapLocationManager.enableMyLocation(true);
    }

    private void disableLocationService() {
        // Callers check for a non-null, tracking manager first. Dropping the reference afterwards
        // lets enableLocationService() build a new one on the next resume.
        mMapLocationManager.disableMyLocation();
        mMapLocationManager.setOnLocationChangeListener(null);
        mMapLocationManager = null;
    }

    private final NMapLocationManager.OnLocationChangeListener onLocationChangeListener =
            new NMapLocationManager.OnLocationChangeListener() {
                @Override
                public boolean onLocationChanged(NMapLocationManager manager, NGeoPoint point) {
                    try{
                        // Coordinates are stored as strings in InformationManager; a failure while
                        // storing is logged and does not stop later updates.
                        InformationManager.getInstance().set_info_longitude(String.valueOf(point.longitude));
                        Log.d(TAG, "longitude : " + point.longitude);
                        InformationManager.getInstance().set_info_latitude(String.valueOf(point.latitude));
                        Log.d(TAG, "latitude : " + point.latitude);
                    }catch(Exception e){
                        Log.e(TAG, e.getMessage());
                    }
                    return true;
                }
                @Override
                public void onLocationUpdateTimeout(NMapLocationManager manager) { Log.w(TAG, "onLocationUpdateTimeout"); }
                @Override
                public void onLocationUnavailableArea(NMapLocationManager manager, NGeoPoint point) { Log.w(TAG, "onLocationUnavailableArea"); }
            };

    // -------------------------------------------------------------------------------------------------
    // check the permission to access device location
    private boolean canAccessLocation() { return (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)); }

    // check the permission
    private boolean hasPermission(String perm) {
        // Used by canAccessLocation() for the fine-location permission only.
        return (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED);
    }

    // -------------------------------------------------------------------------------------------------
    private void doStartPedometerService() {
        try {
            // The counter needs a pedometer sensor and a bound step service; without either, the
            // method returns before changing the background setting.
            if ( PedometerManager.getInstance().get_pedometer_id().equals("No Sensor") || mService == null ) return;
            // Turning on the background-service setting keeps the step service bound in onPause().
            PedometerAppSettings.setSettingsValue(PedometerAppSettings.SETTINGS_BACKGROUND_SERVICE,true,0,null);
            // Starts the counter; one already running keeps counting.
            boolean isStart = true;
            mService.enableStepCounter(isStart);

            // The progress dialog covers Constants.progress_delay_time, after which it is
            // dismissed and doStep is set to true.
            final ProgressDialog dlg = ProgressDialog.show(this, getString(R.string.progress_title), "", false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dlg.dismiss();
                    updateCounterStatus(isStart);
                }
            }, Constants.progress_delay_time);
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    // -------------------------------------------------------------------------------------------------
    private void doStartService() {
        Log.d(TAG, "# Activity - doStartService()");
        // startService() keeps BleService alive past the binding; bindService() delivers it to
        // mServiceConnection, which calls initialize().
        startService(new Intent(GARBELIAActivity.this, BleService.class));
        bindService(new Intent(GARBELIAActivity.this, BleService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        mIsBind = true;
    }

    // -------------------------------------------------------------------------------------------------
    private void doStopService() {
        Log.d(TAG, "# Activity - doStopService()");
        // The service is finalized before unbinding. This call needs mBleService to be set, and
        // every caller checks that first.
        mBleService.finalizeService();
        if (mIsBind) {
            unbindService(mServiceConnection);
            stopService(new Intent(GARBELIAActivity.this, BleService.class));
            mIsBind = false;
        }
    }

    // -------------------------------------------------------------------------------------------------
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "Activity - Service connected");
            // The binder is cast to the service's own binder type, so this works only for a
            // BleService in the same process.
            mBleService = ((BleService.ServiceBinder) service).getService();
            // Every new connection runs initialize() again, including those made by the bind in
            // each onResume().
            initialize();
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBleService = null;
        }
    };

    // -------------------------------------------------------------------------------------------------
    // Connection retry handler: 1001 = connect, 1002 = check connection, 1003 = disconnect
    private Handler pendingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    Log.d(TAG, "pendingHandler - BLE_CONNECT");
                    doConnect();
                    break;
                // Checks the link after an attempt. Example: with the flag clear it tries again,
                // and up to 3 attempts are made 5000 ms apart; the count returns to 0 once a check
                // finds the link up.
                case 1002:
                    Log.d(TAG, "pendingHandler - BLE_CONNECTED");
                    try {
                        if (!mBleConnected) {
                            displayBluetoothState();
                            if (mRetryCount < 3) {
                                mRetryCount++;
                                String retryMessage = "Attempting to connect to " + mRetryCount + " ...";
                                if (language.equals("ko")) {
                                    retryMessage = mRetryCount + "회 연결 시도중입니다...";
                                }
                                Toast.makeText(getApplicationContext(), retryMessage, Toast.LENGTH_LONG).show();
                                doConnect();
                                // Schedules the next check, so the retry chain continues until the
                                // flag is set or three attempts have been made.
                                pendingHandler.sendEmptyMessageDelayed(1002, 5000);
                            } else {
                                mRetryCount = 0;
                            }
                        } else {
                            displayBluetoothState();
                            mRetryCount = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1003:
                    Log.d(TAG, "pendingHandler - BLE_DISCONNECTED");
                    displayBluetoothState();
                    // The flag is cleared after the display refresh, so the display shown here is
                    // from the previous state until the next call.
                    mBleConnected = false;
                    doDisconnect();
                    break;
            }
        }
    };

    // -------------------------------------------------------------------------------------------------
    private void initialize() {
        Logs.d(TAG, "# Activity - initialize()");

        // Without BLE support the method stops here, so the service gets no handler and the
        // refresh timer does not start.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.bt_ble_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        // From here on, BleService sends its state and data messages to ActivityHandler.
        mBleService.setupService(mActivityHandler);

        if (!mBleService.isBluetoothEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 2 is answered in onActivityResult(), which calls setupBLE() when
            // Bluetooth was turned on.
            startActivityForResult(enableIntent, 2);
        }

        if(is_start){
            // Starts the one-second refresh timer once the start flag is set, whether or not a
            // device is linked yet; ticks only send commands while the flag is set.
            startTimerTask();
            if (mBleConnected) { doConnect(); }
        }
    }

    private void startDisplayTimerTask() {
        // The earlier display timer is cancelled first, so at most one of them runs.
        if (mDisplayTimer != null)
            mDisplayTimer.cancel();
        mDisplayTimer = new Timer();
        mDisplayTimer.schedule(new DisplayTimerTask(), 0, 10000);
    }

    private void stopDisplayTimerTask() {
        if (mDisplayTimer != null) {
            mDisplayTimer.cancel();
            mDisplayTimer = null;
        }
    }

    private class DisplayTimerTask extends TimerTask {

        public DisplayTimerTask() {
        }

        @Override
        public void run() {
            // Each tick, every 10 000 ms, posts a runnable with an empty body to the UI thread.
            mActivityHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    // -------------------------------------------------------------------------------------------------
    private void finalizeActivity() {
        Logs.d(TAG, "# Activity - finalizeActivity()");
        // With the BLE background setting on, the service keeps running after the activity ends.
        if (!BleAppSettings.getBgService()) {
            this.doStopService();
        }

        // The view tree is released after the service is stopped; System.gc() then only requests a
        // collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    // -------------------------------------------------------------------------------------------------
    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String bluetoothAction = intent.getAction();
            // Every received action is shown as a toast and logged before it is mapped to a case
            // number.
            Toast.makeText(context, "Bluetooth Action : " + bluetoothAction, Toast.LENGTH_SHORT).show();
            Log.d("Bluetooth Action", bluetoothAction);
            BluetoothDevice bleDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String deviceName = null;
            if(bleDevice != null) {
                deviceName = bleDevice.getName();
            }
            // Actions are mapped to case numbers 0 to 8. A registered action with no case here,
            // such as the adapter connection-state change, keeps -1 and only gets the toast and
            // log.
            int Value = -1;
            switch (bluetoothAction) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: Value = 0; break;
                case BluetoothDevice.ACTION_ACL_CONNECTED: Value = 1; break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: Value = 2; break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED: Value = 3; break;
                case BluetoothDevice.ACTION_PAIRING_REQUEST: Value = 4; break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED: Value = 5; break;
                case BluetoothDevice.ACTION_FOUND: Value = 6; break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: Value = 7; break;
                case "com.the.core.garbelia.EXTRAS_DEVICE_BATTERY": Value = 8; break;
            }
            switch (Value) {
                case 0:
                    // ERROR is the default when the extra is missing, and it matches none of the
                    // four logged states.
                    final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (bluetoothState) {
                        case BluetoothAdapter.STATE_TURNING_ON: Log.d("Bluetooth State : ", "블루투스 활성화 중..."); break;
                        case BluetoothAdapter.STATE_ON: Log.d("Bluetooth State : ", "블루투스 활성화"); break;
                        case BluetoothAdapter.STATE_TURNING_OFF: Log.d("Bluetooth State : ", "블루투스 비활성화 중..."); break;
                        case BluetoothAdapter.STATE_OFF: Log.d("Bluetooth State : ", "블루투스 비활성화"); break;
                    }
                    break;
                case 1: break;
                case 2: break;
                case 3: break;
                case 4: break;
                case 5: Log.d("Bluetooth State : ", "블루투스 검색 시작"); break;
                case 6:
                    // Found devices are only logged; a device whose name matches the garbelia_name
                    // resource also has its address logged, but no connection is made here.
                    String device_name = bleDevice.getName();
                    String device_address = bleDevice.getAddress();
                    if(device_name != null){
                        Log.d("Bluetooth Name : ", device_name);
                        if(device_name.equals(getString(R.string.garbelia_name))){
                            Log.d("Found Bluetooth : ", getString(R.string.garbelia_name));
                            Log.d("Found Bluetooth : ", device_address);
                        }
                    }
                    break;
                case 7: Log.d("Bluetooth State : ", "블루투스 검색 종료"); break;
                // The battery broadcast carries its level as a string extra under the same key as
                // the action.
                case 8: displayBattery(intent.getStringExtra("com.the.core.garbelia.EXTRAS_DEVICE_BATTERY")); break;
            }
        }
    };

    private void displayBattery(String batteryLevel) {
        Log.d("Battery Level : ", batteryLevel);
    }

    // -------------------------------------------------------------------------------------------------
    private void doScan() {
        // Request code 1; the chosen device comes back in onActivityResult().
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(serverIntent, 1);
    }

    // -------------------------------------------------------------------------------------------------
    private void doConnect() {
        String address = BluetoothManager.getInstance().get_user_bluetooth_address();
        // Connects only with a bound service and a stored address longer than one character;
        // otherwise nothing happens.
        if (address != null && mBleService != null && address.length() > 1) {
            mBleService.connectDevice(address);
        }
    }

    // -------------------------------------------------------------------------------------------------
    private void doDisconnect() {
        // Requires a bound service; only the 1003 case of pendingHandler calls this.
        mBleService.disconnectDevice();
    }

    // -------------------------------------------------------------------------------------------------
    // Request codes: 1 = device selection, 2 = enable Bluetooth
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logs.d(TAG, "onActivityResult " + resultCode);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    String name = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_NAME);
                    // The address chosen in the device list is connected directly; it is not
                    // stored in BluetoothManager here.
                    if (address != null && mBleService != null) {
                        mBleService.connectDevice(address);
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Runs only after Bluetooth was turned on through the request sent in
                    // initialize().
                    mBleService.setupBLE();
                } else {
                    Logs.e(TAG, "BT is not enabled");
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    // -------------------------------------------------------------------------------------------------
    // Handles the message codes sent by BleService
    public class ActivityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The states before a link all clear the connection flag.
                case BleManager.STATE_INITIALIZED:
                    mBleConnected = false;
                    break;
                case BleManager.STATE_LISTENING:
                    mBleConnected = false;
                    break;
                case BleManager.STATE_CONNECTING:
                    mBleConnected = false;
                    break;
                // A device with the UART service is asked for its serial; checkMessage() stores the "S/" reply.
                case BleManager.MESSAGE_DEVICE_DOES_SUPPORT_UART:
                    sendCommand("GET/SERIAL");
                    mBleConnected = true;
                    break;
                // A command's return value resets the run of pending-command messages.
                case BleManager.MESSAGE_CMD_RETURN_VALUE:
                    countValue = 0;
                    mBleConnected = true;
                    break;
                case BleManager.MESSAGE_CMD_PENDING:
                    countValue++;
                    // countValue counts pending-command messages since the last return value. The first ten keep the
                    // flag set; the eleventh and later clear it.
                    if(countValue > 10){
                        mBleConnected = false;
                    }else{
                        mBleConnected = true;
                    }
                    break;
                // The battery message carries the battery text shown by displayBluetoothState(). A null
                // payload changes nothing.
                case BleManager.MESSAGE_BATTERY:
                    if (msg.obj != null) {
                        mBleConnected = true;
                        batteryValue = msg.obj.toString();
                    }
                    break;
                case BleManager.MESSAGE_READ_SERIAL_DATA:
                    if (msg.obj != null) {
                        byte[] readBuf = (byte[]) msg.obj;
                        checkMessage(readBuf);
                    }
                    mBleConnected = true;
                    break;
                // Tilt data is parsed without setting the flag itself; only a recognised prefix
                // in checkMessage() does.
                case BleManager.MESSAGE_READ_TILT_DATA:
                    if (msg.obj != null) {
                        byte[] readBuf = (byte[]) msg.obj;
                        checkMessage(readBuf);
                    }
                    break;
                case BleManager.MESSAGE_READ_LOADCELL_DATA:
                    if (msg.obj != null) {
                        byte[] readBuf = (byte[]) msg.obj;
                        checkMessage(readBuf);
                    }
                    mBleConnected = true;
                    break;
            }
            // displayBluetoothState() runs after every message, handled or not, so each flag
            // change also starts or stops the refresh timer.
            displayBluetoothState();
            super.handleMessage(msg);
        }
    }

    // -------------------------------------------------------------------------------------------------
    private void startTimerTask() {
        if (mRefreshTimer != null) {
            // A running timer is cancelled first, so repeated calls from initialize() and
            // displayBluetoothState() keep only one timer.
            mRefreshTimer.cancel();
        }

        // An open span keeps its start time across restarts; only a cleared span, 0, starts at the
        // current time.
        if (startWearTime == 0) {
            startWearTime = System.currentTimeMillis();
        }

        mRefreshTimer = new Timer();
        // Ticks start at once and repeat every 1000 ms, each one posting RefreshTimerTask's work
        // to mActivityHandler.
        mRefreshTimer.schedule(new GARBELIAActivity.RefreshTimerTask(), 0, 1000);
        mTimer = true;
    }

    // -------------------------------------------------------------------------------------------------
    private void stopTimerTask() {
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;

            // Ticks keep stopWearTime current while connected, so the current time is used only
            // when no tick has set it since the last reset.
            if (stopWearTime == 0) {
                stopWearTime = System.currentTimeMillis();
            }
        }

        // A span is saved only when both ends are set and the start is earlier. The times are
        // cleared only if the save succeeds, so a failed save keeps the span for the next attempt.
        if (startWearTime != 0 && stopWearTime != 0) {
            if (startWearTime < stopWearTime) {
                if (saveDeviceData()) {
                    resetDeviceData();
                }
            }
        }
        mTimer = false;
    }

    // -------------------------------------------------------------------------------------------------
    private class RefreshTimerTask extends TimerTask {
        public RefreshTimerTask() {
        }

        @Override
        public void run() {
            // The work is posted to mActivityHandler, so commands and the database write run on
            // the thread that owns that handler rather than on the timer thread.
            mActivityHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mBleConnected) {
                        // Each connected tick moves the span end forward; disconnected ticks do
                        // nothing, so the span ends at the last connected tick.
                        stopWearTime = System.currentTimeMillis();

                        boolean save = false;
                        // Feedback target "P" sends feedback to the phone, and only in that mode
                        // are spans saved from here. Any other value sends GARBELIA feedback.
                        String feedback = BluetoothManager.getInstance().get_user_feedback_target();
                        if (feedback.equals("P")) {
                            sendCommand("SET/FEEDBACK/PHONE");
                            save = true;
                        } else {
                            sendCommand("SET/FEEDBACK/GARBELIA");
                            save = false;
                        }

                        // The device is told to start or stop on every tick, depending on the
                        // start flag read at construction.
                        if(is_start){
                            sendCommand("SET/GARBELIA/START");
                        }else{
                            sendCommand("SET/GARBELIA/STOP");
                        }

                        // Example: with feedback "P", a span opened at t=0 is saved at the first
                        // tick past t=10000, such as t=11000. A new span then opens at the save
                        // time.
                        if (save && startWearTime != 0 && stopWearTime != 0) {
                            if (startWearTime < stopWearTime) {
                                long gapTime = stopWearTime - startWearTime;
                                if (gapTime > SAVE_DEVICE_INTERVAL) {
                                    if (saveDeviceData()) {
                                        resetDeviceData();
                                        // After the reset the stop time is 0 until the next tick
                                        // sets it again, so the next span is measured from this
                                        // save.
                                        startWearTime = System.currentTimeMillis();
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    private void sendCommand(String command) {
        // Empty and null commands are dropped; anything else needs a bound service.
        if (command == null || command.length() < 1) return;

        mBleService.sendMessageToRemote(command);
    }

    // -------------------------------------------------------------------------------------------------
    private void checkMessage(byte[] buffer) {
        // Parses one BLE payload. The first two bytes are a text prefix, "S/", "R/" or "L/", and
        // bytes 2 to 5 carry the data. Other prefixes only update the timestamp and the display; a
        // payload shorter than a prefix is dropped.
        boolean ble_ok = false;
        if (buffer == null || buffer.length < 2) {
            return;
        }
        long receivedTime = System.currentTimeMillis();
        // Example: payloads at t=1000, t=1005 and t=1012. The first is parsed; the second is 5 ms
        // later and is skipped; the third is only 7 ms after the skipped one, so it is skipped
        // too.
        if ((receivedTime - mLastReceivedTime) > NEW_LINE_INTERVAL) {
            int mode;
            String getMode = new String(buffer, 0, buffer.length);
            // The whole buffer is decoded with the platform charset, and only its first two
            // characters pick the mode.
            String mm = getMode.substring(0, 2);

            switch (mm){
                case "L/":
                    ble_ok = true;
                    mode = 2;
                    break;
                case "R/":
                    ble_ok = true;
                    mode = 1;
                    break;
                case "S/":
                    ble_ok = true;
                    mode = 0;
                    break;
                default:
                    mode = -1;
                    break;
            }

            switch (mode) {
                case 0:
                    // Bytes 2 to 5 are appended in order as two uppercase hex digits each. For
                    // example, bytes 12 AB 03 4F give "12AB034F"; a shorter payload gives fewer
                    // digits.
                    StringBuilder sbSetSerial = new StringBuilder(buffer.length);
                    int serialIndex = 0;
                    for (byte b : buffer) {
                        if (serialIndex == 2) {
                            sbSetSerial.append(String.format("%02X", b));
                        }
                        if (serialIndex == 3) {
                            sbSetSerial.append(String.format("%02X", b));
                        }
                        if (serialIndex == 4) {
                            sbSetSerial.append(String.format("%02X", b));
                        }
                        if (serialIndex == 5) {
                            sbSetSerial.append(String.format("%02X", b));
                        }
                        serialIndex++;
                    }
                    // Serial Number 저장 하기
                    BluetoothManager.getInstance().set_user_device_serial(sbSetSerial.toString());
                    break;
                case 1:
                    String macro5 = "";
                    String macro6 = "";
                    String macro7 = "";
                    String macro8 = "";

                    String pitch = "";
                    String roll = "";
                    int angleIndex = 0;
                    for (byte b : buffer) {
                        if (angleIndex == 2) {
                            macro5 = String.format("%02X", b);
                        }
                        if (angleIndex == 3) {
                            macro6 = String.format("%02X", b);
                        }
                        if (angleIndex == 4) {
                            macro7 = String.format("%02X", b);
                        }
                        if (angleIndex == 5) {
                            macro8 = String.format("%02X", b);
                        }
                        angleIndex++;
                    }

                    // Each angle is two bytes, least significant first: roll from bytes 2 and 3,
                    // pitch from bytes 4 and 5. Example: bytes 60 FA give "FA60", which hexToDec()
                    // reads as -1440.
                    Number oNum1 = hexToDec(macro6 + macro5);
                    Number oNum2 = hexToDec(macro8 + macro7);

                    int iNum1 = oNum1.intValue();
                    int iNum2 = oNum2.intValue();

                    // Integer division truncates toward zero. Example: -1440 / 16 = -90, and
                    // checkSensor() then uses 90. Missing bytes in a short payload leave empty
                    // strings, which hexToDec() turns into 0.
                    iNum1 /= 16;
                    iNum2 /= 16;

                    pitch = Integer.toString(iNum2);
                    roll = Integer.toString(iNum1);
                    checkSensor("Pitch",iNum2);
                    checkSensor("Roll",iNum1);
                    break;
                case 2:
                    String macro1 = "";
                    String macro2 = "";
                    String macro3 = "";
                    String macro4 = "";

                    String loadCell = "";
                    int loadCellIndex = 0;
                    for (byte b : buffer) {
                        if (loadCellIndex == 2) {
                            macro1 = String.format("%02X", b);
                        }
                        if (loadCellIndex == 3) {
                            macro2 = String.format("%02X", b);
                        }
                        if (loadCellIndex == 4) {
                            macro3 = String.format("%02X", b);
                        }
                        if (loadCellIndex == 5) {
                            macro4 = String.format("%02X", b);
                        }
                        loadCellIndex++;
                    }

                    // Bytes 2 to 5 form a signed 32-bit value, least significant byte first.
                    // Example: D0 07 00 00 gives "000007D0", which is 2000.
                    Number oNum = hexToDec(macro4 + macro3 + macro2 + macro1);
                    int iNum = oNum.intValue();
                    loadCell = Integer.toString(iNum);
                    checkSensor("LoadCell",iNum);

                    break;
            }
        }
        // The arrival time is updated even for skipped or unrecognised payloads, so the 10 ms gap
        // is measured from the latest payload of any kind.
        mLastReceivedTime = receivedTime;
        // Only a recognised prefix sets the flag; an unknown one leaves it as it was.
        if (ble_ok) {
            mBleConnected = true;
        }
        displayBluetoothState();
    }

    // -------------------------------------------------------------------------------------------------
    private TextView textBluetooth;
    private TextView textBattery;
    private ImageView imageBluetooth;
    private LinearLayout layoutBluetooth;
    private Button bluetoothButton;

    private void displayBluetoothState() {
        // The connected branch shows the blue state, hides the connect button, shows the battery
        // text and starts the refresh timer if none runs. The other branch does the reverse and
        // stops the timer, which may save a span.
        if (mBleConnected) {
            layoutBluetooth.setBackgroundResource(R.color.garbelia_bt_bg_blue);
            imageBluetooth.setImageResource(R.drawable.icon_bluetooth_on);
            textBluetooth.setText(getString(R.string.home_bluetooth_linked_sentence));
            textBluetooth.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.garbelia_bt_char_blue));
            bluetoothButton.setVisibility(View.GONE);
            // Example: batteryValue "87" gives the battery label, a space, "87" and the percent
            // string. An empty value uses the unknown-battery string instead.
            String display = getString(R.string.garbelia_battery) + " " + batteryValue + getString(R.string.garbelia_battery_percent);
            if(batteryValue.length() <= 0){
                display = getString(R.string.garbelia_battery) + " " + getString(R.string.garbelia_battery_unknown);
            }

            textBattery.setText(display);
            textBattery.setVisibility(View.VISIBLE);

            // mTimer is false after stopTimerTask(), so the first connected refresh after a drop
            // restarts the ticks.
            if( !mTimer )
                startTimerTask();
        } else {
            layoutBluetooth.setBackgroundResource(R.color.garbelia_light_red);
            imageBluetooth.setImageResource(R.drawable.icon_bluetooth_off);
            textBluetooth.setText(getString(R.string.home_bluetooth_not_linked_sentence));
            textBluetooth.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.garbelia_red));
            bluetoothButton.setVisibility(View.VISIBLE);
            textBattery.setVisibility(View.GONE);

            // Runs on every disconnected refresh, including the first one from onCreate(); with no
            // open span, it only clears mTimer.
            stopTimerTask();
        }
    }

    // -------------------------------------------------------------------------------------------------
    protected void redirectToMyGARBELIAActivity() {
        Intent intent = new Intent(this, MyGARBELIAActivity.class);
        // Clearing the task leaves no GARBELIAActivity to return to.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Finishing here also stops this screen's timers through onStop() and onDestroy().
        finish();
    }

    // -------------------------------------------------------------------------------------------------
    public void doGARBELIAConnect(){
        // Connects only a registered device. Without a stored serial, address and name, the BLE
        // service is first started in onResume().
        if(!mBleConnected) {
            if (!TextUtils.isEmpty(BluetoothManager.getInstance().get_user_device_serial())) {
                String user_device_address = BluetoothManager.getInstance().get_user_bluetooth_address();
                String user_device_name = BluetoothManager.getInstance().get_user_bluetooth_name();
                if (!TextUtils.isEmpty(user_device_address) && !TextUtils.isEmpty(user_device_name)) {
                    doStartService();
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------------------
    public Number hexToDec(String hexNum) {
        // Reads a hex string as two's complement of its own width. The result type follows the
        // digit count: up to 2 digits gives a Byte, 4 a Short, 8 an Integer, 16 a Long, and more
        // digits give a BigInteger.
        if (hexNum == null) {
            throw new NullPointerException("hexToDec : hex String is null.");
        }

        if ("".equals(hexNum)) {
            // An empty string, as produced by a payload too short for its fields, yields 0.
            return Byte.valueOf("0");
        }

        hexNum = hexNum.toUpperCase();
        // A first digit from 8 to F means the top bit is set, so the value is read as negative.
        boolean isNegative =
                hexNum.startsWith("8")
                        || hexNum.startsWith("9")
                        || hexNum.startsWith("A")
                        || hexNum.startsWith("B")
                        || hexNum.startsWith("C")
                        || hexNum.startsWith("D")
                        || hexNum.startsWith("E")
                        || hexNum.startsWith("F")
                ;

        BigInteger biRet = null;
        if (isNegative) {
            BigInteger biFull = new BigInteger(hexNum, 16);
            // Subtracts 2 to the power of four times the digit count. Example: "FF" gives 255 -
            // 256 = -1, and "FA60" gives 64096 - 65536 = -1440.
            biRet = biFull.subtract(BigInteger.ONE.shiftLeft(hexNum.length() * 4));
        } else {
            biRet = new BigInteger(hexNum, 16);
        }

        // Example: "0540" has 4 digits, so it returns Short 1344. The narrowing keeps the signed
        // value computed above.
        if (hexNum.length() <= 2) {
            return Byte.valueOf(biRet.byteValue());
        }
        else if (hexNum.length() <= 4) {
            return Short.valueOf(biRet.shortValue());
        }
        else if (hexNum.length() <= 8) {
            return Integer.valueOf(biRet.intValue());
        }
        else if (hexNum.length() <= 16) {
            return Long.valueOf(biRet.longValue());
        }
        return biRet;
    }

    public void checkSensor(String sensor, int value){
        String strength;
        // With feedback target "F", no sensor value produces an alert.
        if(BluetoothManager.getInstance().get_user_feedback_target().equals("F")){ return; }
        strength = BluetoothManager.getInstance().get_user_vibration_strength(); // E, U, H
        // Only the magnitude is compared. Example: a pitch of -95 is checked as 95.
        value = Math.abs(value);

        // Tilt checks apply unless the stored tilt setting equals the off string; load-cell checks
        // do not depend on this setting.
        boolean tiltEnabled = !PropertyManager.getInstance().get_garbelia_tilt_detection().equals(getString(R.string.settings_device_info_tilt_detection_off));

        switch(sensor){
            case "Pitch":
                if(tiltEnabled) checkPitch(strength ,value);
                break;
            case "Roll":
                if(tiltEnabled) checkRoll(strength ,value);
                break;
            case "LoadCell": checkLoadCell(strength ,value); break;
        }
    }

    // -------------------------------------------------------------------------------------------------
    public void checkPitch(String strength, int _value){
        // Pitch must stay inside a band that narrows as the code moves from E to U to H: 60 to
        // 120, 70 to 110, 80 to 100. Example: 95 passes all three, and 65 alerts under U and H. An
        // unknown code never alerts.
        switch(strength){
            case "E":
                if((_value >= 60) && (_value <= 120)){
                }else{
                    notificationGARBELIA("Pitch");
                }
                break;
            case "U":
                if((_value >= 70) && (_value <= 110)){
                }else{
                    notificationGARBELIA("Pitch");
                }
                break;
            case "H":
                if((_value >= 80) && (_value <= 100)){
                }else{
                    notificationGARBELIA("Pitch");
                }
                break;
        }
    }

    public void checkRoll(String strength, int _value){
        // Roll alerts above 30, 20 or 10 for E, U or H. Example: 90 alerts under every code, and
        // 15 alerts only under H.
        switch(strength){
            case "E":
                if((_value <= 30)){
                }else{
                    notificationGARBELIA("Roll");
                }
                break;
            case "U":
                if((_value <= 20)){
                }else{
                    notificationGARBELIA("Roll");
                }
                break;
            case "H":
                if((_value <= 10)){
                }else{
                    notificationGARBELIA("Roll");
                }
                break;
        }
    }

    public void checkLoadCell(String strength, int _value){
        // The load cell alerts above 4000, 2000 or 1000 for E, U or H. Example: 2000 passes under
        // U, and 2001 alerts.
        switch(strength){
            case "E":
                if((_value <= 4000)){
                }else{
                    notificationGARBELIA("LoadCell");
                }
                break;
            case "U":
                if((_value <= 2000)){
                }else{
                    notificationGARBELIA("LoadCell");
                }
                break;
            case "H":
                if((_value <= 1000)){
                }else{
                    notificationGARBELIA("LoadCell");
                }
                break;
        }
    }

    // -------------------------------------------------------------------------------------------------
    public void notificationGARBELIA(String sensor){
        // The custom push message is used when it is non-empty and differs from the
        // default-message resource; otherwise the built-in Korean or English text for the sensor
        // is used.
        String push_message = PushManager.getInstance().get_push_message();
        Toast alartToast = null;
        switch(sensor){
            case "Pitch":
                if(!push_message.equals(getString(R.string.settings_my_info_push_message_default_message)) && push_message.length() >= 1){
                    alartToast = Toast.makeText(getApplicationContext(), push_message, Toast.LENGTH_SHORT);
                }else{
                    alartToast = Toast.makeText(getApplicationContext(), "The right posture is the beginning for a healthy and beautiful body.\nSit in the right position!!!", Toast.LENGTH_SHORT);

                    if(language.equals("ko")){
                        alartToast = Toast.makeText(getApplicationContext(), "바른자세가 건강하고 아름다운 몸을 위한\n시작입니다. 바른자세로 앉으세요!!!", Toast.LENGTH_SHORT);
                    }

                }
                alartToast.show();
                final Toast finalAlartToast = alartToast;
                // The toast is cancelled after 1000 ms, so alerts arriving in quick succession do
                // not queue long toasts.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() { finalAlartToast.cancel(); }
                }, 1000);

                // Each alert vibrates for 500 ms and adds one to countVibration, which lowers the
                // keep time stored for the hour.
                notificationVibration("Sensor");
                break;
            case "Roll":
                if(!push_message.equals(getString(R.string.settings_my_info_push_message_default_message)) && push_message.length() >= 1){
                    alartToast = Toast.makeText(getApplicationContext(), push_message, Toast.LENGTH_SHORT);
                }else{
                    alartToast = Toast.makeText(getApplicationContext(), "The right posture is the beginning for a healthy and beautiful body.\nSit in the right position!!!", Toast.LENGTH_SHORT);

                    if(language.equals("ko")){
                        alartToast = Toast.makeText(getApplicationContext(), "바른자세가 건강하고 아름다운 몸을 위한\n시작입니다. 바른자세로 앉으세요!!!", Toast.LENGTH_SHORT);
                    }

                }
                alartToast.show();
                final Toast alartToast2 = alartToast;
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() { alartToast2.cancel(); }
                }, 1000);

                notificationVibration("Sensor");
                break;
            case "LoadCell":
                if(!push_message.equals(getString(R.string.settings_my_info_push_message_default_message)) && push_message.length() >= 1){
                    alartToast = Toast.makeText(getApplicationContext(), push_message, Toast.LENGTH_SHORT);
                }else{
                    alartToast = Toast.makeText(getApplicationContext(), "Your core muscles have relaxed too much. ㅠㅠ", Toast.LENGTH_SHORT);

                    if(language.equals("ko")){
                        alartToast = Toast.makeText(getApplicationContext(), "배에 힘이 빠졌어요. ㅠㅠ", Toast.LENGTH_SHORT);
                    }

                }
                alartToast.show();
                final Toast alartToast3 = alartToast;
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() { alartToast3.cancel(); }
                }, 1000);

                notificationVibration("Sensor");
                break;
        }
    }

    public void notificationVibration(String vibMode){
        // Without a vibrator, each call shows a toast instead and countVibration is not
        // incremented.
        if(vibrator == null || !vibrator.hasVibrator()){
            String noVibe = "Your phone does not support vibration settings.";
            if(language.equals("ko")){
                noVibe = "휴대폰이 진동을 지원하지 않습니다.";
            }
            Toast.makeText(this, noVibe, Toast.LENGTH_SHORT).show();
            return;
        }else{
            if(vibMode.equals("Login")){
                customVibratePatternNoRepeat();
            }else{
                vibrateForMilliseconds(500);
                // Only sensor alerts are counted; the login pattern is not.
                countVibration++;
            }
        }
    }

    private void vibrateForMilliseconds(int ms) {
        vibrator.vibrate(ms);
    }

    private void customVibratePatternNoRepeat(){
        // The pattern waits 0 ms, vibrates 500 ms, pauses 500 ms and vibrates 500 ms; a repeat
        // index of -1 plays it once.
        long[] mVibratePattern = new long[]{0, 500 ,500, 500};
        final int indexInPatternToRepeat = -1;
        vibrator.vibrate(mVibratePattern, indexInPatternToRepeat);
    }

    // -------------------------------------------------------------------------------------------------
    private boolean saveDeviceData() {
        // 저장할 기기 사용 정보
        long WearTime = stopWearTime - startWearTime;
        // Milliseconds become whole seconds, truncated. Example: 25 500 ms gives 25 s.
        WearTime = (long)((WearTime) / 1000.0);

        // 저장할 날짜 정보
        Date startDate = new Date(startWearTime);
        // The row key is taken from the span's start time, so a span that crosses an hour is
        // stored entirely under the hour it began in.
        SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.KOREA);
        SimpleDateFormat month = new SimpleDateFormat("MM", Locale.KOREA);
        SimpleDateFormat day = new SimpleDateFormat("dd", Locale.KOREA);
        SimpleDateFormat hour = new SimpleDateFormat("HH", Locale.KOREA);

        CharSequence year_str = year.format(startDate);
        CharSequence month_str = month.format(startDate);
        CharSequence day_str = day.format(startDate);
        CharSequence hour_str = hour.format(startDate);

        boolean result = false;
        int no = 0;

        int basic_calorie = 0;
        int step = 0;
        int distance = 0;
        int pedometer_calorie = 0;
        int wear_time = 0;
        int keep_time = 0;
        int vibration = 0;
        int device_calorie = 0;
        int total_calorie = 0;

        SQLiteDatabase hourDataDB = hourDBHelper.getReadableDatabase();
        // Looks up this hour's row by year, month, day and hour strings; the first match supplies
        // NO and the stored totals.
        Cursor hourDataSelect = hourDataDB.rawQuery("SELECT * FROM TBL_HOUR_DATA WHERE YEAR = '" + year_str + "' AND MONTH = '" + month_str + "' AND DAY = '" + day_str + "' AND HOUR = '" + hour_str + "'", null);
        String nonData = "Insert";
        if(hourDataSelect.moveToFirst()){
            nonData = "Update";
            no = hourDataSelect.getInt(hourDataSelect.getColumnIndex("NO"));

            basic_calorie = hourDataSelect.getInt(hourDataSelect.getColumnIndex("BASIC_CALORIE"));
            step = hourDataSelect.getInt(hourDataSelect.getColumnIndex("STEP"));
            distance = hourDataSelect.getInt(hourDataSelect.getColumnIndex("DISTANCE"));
            pedometer_calorie = hourDataSelect.getInt(hourDataSelect.getColumnIndex("PEDOMETER_CALORIE"));

            wear_time = hourDataSelect.getInt(hourDataSelect.getColumnIndex("WEAR_TIME"));
            keep_time = hourDataSelect.getInt(hourDataSelect.getColumnIndex("KEEP_TIME"));
            vibration = hourDataSelect.getInt(hourDataSelect.getColumnIndex("VIBRATION"));
            device_calorie = hourDataSelect.getInt(hourDataSelect.getColumnIndex("DEVICE_CALORIE"));
            total_calorie = hourDataSelect.getInt(hourDataSelect.getColumnIndex("TOTAL_CALORIE"));
        }
        hourDataSelect.close();
        hourDataDB.close();

        // With a negative stored wear time or vibration count, nothing is written and false is
        // returned, so the span is not reset and keeps growing.
        if(wear_time >= 0 && vibration >= 0) {
            String query = "";
            switch (nonData){
                case "Insert":
                    // A new hour row takes NO one above the NO of the last row FindLastData()
                    // sees. INSERT OR REPLACE overwrites a row that already has that year, month,
                    // day and hour.
                    // It starts with this span, capped as in an update.
                    wear_time = Math.min((int)(WearTime), 3600);
                    vibration = Math.min((int)(countVibration), 7200);
                    keep_time = wear_time - ((int)(0.5 * vibration));
                    query = "INSERT OR REPLACE INTO TBL_HOUR_DATA (NO, YEAR, MONTH, DAY, HOUR, "
                            + "BASIC_CALORIE, STEP, DISTANCE, PEDOMETER_CALORIE, "
                            + "WEAR_TIME, KEEP_TIME, VIBRATION, DEVICE_CALORIE, TOTAL_CALORIE) VALUES "
                            + "(" + (FindLastData("TBL_HOUR_DATA") + 1) + ", '" + year_str + "', '" + month_str + "', '" + day_str + "', '" + hour_str + "', "
                            + basic_calorie + ", " + step + ", " + distance + ", " + pedometer_calorie + ", "
                            + wear_time + ", " + keep_time + ", " + vibration + ", " + device_calorie + ", "
                            + total_calorie + ")";
                    break;
                case "Update":
                    // Adds this span to the stored totals, capping wear time at 3600 s and
                    // vibration at 7200. Example: a stored 3590 plus 25 gives 3600.
                    wear_time = wear_time + (int)(WearTime);
                    if(wear_time > 3600){
                        wear_time = 3600;
                    }

                    vibration = vibration + (int)(countVibration);
                    if(vibration > 7200){
                        vibration = 7200;
                    }

                    // Keep time is wear time minus half a second per vibration, truncated.
                    // Example: 25 s with 4 vibrations gives 25 - 2 = 23.
                    keep_time = wear_time - ((int)(0.5 * vibration));
                    query = "UPDATE TBL_HOUR_DATA SET WEAR_TIME = " + wear_time + ", KEEP_TIME = " + keep_time + ", VIBRATION = " + vibration + " WHERE NO = " + no;
                    break;
            }

            // The query is empty only when neither case matched; a written row makes the method
            // return true, and the caller then resets the span.
            if(!query.equals("")){
                SQLiteDatabase hourDataDB2 = hourDBHelper.getWritableDatabase();
                hourDataDB2.execSQL(query);
                hourDataDB2.close();
                result = true;
            }
        }

        return result;
    }

    private void resetDeviceData() {
        // Clearing both times closes the span, so the next startTimerTask() or saving tick opens a
        // new one.
        startWearTime = 0;
        stopWearTime = 0;
        countVibration = 0;
    }

    private void InitTables() {
        // The day and month helpers are used only by FindLastData(); saveDeviceData() writes only
        // the hour table.
        hourDBHelper = new hourDataDBHelper(this);
        dayDBHelper = new dayDataDBHelper(this);
        monthDBHelper = new monthDataDBHelper(this);
    }

    private int FindLastData(String table) {
        int no = 0;
        SQLiteDatabase dataDB;
        String logTxt = "";
        Cursor dataSelect;
        switch (table) {
            // The default label falls through into the hour case, so an unknown table name reads
            // TBL_HOUR_DATA.
            default:
            case "TBL_HOUR_DATA":
                logTxt = "Loaded TBL_HOUR_DATA, Last Data Number : ";
                dataDB = hourDBHelper.getReadableDatabase();
                dataSelect = dataDB.rawQuery("SELECT NO FROM TBL_HOUR_DATA", null);
                break;
            case "TBL_DAY_DATA":
                logTxt = "Loaded TBL_DAY_DATA, Last Data Number : ";
                dataDB = dayDBHelper.getReadableDatabase();
                dataSelect = dataDB.rawQuery("SELECT NO FROM TBL_DAY_DATA", null);
                break;
            case "TBL_MONTH_DATA":
                logTxt = "Loaded TBL_MONTH_DATA, Last Data Number : ";
                dataDB = monthDBHelper.getReadableDatabase();
                dataSelect = dataDB.rawQuery("SELECT NO FROM TBL_MONTH_DATA", null);
                break;
        }
        // Takes NO from the last row in the cursor's order, or 0 for an empty table, so the first
        // inserted row gets NO 1.
        if (dataSelect.moveToLast()) {
            no = dataSelect.getInt(0);
        }
        dataSelect.close();
        dataDB.close();
        Log.d(TAG, logTxt + no);

        return no;
    }

    public void checkVerify(){
        // If any of the 13 listed permissions is missing, all of them are requested together under
        // request code 1.
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {}
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECEIVE_BOOT_COMPLETED,
                    Manifest.permission.VIBRATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.WAKE_LOCK
            }, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location code: the map location manager is enabled only if fine location was granted;
        // otherwise a toast is shown.
        if (requestCode == Constants.LOCATION_REQUEST) {
            if (canAccessLocation()) {
                enableLocationService();
            } else {
                Toast.makeText(this, "Cannot use location service.", Toast.LENGTH_SHORT).show();
            }
        }


        final int REQUEST_PERMISSIONS = 1;
        // Code 1 is the request from checkVerify(); one denied entry is enough to show the dialog.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0) {
            boolean permissionToRecord = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) { permissionToRecord = false; }
            }
            if (!permissionToRecord) {
                String alertTitle = "GARBELIA Alarm";
                String alertMessage = "You must have permission to use the GARBELIA app.";
                String closeApp = "Close";
                String setPermission = "Set permissions";

                // Korean labels replace the English ones only for the "ko" language code.
                if(language.equals("ko")){
                    alertTitle = "알림";
                    alertMessage = "권한을 허용해주셔야 GARBELIA 앱을 이용하실 수 있습니다.";
                    closeApp = "종료";
                    setPermission = "권한 설정";
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(alertTitle)
                        .setMessage(alertMessage)
                        .setPositiveButton(closeApp, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton(setPermission, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Opens this app's system details page, where permissions can be
                                // changed; the screen stays open behind it.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                startActivity(intent);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }

    }

    static boolean isIgnoringBatteryOptimizations(Context ctx) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        // Before Android M there is no battery-optimisation check, so true is returned and no
        // settings request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return pm.isIgnoringBatteryOptimizations( ctx.getPackageName() );
        }
        return true;
    }

    public void Get_Permission(){
        // The permission check runs only from API 23; the battery-optimisation request follows
        // regardless.
        if (Build.VERSION.SDK_INT >= 23){  checkVerify(); }
        if (!isIgnoringBatteryOptimizations(this)){
            Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    public void finishGARBELIA(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialog_garbelia_finish_title));
        builder.setMessage(getResources().getString(R.string.dialog_garbelia_finish_message));
        builder.setNegativeButton(getResources().getString(R.string.dialog_garbelia_finish_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The confirm button ends every activity in this task affinity and then
                        // exits the process, so onDestroy() cleanup may not run.
                        activity.finishAffinity();
                        ActivityCompat.finishAffinity(activity);
                        System.exit(0);
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.dialog_garbelia_finish_cancel),
                new DialogInterface.OnClickListener() {
                    // The cancel button only closes the dialog; the back-press timer is not reset.
                    public void onClick(DialogInterface dialog, int id) { }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void setBluetoothIntentFilter() {
        // Registers the adapter, device and discovery actions, plus the custom battery action that
        // mBluetoothStateReceiver maps to case 8.
        IntentFilter Action = new IntentFilter();
        Action.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        Action.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        Action.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        Action.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        Action.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        Action.addAction(BluetoothDevice.ACTION_FOUND);
        Action.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        Action.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        Action.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        Action.addAction("com.the.core.garbelia.EXTRAS_DEVICE_BATTERY");
        // Registered once in onCreate() and removed in onDestroy(); broadcasts are handled while
        // the activity exists, even when it is not visible.
        registerReceiver(mBluetoothStateReceiver, Action);
    }
}
