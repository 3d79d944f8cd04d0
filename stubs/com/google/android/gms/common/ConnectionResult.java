package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (Play services need their app on a device):
 * only the status the SDK compares with.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
