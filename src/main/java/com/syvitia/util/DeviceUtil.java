/*
 * Static lookups of device and app facts from the Android Context and system properties, plus
 * conversions between epoch milliseconds, UTC text and local "yyyy-MM-dd HH:mm:ss" text. Both
 * package-info getters share one lookup that turns a missing package into an
 * IllegalStateException. The time methods share a builder that makes a new SimpleDateFormat on
 * every call.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the device and the app.
 */
public class DeviceUtil {
    /**
     * Every formatter from format() uses this one pattern, so the output of timestampToUTC is
     * valid input for UTCTimeToLocal.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The advertising id from Google Play services, or "" where they are unavailable or the lookup
     * throws.
     */
    public static String getAdvertisingId(Context context) {
        // Any exception from the availability check or the lookup is printed and mapped to "", so
        // callers must handle an empty id.
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getAppVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for basic package info only; the lookup is for the running app's own
            // package, so NameNotFoundException is rethrown unchecked instead of being declared to
            // callers.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getCountryCode(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The local time zone's offset from UTC in whole hours, for example 8 for UTC+8.
     */
    public static int getTimeZoneOffset() {
        // getOffset includes daylight saving at the current instant, and integer division
        // truncates toward zero: UTC+5:30 (19800000 ms) gives 5, and UTC-3:30 gives -3.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    /**
     * Epoch milliseconds as UTC "yyyy-MM-dd HH:mm:ss".
     */
    public static String timestampToUTC(String timestamp) {
        // Long.parseLong throws NumberFormatException for non-numeric text, and it is not caught
        // here, unlike the ParseException in UTCTimeToLocal.
        return format(TimeZone.getTimeZone("UTC")).format(new Date(Long.parseLong(timestamp)));
    }

    /**
     * A UTC "yyyy-MM-dd HH:mm:ss" time as local "yyyy-MM-dd HH:mm:ss", or "" if it does not parse.
     */
    public static String UTCTimeToLocal(String utcTime) {
        try {
            return format(TimeZone.getDefault()).format(format(TimeZone.getTimeZone("UTC")).parse(utcTime));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * SimpleDateFormat is not thread-safe, so a fresh instance per call lets these static methods
     * run on several threads.
     */
    private static SimpleDateFormat format(TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setTimeZone(timeZone);
        return format;
    }
}
