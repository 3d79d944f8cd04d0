/*
 * Reads sizes from the system display metrics, so no Context is needed.
 */
package com.syvitia.android.util;

import android.content.res.Resources;

/**
 * Sizes of the device screen.
 */
public class DisplayUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds, e.g. 10 dp at density 2.625 is 26.25, which becomes
        // 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
