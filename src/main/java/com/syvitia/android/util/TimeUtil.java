package com.syvitia.android.util;

public class TimeUtil {

    /** Seconds since the epoch. */
    public static long getCurrUnixTime() {
        // Integer division drops the milliseconds: 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }
}
