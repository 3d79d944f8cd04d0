package com.syvitia.sdk.payment.google.client;

import android.app.Activity;

import com.syvitia.sdk.DRARIZOConstant;

/**
 * The payment client the items composer asks for store prices: a {@link PaymentClientRouter}, so
 * it reaches the same kind of client as the purchase flow.
 */
public class BillingHelper extends PaymentClientRouter {
    /**
     * The same constructor as the purchase flow's router, so price queries use a client of the
     * same payment type.
     */
    public BillingHelper(Activity activity, DRARIZOConstant.PaymentType paymentType) {
        super(activity, paymentType);
    }
}
