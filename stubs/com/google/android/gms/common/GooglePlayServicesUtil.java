package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check. The stand-in device carries Play
 * services, so they are always available.
 */
public class GooglePlayServicesUtil {
    /**
     * This is always SUCCESS; the real check inspects the installed services.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
