package com.syvitia.sdk.push;

/**
 * A push provider.
 */
public interface IIGGPushNotification {

    /**
     * Whether the device and the app's manifest can use this provider.
     */
    boolean isSupported();
}
