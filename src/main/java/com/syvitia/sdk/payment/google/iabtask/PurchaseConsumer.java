/*
 * Consumes one store purchase at a time through an IabHelper that is built and set up on the first
 * call. consume claims the consuming flag, then runs consumeWhenReady either directly or after
 * initHelper's set-up succeeds. Every outcome reaches finish, which reports the purchase with a
 * success flag and frees the flag. Calls that arrive while a consume is pending are logged and
 * dropped with no callback. destroy disposes the helper.
 */
package com.syvitia.sdk.payment.google.iabtask;

import android.content.Context;
import android.util.Log;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.DRARIZOConstant;

import java.util.concurrent.atomic.AtomicBoolean;

public class PurchaseConsumer {

    private final static String TAG = "PurchaseConsumer";

    private Context context;
    private DRARIZOConstant.PaymentType paymentType;

    private IabHelper iabHelper = null;
    private AtomicBoolean setupDone = new AtomicBoolean(false);
    private AtomicBoolean consuming = new AtomicBoolean(false);

    public PurchaseConsumer(Context context, DRARIZOConstant.PaymentType paymentType) {
        this.context = context;
        this.paymentType = paymentType;
    }

    public void consume(final Purchase purchase, final ConsumeCallback callback) {
        // The check and the claim of the flag are one atomic step, so two concurrent calls cannot
        // both proceed.
        if (consuming.compareAndSet(false, true)) {
            if (setupDone.get()) {
                consumeWhenReady(purchase, callback);
            } else {
                initHelper(purchase, callback);
            }
        } else {
            Log.w(TAG, "Repet consume");
        }
    }

    private void consumeWhenReady(final Purchase purchase, final ConsumeCallback callback) {
        try {
            // A null purchase is reported as failed without calling the helper. On a first call it
            // still waits for set-up to finish before that failure is reported.
            if (purchase != null) {
                iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        // The callback receives the purchase the listener hands back, not the
                        // argument. Success requires a non-null result that reports success.
                        finish(purchase, result != null && result.isSuccess(), callback);
                    }
                });
            } else {
                finish(purchase, false, callback);
            }
        } catch (Exception e) {
            Log.e(TAG, "consumeAsync!", e);
            finish(purchase, false, callback);
        }
    }

    private void initHelper(final Purchase purchase, final ConsumeCallback callback) {
        try {
            // A helper left from a failed set-up is released before its replacement is made.
            if (iabHelper != null) {
                iabHelper.disposeWhenFinished();
            }
            iabHelper = IabHelperFactory.create(context, paymentType);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result != null && result.isSuccess()) {
                        // Recording success here lets later consumes skip set-up and reuse this
                        // helper.
                        setupDone.set(true);
                        consumeWhenReady(purchase, callback);
                    } else {
                        Log.i(TAG, "init IabHelper fail and retry for next request. ");
                        finish(purchase, false, callback);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initIabHelper!", e);
            finish(purchase, false, callback);
        }
    }

    /**
     * The callback runs before consuming is cleared, so a consume started from inside the callback
     * is rejected as a repeat.
     */
    private void finish(Purchase purchase, boolean success, ConsumeCallback callback) {
        if (callback != null) {
            callback.onConsumed(purchase, success);
        }
        consuming.compareAndSet(true, false);
    }

    public void destroy() {
        if (iabHelper != null) {
            iabHelper.disposeWhenFinished();
        }
    }

    public interface ConsumeCallback {
        void onConsumed(Purchase purchase, boolean success);
    }

}
