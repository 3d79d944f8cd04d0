/*
 * Reversibly scrambles hex strings. mix swaps adjacent characters, rotates each digit by -28
 * modulo 16, and XORs the result with a key built from the four constants. demix applies the
 * inverse steps in reverse order. The key comes from rotating each constant by -28, joining the
 * results and converting them to bytes. Input is expected to be lowercase hex of even length.
 */
package com.syvitia.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class SecretKeyHelper {
    private static final String TAG = "SecretKeyHelper";
    private static final String KEY_PART_1 = "f7fb9a081d87f2c";
    private static final String KEY_PART_2 = "eaf0832cfcb65c2ee";
    private static final String KEY_PART_3 = "f7fb9a081d87f2ceaf";
    private static final String KEY_PART_4 = "0832cfcb65c2ee";
    /**
     * A digit's index in this list equals its value, so indexOf parses a digit and get formats
     * one.
     */
    private static ArrayList<String> HEX_DIGITS = new ArrayList<String>(16);

    static {
        HEX_DIGITS.add("0");
        HEX_DIGITS.add("1");
        HEX_DIGITS.add("2");
        HEX_DIGITS.add("3");
        HEX_DIGITS.add("4");
        HEX_DIGITS.add("5");
        HEX_DIGITS.add("6");
        HEX_DIGITS.add("7");
        HEX_DIGITS.add("8");
        HEX_DIGITS.add("9");
        HEX_DIGITS.add("a");
        HEX_DIGITS.add("b");
        HEX_DIGITS.add("c");
        HEX_DIGITS.add("d");
        HEX_DIGITS.add("e");
        HEX_DIGITS.add("f");
    }

    public String mix(String hex) {
        String str = this.swapAdjacentChars(hex);
        str = this.rotateDigits(str, -28);
        return this.xorHex(str);
    }

    /**
     * Undoes mix: XOR with the same key is its own inverse, a +28 shift cancels a -28 shift modulo
     * 16, and swapping adjacent characters twice restores the order.
     */
    public String demix(String hex) {
        String str = this.xorHex(hex);
        str = this.rotateDigits(str, 28);
        return this.swapAdjacentChars(str);
    }

    private String xorHex(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return "";
        }
        // The key is rebuilt on every call from 64 hex digits, giving 32 bytes; bytes are XORed by
        // position, so input longer than 64 hex digits throws ArrayIndexOutOfBoundsException.
        String key = rotateDigits(KEY_PART_1, -28) + rotateDigits(KEY_PART_2, -28) + rotateDigits(KEY_PART_3, -28) + rotateDigits(KEY_PART_4, -28);
        byte[] keyBytes = this.hexToBytes(key);
        byte[] inputBytes = this.hexToBytes(hex);
        byte[] result = new byte[inputBytes.length];
        for (int i = 0, j = inputBytes.length; i < j; i++) {
            result[i] = ((byte) (keyBytes[i] ^ inputBytes[i]));
        }
        return bytesToHex(result);
    }

    /**
     * Shifts each hex digit by shift positions modulo 16. For example, "f" shifted by 28 gives
     * (15+28)%16 = 11, which is "b". A character outside lowercase hex gives index -1 and fails in
     * get().
     */
    private String rotateDigits(String hex, int shift) {
        if (TextUtils.isEmpty(hex)) {
            return "";
        }
        StringBuilder builder = new StringBuilder("");
        for (int i = 0, j = hex.length(); i < j; i++) {
            int k = HEX_DIGITS.indexOf(hex.substring(i, i + 1));
            int m;
            if (shift >= 0) {
                m = (k + shift) % HEX_DIGITS.size();
            } else {
                // A negative shift is reduced modulo 16 and subtracted, wrapping upward when it
                // goes below zero, so -28 acts like +4. For example "b" (11) gives 11-12 = -1,
                // then 11+4 = 15, which is "f".
                int n = -shift % HEX_DIGITS.size();
                m = k - n;
                if (m < 0) {
                    m = k + (HEX_DIGITS.size() - n);
                }
            }
            builder.append(HEX_DIGITS.get(m));
        }
        return builder.toString();
    }

    /**
     * Swaps characters in pairs and leaves a trailing odd character in place, so it is its own
     * inverse; e.g. "abcde" becomes "badce".
     */
    private String swapAdjacentChars(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        int i = text.length();
        if (i == 1) {
            return text;
        }
        int j = i - 2;
        int k = i % 2;
        String str = "";
        if (k != 0) {
            j--;
        }
        for (int m = 0; m <= j; m += 2) {
            str = str + text.charAt(m + 1) + text.charAt(m);
        }
        if (k != 0) {
            str = str + text.charAt(i - 1);
        }
        return str;
    }

    /**
     * Each byte is built from two hex characters, high digit first; an odd length makes charAt(j +
     * 1) throw StringIndexOutOfBoundsException.
     */
    private byte[] hexToBytes(String hex) {
        int i = hex.length();
        byte[] bytes = new byte[i / 2];
        for (int j = 0; j < i; j += 2) {
            bytes[j / 2] = ((byte) ((Character.digit(hex.charAt(j), 16) << 4) + Character.digit(hex.charAt(j + 1), 16)));
        }
        return bytes;
    }

    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so the shift yields a high
            // digit from 0 to 15; e.g. byte -1 becomes 255 and is written "ff".
            int j = 0xFF & bytes[i];
            builder.append(HEX_DIGITS.get(j >>> 4));
            builder.append(HEX_DIGITS.get(j & 0xF));
        }
        return builder.toString();
    }
}
