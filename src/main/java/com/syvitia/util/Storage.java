/*
 * Static helpers that read and write single values in the private SharedPreferences file
 * login_file. Every save opens an editor and calls commit, which writes synchronously on the
 * calling thread. Every read returns a default when the key is absent: false, 0, 0 or the empty
 * string.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {
    /**
     * Key names meant to be passed to these helpers as keys.
     */
    public static final String LastMobileRxBytes = "LastMobileRxBytes";
    public static final String TotalMobileRxBytes = "TotalMobileRxBytes";
    public static final String hasSend = "hassend";
    private static final String PREFERENCE_FILE_NAME = "login_file";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Unboxing a null value throws NullPointerException before anything is written, here and in
     * saveInt.
     */
    public static void saveLong(Context context, String key, Long value) {
        getSharedPreferences(context).edit().putLong(key, value).commit();
    }

    public static Long getLong(Context context, String key) {
        return getSharedPreferences(context).getLong(key, 0);
    }

    public static void saveInt(Context context, String key, Integer value) {
        getSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static Integer getInt(Context context, String key) {
        return getSharedPreferences(context).getInt(key, 0);
    }

    public static String getString(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    /**
     * Performs the same read as getBoolean.
     */
    public static boolean getBlooean(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, false);
    }

}
