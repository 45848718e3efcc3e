package kr.daldalia.garbelia.intro.utils;

import android.util.Log;

/**
 * android.util.Log wrappers for the Bluetooth LE code.
 */
public class Logs {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
