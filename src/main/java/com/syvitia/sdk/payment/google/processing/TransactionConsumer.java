/*
 * Routes each delivered purchase to the store call that closes it. A purchase whose item type is
 * "subs" goes to the acknowledgement wrapper, and every other purchase goes to the consume
 * wrapper; both calls pass the Google pay key. Each wrapper's callback leads into finish, which
 * reports the outcome to the listener as a Consumer-side event. setTransactionListener must run
 * before any result arrives, because finish calls the listener directly. shutdown destroys both
 * wrappers.
 */
package com.syvitia.sdk.payment.google.processing;

import android.app.Activity;

import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.google.wrapper.PurchaseAcknowledgement;
import com.syvitia.sdk.payment.google.wrapper.PurchaseConsumerWrapper;

/**
 * Closes delivered purchases in the store: an in-app item is consumed, so it can be bought again,
 * and a subscription is acknowledged. Each outcome is reported as a finished or failed transaction.
 */
public class TransactionConsumer {

    private static final String SUBS = "subs";

    private PurchaseConsumerWrapper consumer;
    private PurchaseAcknowledgement acknowledgement;
    private String googlePayKey;
    private TransactionListener listener;

    public TransactionConsumer(Activity activity, DRARIZOConstant.PaymentType paymentType, String googlePayKey, String paypalPayKey) {
        this.consumer = new PurchaseConsumerWrapper(activity, paymentType);
        this.acknowledgement = new PurchaseAcknowledgement(activity, paymentType);
        this.googlePayKey = googlePayKey;
    }

    public void setTransactionListener(TransactionListener listener) {
        this.listener = listener;
    }

    public void consume(final IGGPaymentClientPurchase purchase) {
        // The constant is compared first, so a null item type falls to the consume branch instead
        // of throwing.
        if (SUBS.equals(purchase.getItemType())) {
            acknowledgement.acknowledge(purchase, googlePayKey, new PurchaseAcknowledgement.AcknowledgeCallback() {
                @Override
                public void onAcknowledged(boolean success) {
                    finish(purchase, success);
                }
            });
        } else {
            consumer.consume(purchase, googlePayKey, new PurchaseConsumerWrapper.ConsumeResultCallback() {
                @Override
                public void onConsumed(IGGPaymentClientPurchase consumedPurchase, boolean success) {
                    // Reports the purchase captured from consume, not the wrapper's
                    // consumedPurchase argument.
                    finish(purchase, success);
                }
            });
        }
    }

    private void finish(IGGPaymentClientPurchase purchase, boolean success) {
        if (success) {
            listener.onTransactionFinished(IGGPaymentTransactionHandleType.Consumer, purchase);
        } else {
            listener.onTransactionFailed(IGGPaymentTransactionHandleType.Consumer, purchase);
        }
    }

    public void shutdown() {
        consumer.destroy();
        acknowledgement.destroy();
    }
}
