/*
 * Fetches the purchases the user currently owns through an IabHelper, which is created and set up
 * only when first needed. query claims the querying flag and then either calls queryWhenReady
 * directly or goes through initHelper, whose set-up callback continues into the query. Every path,
 * success or failure, ends in finish, which reports to the caller and releases the flag. Only one
 * query runs at a time: a call made while another is in flight is logged and dropped, and its
 * callback never fires. The helper and setupDone persist across calls, so set-up runs once;
 * destroy disposes the helper.
 */
package com.syvitia.sdk.payment.google.iabtask;

import android.content.Context;
import android.util.Log;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Inventory;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class InventoryQuerier {

    private final static String TAG = "InventoryQuerier";

    private Context context;
    private DRARIZOConstant.PaymentType paymentType;

    private IabHelper iabHelper = null;
    /**
     * Becomes true after the first successful set-up and is not cleared, so later queries reuse
     * iabHelper without setting it up again.
     */
    private AtomicBoolean setupDone = new AtomicBoolean(false);
    private AtomicBoolean querying = new AtomicBoolean(false);

    public InventoryQuerier(Context context, DRARIZOConstant.PaymentType paymentType) {
        this.context = context;
        this.paymentType = paymentType;
    }

    public void query(final QueryCallback callback) {
        // compareAndSet checks and claims the flag in one step, so two concurrent calls cannot
        // both start a query.
        if (querying.compareAndSet(false, true)) {
            if (setupDone.get()) {
                queryWhenReady(callback);
            } else {
                initHelper(callback);
            }
        } else {
            Log.w(TAG, "Repet query");
        }
    }

    private void queryWhenReady(final QueryCallback callback) {
        try {
            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // A failed or missing result gives null rather than an empty list. The null
                    // list is the only failure signal the caller gets, because finish always
                    // passes the none exception.
                    List<Purchase> purchases = result != null && result.isSuccess() ?
                            inv.getAllPurchases() : null;
                    finish(purchases, callback);

                }
            });
        } catch (Exception e) {
            Log.e(TAG, "queryAsync!", e);
            finish(null, callback);
        }
    }

    private void initHelper(final QueryCallback callback) {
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
                        setupDone.set(true);
                        queryWhenReady(callback);
                    } else {
                        Log.i(TAG, "init IabHelper fail and retry for next request. ");
                        finish(null, callback);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initIabHelper!", e);
            finish(null, callback);
        }
    }

    /**
     * The callback runs before the flag is cleared, so a query started from inside the callback is
     * still rejected as a repeat.
     */
    private void finish(List<Purchase> purchases, QueryCallback callback) {
        if (callback != null) {
            callback.onQueried(IGGException.noneException(), purchases);
        }
        querying.compareAndSet(true, false);
    }

    public void destroy() {
        if (iabHelper != null) {
            iabHelper.disposeWhenFinished();
        }
    }

    public interface QueryCallback {
        void onQueried(IGGException ex, List<Purchase> purchases);
    }
}
