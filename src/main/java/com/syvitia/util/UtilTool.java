package com.syvitia.util;

import android.net.Uri;

public class UtilTool {
    /**
     * The host (and port, if any) of a URL, for example "pay.service.example".
     */
    public static String getDns(String url) {
        // Returns null when the text has no authority, such as a relative path. Percent escapes
        // stay encoded.
        return Uri.parse(url).getEncodedAuthority();
    }
}
