/*
 * Reads and writes long and string values in the private preferences file NAME, opening it from
 * the given context on every call; getString gives null for a missing key.
 */
package a.a.b.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved state of the stats side (the cached URL white list and when it was fetched).
 */
public class PrefsHelper {
    private static final String NAME = "wegamers_stats";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void setLong(Context context, String key, long value) {
        // apply writes to disk in the background, while readers in this process see the new value
        // at once.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
