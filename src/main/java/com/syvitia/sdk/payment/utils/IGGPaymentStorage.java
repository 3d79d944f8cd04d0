package com.syvitia.sdk.payment.utils;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * Payment values kept on the device: the retry interval, in seconds, that the pay gateway last
 * named (0 while it has named none).
 */
public class IGGPaymentStorage {
    private static final String STORAGE_NAME = "igg_payment";
    private static final String RETRY_INTERVAL_KEY = "retry_interval";

    private LocalStorage storage;

    public IGGPaymentStorage(Context context) {
        storage = new LocalStorage(context, STORAGE_NAME);
    }

    public int currentRetryInterval() {
        return storage.readInt(RETRY_INTERVAL_KEY);
    }

    /**
     * Overwrites the last value; only one interval is kept per device.
     */
    public void setRetryInterval(int retryInterval) {
        storage.writeInt(RETRY_INTERVAL_KEY, retryInterval);
    }
}
