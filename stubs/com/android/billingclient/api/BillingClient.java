package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.trivialdrives.util.IabHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Play Billing Library's client (the library is not served by a registry). It
 * talks to the same stand-in store as the in-app billing helper's stand-in
 * ({@link IabHelper}), so it answers unpaid too: a purchase ends cancelled unless a test has set
 * it with {@link IabHelper#setPurchase(String)}. The store's purchase screen is an activity
 * started for a result, which the client's owner hands to {@link #handleActivityResult}; the
 * outcome then reaches the {@link PurchasesUpdatedListener}. The other calls answer at once.
 */
public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ERROR = 6;
    public static final String INAPP = IabHelper.ITEM_TYPE_INAPP;
    public static final String SUBS = IabHelper.ITEM_TYPE_SUBS;
    private static final int REQUEST_CODE = 10001;

    /** Tokens of the purchases the app has acknowledged. */
    private static final Set<String> acknowledged = new HashSet<>();

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private final IabHelper store;
    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.store = new IabHelper(context, null);
        this.listener = listener;
    }

    /**
     * Reports set-up at once as OK or ERROR, whereas the real library's startConnection returns
     * nothing and reports through a state listener.
     */
    public int startConnection() {
        final int[] response = {ERROR};
        store.startSetup(result -> response[0] = result.isSuccess() ? OK : ERROR);
        return response[0];
    }

    public void launchBillingFlow(Activity activity, String skuType, String sku, String accountId, String payload) {
        IabHelper.OnIabPurchaseFinishedListener done = (result, purchase) -> {
            if (result.isSuccess()) {
                listener.onPurchasesUpdated(OK, Collections.singletonList(new Purchase(purchase, false)));
            } else {
                listener.onPurchasesUpdated(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED ? USER_CANCELED : ERROR, null);
            }
        };
        if (SUBS.equals(skuType)) {
            store.launchSubscriptionPurchaseFlow(activity, sku, REQUEST_CODE, done, payload, null);
        } else {
            store.launchPurchaseFlow(activity, sku, REQUEST_CODE, done, payload, null);
        }
    }

    /**
     * The real library handles its purchase screen itself; in this stub the owner must forward the
     * screen's activity result here, or the PurchasesUpdatedListener never hears how the purchase
     * ended.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return store.handleActivityResult(requestCode, resultCode, data);
    }

    public List<Purchase> queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (com.android.trivialdrives.util.Purchase purchase : owned()) {
            if (skuType.equals(purchase.getItemType())) {
                synchronized (BillingClient.class) {
                    purchases.add(new Purchase(purchase, acknowledged.contains(purchase.getToken())));
                }
            }
        }
        return purchases;
    }

    public List<SkuDetails> querySkuDetails(String skuType, List<String> skus) {
        final List<SkuDetails> details = new ArrayList<>();
        List<String> none = Collections.emptyList();
        store.getSkuDetails(SUBS.equals(skuType) ? skus : none, SUBS.equals(skuType) ? none : skus, (result, list) -> {
            for (com.android.trivialdrives.util.SkuDetails product : list) {
                details.add(new SkuDetails(product));
            }
        });
        return details;
    }

    /**
     * Answers synchronously with OK or ERROR (ERROR when no owned purchase has this token), unlike
     * the real library's asynchronous consume.
     */
    public int consume(String purchaseToken) {
        final int[] response = {ERROR};
        for (com.android.trivialdrives.util.Purchase purchase : owned()) {
            if (purchase.getToken().equals(purchaseToken)) {
                store.consumeAsync(purchase, (consumed, result) -> response[0] = result.isSuccess() ? OK : ERROR);
            }
        }
        return response[0];
    }

    public int acknowledge(String purchaseToken) {
        for (com.android.trivialdrives.util.Purchase purchase : owned()) {
            if (purchase.getToken().equals(purchaseToken)) {
                synchronized (BillingClient.class) {
                    acknowledged.add(purchaseToken);
                }
                return OK;
            }
        }
        return ERROR;
    }

    public void endConnection() {
        store.disposeWhenFinished();
    }

    private List<com.android.trivialdrives.util.Purchase> owned() {
        final List<com.android.trivialdrives.util.Purchase> owned = new ArrayList<>();
        store.queryInventoryAsync((result, inventory) -> owned.addAll(inventory.getAllPurchases()));
        return owned;
    }
}
