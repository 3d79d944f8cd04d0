/*
 * Receives the loaded SKU details as one list, with an exception, in a single callback per query.
 */
package com.syvitia.sdk.payment.google.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;

import java.util.List;

public interface SkuDetailsListener {
    void onSkuDetailsLoaded(IGGException ex, List<IGGPaymentClientSkuDetails> skuDetailsList);
}
