/*
 * Looks up store product details for a list of one-time item ids and a list of subscription ids,
 * through an IabHelper that is created and set up on first use. compose claims the composing flag
 * and either queries at once or goes through initHelper, whose set-up callback continues into
 * querySkuDetails. Every outcome ends in finish, which hands the details to the callback and frees
 * the flag. A compose call made while another is pending is logged and ignored, and its callback
 * never runs. Failure shows only as a null list, since every path passes the none exception.
 */
package com.syvitia.sdk.payment.google.iabtask;

import android.content.Context;
import android.util.Log;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ItemsComposer {

    private final static String TAG = "IGGPaymentItemsComposer";
    private Context context;
    private DRARIZOConstant.PaymentType paymentType;

    private IabHelper iabHelper = null;
    private AtomicBoolean setupDone = new AtomicBoolean(false);
    private AtomicBoolean composing = new AtomicBoolean(false);



    public ItemsComposer(Context context, DRARIZOConstant.PaymentType paymentType) {
        this.context = context;
        this.paymentType = paymentType;
    }

    public void compose(final List<String> inAppIds, final List<String> subIds, final ComposeCallback callback) {
        // The flag is checked and claimed atomically, so only one compose is in flight at a time.
        if (composing.compareAndSet(false, true)) {
            if (setupDone.get()) {
                querySkuDetails(inAppIds, subIds, callback);
            } else {
                initHelper(inAppIds, subIds, callback);
            }
        } else {
            Log.w(TAG, "Repet compose");
        }
    }

    private void initHelper(final List<String> inAppIds, final List<String> subIds, final ComposeCallback callback) {
        try {
            // A helper left from a failed set-up is released before its replacement is made.
            if (iabHelper != null) {
                iabHelper.disposeWhenFinished();
            }
            iabHelper = IabHelperFactory.create(context, paymentType);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // Success is recorded before querying, so the next compose skips set-up. A
                    // failed set-up leaves setupDone false, and the next call builds a new helper.
                    if (result != null && result.isSuccess()) {
                        setupDone.set(true);
                        querySkuDetails(inAppIds, subIds, callback);
                    } else {
                        Log.i(TAG, "init IabHelper fail and retry for next request. ");
                        finish(IGGException.noneException(), callback, null);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initIabHelper!", e);
            finish(IGGException.noneException(), callback, null);
        }
    }

    private void querySkuDetails(final List<String> inAppIds, final List<String> subIds, final ComposeCallback callback) {
        // The ids are copied into fresh lists, so a null argument becomes an empty list and the
        // helper never receives the caller's own list objects.
        List<String> subSkuList = new ArrayList<>();
        List<String> inAppSkuList = new ArrayList<>();
        if (inAppIds != null) {
            inAppSkuList.addAll(inAppIds);
        }

        if (subIds != null) {
            subSkuList.addAll(subIds);
        }
        try {
            iabHelper.getSkuDetails(subSkuList, inAppSkuList, new IabHelper.QuerySkuDetailsFinishedListener() {
                @Override
                public void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skus) {
                    // The result status is not checked here: whatever list the helper returns,
                    // possibly null, is forwarded as is.
                    finish(IGGException.noneException(), callback, skus);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getSkuDetails!", e);
            finish(IGGException.noneException(), callback, null);
        }
    }

    /**
     * The callback runs before composing is cleared, so a compose started from inside the callback
     * is still treated as a repeat and dropped.
     */
    private void finish(IGGException ex, ComposeCallback callback, List<SkuDetails> skus) {
        if (callback != null) {
            callback.onComposed(ex, skus);
        }
        composing.compareAndSet(true, false);
    }

    public void destroy() {
        if (iabHelper != null) {
            iabHelper.disposeWhenFinished();
        }
    }

    public interface ComposeCallback {
        void onComposed(IGGException ex, List<SkuDetails> skus);
    }
}
