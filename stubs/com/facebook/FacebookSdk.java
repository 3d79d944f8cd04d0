package com.facebook;

import android.util.Log;

/**
 * Stand-in for the Facebook SDK's settings: the app events service is not reached from here.
 * Each setting is logged.
 */
public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    /**
     * This only logs; the real SDK stores the setting.
     */
    public static void setAutoLogAppEventsEnabled(boolean flag) {
        Log.i(TAG, "setAutoLogAppEventsEnabled " + flag);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean flag) {
        Log.i(TAG, "setAdvertiserIDCollectionEnabled " + flag);
    }
}
