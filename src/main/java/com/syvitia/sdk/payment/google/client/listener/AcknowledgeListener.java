/*
 * Receives the outcome of acknowledging a purchase, carried only as an exception.
 */
package com.syvitia.sdk.payment.google.client.listener;

import com.syvitia.sdk.error.IGGException;

public interface AcknowledgeListener {
    void onAcknowledged(IGGException ex);
}
