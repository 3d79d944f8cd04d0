/*
 * Reads and writes one private preferences file named wegamers_sdk, and each call looks the file
 * up again through the Context it is given.
 */
package com.syvitia.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The community SDK's saved state (params, login, red dots, orientation).
 */
public class SharedPreferencesUtils {
    private static final String NAME = "wegamers_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPreference(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int getIntPreference(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded, blocking the calling
     * thread until it is done.
     */
    public static boolean setEntryPreference(Context context, String key, String value) {
        return prefs(context).edit().putString(key, value).commit();
    }

    public static boolean setEntryPreference(Context context, String key, int value) {
        return prefs(context).edit().putInt(key, value).commit();
    }

    /**
     * The result of commit is dropped here, so a failed removal goes unnoticed.
     */
    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
