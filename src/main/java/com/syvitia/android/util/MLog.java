package com.syvitia.android.util;

import android.util.Log;

/**
 * Logcat output of the community SDK, under the tag "WeGamers" unless one is given.
 */
public class MLog {
    private static final String TAG = "WeGamers";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // A null message is logged as "null" rather than passed on as null.
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
