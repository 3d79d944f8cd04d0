/*
 * Computes a keyed HMAC-MD5 signature of text and renders it as lower-case hex.
 */
package com.syvitia.util;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtils {
    /**
     * HMAC-MD5 of the UTF-8 data under the key, as lower-case hex.
     */
    public static String hmacMD5(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(Charset.forName("UTF-8")))) {
                // Masking with 0xff keeps negative bytes positive, so byte -1 prints as ff; the 16
                // MAC bytes make 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
