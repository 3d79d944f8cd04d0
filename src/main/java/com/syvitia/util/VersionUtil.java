/*
 * Gives the SDK version either from a string resource, which needs a Context, or as a fixed
 * string.
 */
package com.syvitia.util;

import android.content.Context;

import com.syvitia.sdk.R;

public class VersionUtil {
    public static String getDRARIZOVersion(Context context){
        return context.getString(R.string.igg_sdk_services_version);
    }

    public static String getDRARIZOVersion(){
        return "2.3.1";
    }
}
