/*
 * A detector is built with a context and a list of package names; detect then checks whether any
 * listed package is installed and whether build properties match emulator values. Both verdicts go
 * to the listener on the calling thread. isEmulator is true if either check hits, so isKapou being
 * true implies isEmulator.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the app runs on an emulator: from the build's emulator signs, or because one of
 * the given emulator packages (isKapou: an emulator app player) is installed.
 */
public class EmulatorDetector {
    private static final String TAG = "EmulatorDetector";

    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator, boolean isKapou);
    }

    private final Context context;
    /**
     * Checked in insertion order; a duplicate only repeats its lookup.
     */
    private final List<String> packageNames = new ArrayList<String>();
    private boolean debug;

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector addPackageName(String packageName) {
        packageNames.add(packageName);
        return this;
    }

    public EmulatorDetector setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * Reports on the calling thread.
     */
    public void detect(OnEmulatorDetectorListener listener) {
        boolean isKapou = false;
        // Every package is looked up even after a hit; getPackageInfo throws NameNotFoundException
        // for a package that is not installed, and that leaves the flag unchanged.
        for (String packageName : packageNames) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                isKapou = true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        // A match in any one of these Build fields is enough to set buildSigns.
        boolean buildSigns = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.startsWith("sdk");
        if (debug) {
            Log.d(TAG, "build signs:" + buildSigns + ", emulator package:" + isKapou);
        }
        listener.onResult(buildSigns || isKapou, isKapou);
    }
}
