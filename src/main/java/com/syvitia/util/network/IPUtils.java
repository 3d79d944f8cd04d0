package com.syvitia.util.network;

public class IPUtils {
    /**
     * An IPv4 address held in a number, high byte first: 2130706433 gives "127.0.0.1".
     */
    public static String longToIP(long ip) {
        return ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
    }
}
