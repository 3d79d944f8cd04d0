package com.syvitia.util.collection;

public class Arrays {
    /**
     * True for a non-null array with at least one element.
     */
    public static boolean isValid(Object[] array) {
        // Elements are not looked at, so an array holding only nulls counts as valid.
        return array != null && array.length > 0;
    }

    /**
     * Like java.util.Arrays.toString: "[a, b]", or "null" for null.
     */
    public static String toString(Object[] array) {
        return java.util.Arrays.toString(array);
    }
}
