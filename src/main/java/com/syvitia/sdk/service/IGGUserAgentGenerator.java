package com.syvitia.sdk.service;

import android.os.Build;

import com.syvitia.util.VersionUtil;

/**
 * The User-Agent of the SDK's requests, for example "IGGSDK/2.3.1 (Android 15; Pixel)".
 */
public class IGGUserAgentGenerator {
    public String generate() {
        // The model name may contain spaces; it is inserted without escaping.
        return "IGGSDK/" + VersionUtil.getDRARIZOVersion() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
