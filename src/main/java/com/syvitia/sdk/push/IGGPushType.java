package com.syvitia.sdk.push;

/**
 * The push provider a device registers with; its name is sent as d_type.
 */
public enum IGGPushType {
    /**
     * The name goes out through toString as "GCM" or "FCM".
     */
    GCM,
    FCM
}
