/*
 * Consumes a purchase through a PaymentClientRouter and turns the router's error result into a
 * success flag, reported alongside the purchase the router returns. The router is created in the
 * constructor and initialized only when its delegate is a GooglePaymentObserver. The
 * initialization outcome goes to onInitialized, which does nothing with it. consume passes the
 * purchase and pay key on; destroy releases the router.
 */
package com.syvitia.sdk.payment.google.wrapper;

import android.app.Activity;
import android.util.Log;

import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.google.client.GooglePaymentObserver;
import com.syvitia.sdk.payment.google.client.PaymentClientRouter;
import com.syvitia.sdk.payment.google.client.listener.ConsumeListener;
import com.syvitia.sdk.payment.google.client.listener.InitializeListener;

public class PurchaseConsumerWrapper implements InitializeListener {

    private final static String TAG = "PurchaseConsumer";

    private PaymentClientRouter helper;

    public PurchaseConsumerWrapper(Activity activity, DRARIZOConstant.PaymentType paymentType) {
        helper = new PaymentClientRouter(activity, paymentType);
        if (helper.getDelegate() instanceof GooglePaymentObserver) {
            helper.initialize(this);
        }
    }

    public void consume(IGGPaymentClientPurchase purchase, String payKey, final ConsumeResultCallback callback) {
        helper.consumePurchase(purchase, payKey, new ConsumeListener() {
            @Override
            public void onConsumed(IGGException ex, IGGPaymentClientPurchase consumedPurchase) {
                if (ex.isNone()) {
                    callback.onConsumed(consumedPurchase, true);
                } else {
                    callback.onConsumed(consumedPurchase, false);
                }
            }
        });
    }

    @Override
    public void onInitialized(IGGException ex) {

    }

    public void destroy() {
        if (helper != null) {
            Log.i(TAG, "IGGPurchaseConsumer destroy:" + helper);
            helper.destroy();
        }
    }

    public interface ConsumeResultCallback {
        void onConsumed(IGGPaymentClientPurchase purchase, boolean success);
    }
}
