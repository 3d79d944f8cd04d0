/*
 * Receives the outcome of a consume as an exception, together with the purchase it concerns.
 */
package com.syvitia.sdk.payment.google.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

public interface ConsumeListener {
    void onConsumed(IGGException ex, IGGPaymentClientPurchase purchase);
}
