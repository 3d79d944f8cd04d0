package com.syvitia.sdk.payment.google.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

import java.util.List;

/**
 * The purchases the store holds for the device; a null list when the store could not be asked.
 */
public interface QueryListener {
    /**
     * Check the list for null before iterating, as TransactionProcessor does.
     */
    void onPurchasesQueried(IGGException ex, List<IGGPaymentClientPurchase> purchases);
}
