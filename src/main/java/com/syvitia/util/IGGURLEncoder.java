package com.syvitia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IGGURLEncoder {
    /**
     * UTF-8 form encoding, for example "a b&c" gives "a+b%26c".
     */
    public static String encode(String value) throws UnsupportedEncodingException {
        // Spaces become "+" rather than "%20". UTF-8 is always present, so the checked exception
        // does not occur.
        return URLEncoder.encode(value, "UTF-8");
    }
}
