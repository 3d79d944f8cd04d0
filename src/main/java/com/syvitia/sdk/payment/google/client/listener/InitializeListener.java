package com.syvitia.sdk.payment.google.client.listener;

import com.syvitia.sdk.error.IGGException;

/**
 * Result of a payment client's set-up; a "none" exception means the store can be used.
 */
public interface InitializeListener {
    /**
     * Check the exception before making any other store call.
     */
    void onInitialized(IGGException ex);
}
