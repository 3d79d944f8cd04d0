package com.syvitia.sdk.payment.google.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

import java.util.List;

/**
 * Result of a purchase flow: the purchases on success, otherwise an error whose code is one of
 * {@link com.syvitia.sdk.payment.google.client.PurchaseErrorCode} ("-3" cancelled).
 */
public interface PurchaseCallback {
    /**
     * Read ex before the list; a cancel ("-3") also comes through ex.
     */
    void onPurchaseResult(IGGException ex, List<IGGPaymentClientPurchase> purchases);
}
