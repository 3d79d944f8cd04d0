/*
 * Static helpers with no shared state, each working only from the Context, Activity or system API
 * it is handed. The device id is ANDROID_ID, with a stored random fallback. Hashes come out as
 * lower-case MD5 hex, and the network checks read the active NetworkInfo. The screen helpers set
 * window and system UI flags, and the store link falls back to the web when no Play app can take
 * it.
 */
package com.syvitia.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.UUID;

/**
 * Device, network, screen and app helpers of the community SDK.
 */
public class WeGamersUtil {

    /** The service and the browser run in the game's process; the ...ForProcess components are not used. */
    public static boolean isTryWeGamersProcess() {
        return false;
    }

    public static Context getAppContext(Context context) {
        return context.getApplicationContext();
    }

    /**
     * Matches this process's pid against the running processes; returns null when that list is
     * null or holds no match.
     */
    public static String getCurProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** ANDROID_ID, or an id made once and kept when the device has none. */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls back to the id stored under key_device_id.
        if (TextUtils.isEmpty(id)) {
            id = SharedPreferencesUtils.getStringPreference(context, "key_device_id", null);
            if (id == null) {
                // A random UUID without dashes is 32 hex characters; it is stored so that later
                // calls return the same id.
                id = UUID.randomUUID().toString().replace("-", "");
                SharedPreferencesUtils.setEntryPreference(context, "key_device_id", id);
            }
        }
        return id;
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String getMD5OfString(String text) {
        return getMD5OfBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5OfBytes(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            // A negative byte is formatted unsigned with two digits, e.g. -1 gives "ff", so MD5's
            // 16 bytes always make 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** The device's IPv4 address, or null without a network. */
    public static P2PNetInfo getNetWorkTypeIP(Context context) {
        // Offline gives null, so callers must check for it; online with no usable address gives an
        // info whose strIP is empty.
        if (!isNetworkOnline(context)) {
            return null;
        }
        P2PNetInfo info = new P2PNetInfo();
        info.strIP = "";
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // The first non-loopback IPv4 address wins, in the order getNetworkInterfaces
                    // lists the interfaces.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        info.strIP = address.getHostAddress();
                        return info;
                    }
                }
            }
        } catch (Exception e) {
            // On a failure the error is logged and the info is returned with strIP still empty.
            MLog.e("getNetWorkTypeIP " + e);
        }
        return info;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of this app's own package gives 0.
            return 0;
        }
    }

    /** Opens the app's page in Google Play, or on the web without the Play app. */
    public static void gotoGooglePlay(Context context, String pkg, String referrer) {
        // E.g. pkg "a.b" with referrer "x y" gives "?id=a.b&referrer=x%20y", while an empty
        // referrer leaves only the id.
        String query = "?id=" + pkg + (TextUtils.isEmpty(referrer) ? "" : "&referrer=" + Uri.encode(referrer));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + query));
        // Pinning the package means resolveActivity finds only the Play app, so a device without
        // it takes the web URL.
        intent.setPackage("com.android.vending");
        // NEW_TASK lets a Context that is not an Activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            openBrowser(context, "https://play.google.com/store/apps/details" + query);
        }
    }

    public static void openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no app for the URL, is logged and otherwise ignored.
            MLog.e("openBrowser " + e);
        }
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Hides the status and navigation bars until the user swipes them in. */
    public static void fullScreenImmersive(View view) {
        // LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION lay the content out as if the bars were hidden,
        // so it does not jump as they appear and disappear.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void hideBottomUIMenu(Activity activity) {
        fullScreenImmersive(activity.getWindow().getDecorView());
    }

    public static void setWindowStatusBarColor(Activity activity, int color) {
        // setStatusBarColor exists only from API 21; older devices keep their current colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static int dp2px(Context context, float dp) {
        // Same rounding as DisplayUtil.dp2px, but reads the given context's metrics instead of the
        // system ones.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiEnable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True only when the active network is connected and is Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean checkAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The ActivityInfo.SCREEN_ORIENTATION_* the activity is shown in now. */
    public static int getActivityOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Rotation 180 or 270 counts as reversed. So a landscape configuration at ROTATION_270
        // gives REVERSE_LANDSCAPE, and a portrait one at ROTATION_0 gives PORTRAIT.
        boolean reverse = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static boolean isLockScreen(Context context) {
        // True while the keyguard is locked.
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    /**
     * Carrier for the address found by getNetWorkTypeIP.
     */
    public static class P2PNetInfo {
        public String strIP;
    }
}
