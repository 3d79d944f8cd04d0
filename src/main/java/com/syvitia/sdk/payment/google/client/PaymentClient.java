/*
 * Declares the store operations a payment client offers: set-up, launching a purchase flow,
 * listing owned purchases, acknowledging or consuming a purchase, loading SKU details, routing an
 * activity result, and release. Every asynchronous outcome comes back through the listener passed
 * to that call, not through a return value.
 */
package com.syvitia.sdk.payment.google.client;

import android.content.Intent;

import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.google.client.listener.AcknowledgeListener;
import com.syvitia.sdk.payment.google.client.listener.ConsumeListener;
import com.syvitia.sdk.payment.google.client.listener.InitializeListener;
import com.syvitia.sdk.payment.google.client.listener.PurchaseCallback;
import com.syvitia.sdk.payment.google.client.listener.QueryListener;
import com.syvitia.sdk.payment.google.client.listener.SkuDetailsListener;

import java.util.List;

/**
 * A client of the Google Play store. The item type of a purchase is "subs" for a subscription,
 * anything else for an in-app item.
 */
public interface PaymentClient {
    /**
     * Reports the outcome to InitializeListener, whose "none" exception means the store can be
     * used; an InitializableClient needs this to have run before its other calls.
     */
    void initialize(InitializeListener initCallback);

    void launchPurchase(String productId, String itemType, String gameUid, String developerPayload,
                        PurchaseCallback callback);

    void queryPurchases(QueryListener queryListener);

    void acknowledgePurchase(IGGPaymentClientPurchase purchase, String developerPayload, AcknowledgeListener listener);

    void consumePurchase(IGGPaymentClientPurchase clientPurchase, String developerPayload, ConsumeListener consumeListener);

    /**
     * Subscription SKUs and in-app SKUs are passed as separate lists, and the loaded details come
     * back as one list in a single SkuDetailsListener call.
     */
    void querySkuDetails(List<String> subSkus, List<String> skus, SkuDetailsListener detailsListener);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void destroy();
}
