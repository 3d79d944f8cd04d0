package com.syvitia.android.util;

public class TypeUtil {

    /** A number, or text holding one; anything else is 0. */
    public static int parseInt(Object value) {
        if (value instanceof Number) {
            // Fractions are cut: 2.9 gives 2.
            return ((Number) value).intValue();
        }
        try {
            // " 12" gives 12. Null becomes "null" and so 0.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
