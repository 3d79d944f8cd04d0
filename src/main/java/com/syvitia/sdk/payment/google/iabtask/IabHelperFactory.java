/*
 * Builds IabHelper instances from a context and the SDK-wide payment key read from
 * DRARIZO.sharedInstance().
 */
package com.syvitia.sdk.payment.google.iabtask;

import android.app.Activity;
import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;

/**
 * Makes the in-app billing helpers, each with the store's public key.
 */
public class IabHelperFactory {
    public static IabHelper create(Context context, DRARIZOConstant.PaymentType paymentType) {
        return new IabHelper(context, DRARIZO.sharedInstance().getPaymentKey());
    }

    /**
     * Passes the activity to create as a plain Context, so both factory methods give the same
     * helper.
     */
    public static IabHelper createHelper(Activity activity, DRARIZOConstant.PaymentType paymentType) {
        return create(activity, paymentType);
    }
}
