package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Fabric Crashlytics: crash reports are not sent anywhere from here. Each value,
 * log line, user id and exception it is given is logged under the tag "Crashlytics".
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.i(TAG, "setString " + key + "=" + value);
    }

    public static void log(int priority, String tag, String message) {
        Log.i(TAG, "log " + priority + " " + tag + ": " + message);
    }

    public static void log(String message) {
        Log.i(TAG, "log " + message);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "setUserIdentifier " + identifier);
    }

    public static void logException(Throwable throwable) {
        Log.i(TAG, "logException " + throwable);
    }
}
