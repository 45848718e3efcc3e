package kr.daldalia.garbelia.intro.utils;

import android.util.Log;

/**
 * android.util.Log wrappers for the Bluetooth LE code; ENABLED switches them all off at once.
 */
public class Logs {

    public static boolean ENABLED = true;

    public static void d(String tag, String msg) {
        if (ENABLED) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (ENABLED) Log.e(tag, msg);
    }
}
