/*
 * Picks one PaymentClient when constructed and forwards every call to it unchanged: the
 * IabHelper-based GooglePaymentClient when the static flag useIabHelper is set, otherwise
 * GooglePaymentObserver. The flag is read only in the constructor, so it must be set before a
 * router is built, and changing it later leaves existing routers on the client they chose.
 * Parameter names differ from the delegate's, but values pass through in the same order.
 */
package com.syvitia.sdk.payment.google.client;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.google.client.listener.AcknowledgeListener;
import com.syvitia.sdk.payment.google.client.listener.ConsumeListener;
import com.syvitia.sdk.payment.google.client.listener.InitializeListener;
import com.syvitia.sdk.payment.google.client.listener.PurchaseCallback;
import com.syvitia.sdk.payment.google.client.listener.QueryListener;
import com.syvitia.sdk.payment.google.client.listener.SkuDetailsListener;

import java.util.List;

public class PaymentClientRouter implements PaymentClient {
    /**
     * Shared by all routers; its default false selects GooglePaymentObserver.
     */
    public static boolean useIabHelper;
    /**
     * Fixed at construction; every forwarding method relies on it being set.
     */
    private PaymentClient delegate;

    public PaymentClientRouter(Activity activity, DRARIZOConstant.PaymentType paymentType) {
        if (useIabHelper) {
            delegate = new GooglePaymentClient(activity, paymentType);
        } else {
            delegate = new GooglePaymentObserver(activity);
        }
    }

    @Override
    public void initialize(InitializeListener initCallback) {
        delegate.initialize(initCallback);
    }

    @Override
    public void launchPurchase(String productId, String itemType, String gameUid, String
            developerPayload, PurchaseCallback callback) {
        delegate.launchPurchase(productId, itemType, gameUid, developerPayload, callback);
    }

    @Override
    public void queryPurchases(final QueryListener queryListener) {
        delegate.queryPurchases(queryListener);
    }

    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String developerPayload, AcknowledgeListener
            listener) {
        delegate.acknowledgePurchase(purchase, developerPayload, listener);
    }

    @Override
    public void consumePurchase(IGGPaymentClientPurchase clientPurchase, String developerPayload, final ConsumeListener
            consumeListener) {
        delegate.consumePurchase(clientPurchase, developerPayload, consumeListener);
    }

    @Override
    public void querySkuDetails(List<String> subSkus, List<String> skus, final SkuDetailsListener detailsListener) {
        delegate.querySkuDetails(subSkus, skus, detailsListener);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    /**
     * Returns the client chosen at construction, which never changes for this router.
     */
    public PaymentClient getDelegate() {
        return delegate;
    }
}
