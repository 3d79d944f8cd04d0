/*
 * Thin static wrappers over android.util.Base64 with the DEFAULT flag, so encoded output is split
 * into lines and decoding accepts that form.
 */
package com.syvitia.util;

/**
 * Base64 with the platform's default alphabet.
 */
public class Base64 {
    public static byte[] encode(byte[] input) {
        return android.util.Base64.encode(input, android.util.Base64.DEFAULT);
    }

    public static byte[] decode(byte[] input) {
        return android.util.Base64.decode(input, android.util.Base64.DEFAULT);
    }

    public static byte[] decode(String input) {
        return android.util.Base64.decode(input, android.util.Base64.DEFAULT);
    }
}
