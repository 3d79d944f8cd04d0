/*
 * Holds one mutable pair of name and value strings.
 */
package com.syvitia.util;

class KeyValuePair {
    public String name;
    public String value;

    public KeyValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
