/*
 * Callbacks that the transaction consumer and processor call to report result codes, starts,
 * finishes and failures tagged with the handler type, delivery state changes and the end of
 * processing.
 */
package com.syvitia.sdk.payment.google.processing;

import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

public interface TransactionListener {
  void onResultCode(int resultCode);
  void onTransactionStarted(IGGPaymentTransactionHandleType handleType, IGGPaymentClientPurchase purchase);
  void onDeliveryStateChanged(IGGPaymentClientPurchase clientPurchase, String productGroup, IGGPaymentDeliveryState state);
  void onTransactionFinished(IGGPaymentTransactionHandleType handleType, IGGPaymentClientPurchase purchase);
  void onTransactionFailed(IGGPaymentTransactionHandleType handleType, IGGPaymentClientPurchase purchase);
  void onAllProcessed();
}
