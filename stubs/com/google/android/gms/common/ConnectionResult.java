package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult: the result codes the SDK compares with.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
