/*
 * Acknowledges a purchase through a PaymentClientRouter and reduces the router's error result to a
 * plain success flag. The router is built in the constructor and initialized only when its
 * delegate is a GooglePaymentObserver. The initialization outcome arrives in onInitialized and is
 * discarded. acknowledge forwards the purchase and pay key; destroy releases the router.
 */
package com.syvitia.sdk.payment.google.wrapper;

import android.app.Activity;
import android.util.Log;

import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.google.client.GooglePaymentObserver;
import com.syvitia.sdk.payment.google.client.PaymentClientRouter;
import com.syvitia.sdk.payment.google.client.listener.AcknowledgeListener;
import com.syvitia.sdk.payment.google.client.listener.InitializeListener;

public class PurchaseAcknowledgement implements InitializeListener {

    private final static String TAG = "PurchaseConsumer";

    private PaymentClientRouter helper;

    public PurchaseAcknowledgement(Activity activity, DRARIZOConstant.PaymentType paymentType) {
        helper = new PaymentClientRouter(activity, paymentType);
        // With any other delegate type, the constructor makes no initialize call.
        if (helper.getDelegate() instanceof GooglePaymentObserver) {
            helper.initialize(this);
        }
    }

    /**
     * The callback is called without a null check. Success is true exactly when the router reports
     * the none exception.
     */
    public void acknowledge(IGGPaymentClientPurchase purchase, String payKey, final AcknowledgeCallback callback) {
        helper.acknowledgePurchase(purchase, payKey, new AcknowledgeListener() {
            @Override
            public void onAcknowledged(IGGException ex) {
                if (ex.isNone()) {
                    callback.onAcknowledged(true);
                } else {
                    callback.onAcknowledged(false);
                }
            }
        });
    }

    /**
     * Initialization results, success or failure, are not acted on here.
     */
    @Override
    public void onInitialized(IGGException ex) {

    }

    public void destroy() {
        if (helper != null) {
            Log.i(TAG, "IGGPurchaseAcknowledgement destroy:" + helper);
            helper.destroy();
        }
    }

    public interface AcknowledgeCallback {
        void onAcknowledged(boolean success);
    }
}
