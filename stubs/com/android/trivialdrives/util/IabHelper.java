package com.android.trivialdrives.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the in-app billing helper and for the Play Store billing service behind it (neither
 * is served by a registry; the store is not rebuilt). The store answers unpaid: a purchase flow
 * ends cancelled ({@link #IABHELPER_USER_CANCELLED}) unless a test has called
 * {@link #setPurchase(String)} for that SKU. A paid purchase stays owned until it is consumed. The
 * store offers product details only for what a test has set with {@link #setProduct}, and its
 * billing service is unavailable, so that set-up fails, while a test has set
 * {@link #setUnavailable}. Its
 * purchases carry no signature, and the key given to the constructor is not used. The purchase
 * screen is an activity started for a result; the host activity hands the result to
 * {@link #handleActivityResult}. Every answer is given at once, on the calling thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /** The intent that opens the store's purchase screen. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private static final Set<String> paidSkus = new HashSet<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static volatile boolean unavailable;

    private final Context context;
    private int requestCode;
    private String itemType;
    private String sku;
    private String payload;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface QuerySkuDetailsFinishedListener {
        void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skus);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        this.context = ctx.getApplicationContext();
    }

    /** For tests: the next purchase flow for this SKU ends paid. */
    public static synchronized void setPurchase(String sku) {
        paidSkus.add(sku);
    }

    /** For tests: the store offers this product at this price. */
    public static synchronized void setProduct(String itemType, String sku, String price, String currencyCode) {
        try {
            JSONObject json = new JSONObject().put("productId", sku).put("type", itemType)
                    .put("price", price).put("price_currency_code", currencyCode).put("title", sku);
            products.put(sku, new SkuDetails(itemType, json.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** For tests: while set, the store's billing service is unavailable and set-up fails. */
    public static void setUnavailable(boolean down) {
        unavailable = down;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(unavailable ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE : BILLING_RESPONSE_RESULT_OK));
    }

    /**
     * There is no check that set-up finished, unlike the helper, which throws
     * IllegalStateException when it has not.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData, Bundle extras) {
        launch(act, ITEM_TYPE_INAPP, sku, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData, Bundle extras) {
        launch(act, ITEM_TYPE_SUBS, sku, requestCode, listener, extraData);
    }

    /**
     * Nothing guards against overlapping calls here; the helper throws IabAsyncInProgressException
     * when another one is running.
     */
    private void launch(Activity act, String itemType, String sku, int requestCode,
                        OnIabPurchaseFinishedListener listener, String payload) {
        this.itemType = itemType;
        this.sku = sku;
        this.requestCode = requestCode;
        this.payload = payload;
        this.purchaseListener = listener;
        act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("type", itemType), requestCode);
    }

    /** The purchase screen's result: paid only when it closed with RESULT_OK and a test set the purchase. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The data intent is never read; the helper reports a bad response when it is null.
        if (purchaseListener == null || requestCode != this.requestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        Purchase purchase = resultCode == Activity.RESULT_OK ? buy(context, itemType, sku, payload) : null;
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), purchase);
        }
        return true;
    }

    private static synchronized Purchase buy(Context context, String itemType, String sku, String payload) {
        if (!paidSkus.remove(sku)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", UUID.randomUUID().toString())
                    .put("autoRenewing", ITEM_TYPE_SUBS.equals(itemType));
            Purchase purchase = new Purchase(itemType, json.toString(), "");
            owned.add(purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        List<Purchase> purchases;
        synchronized (IabHelper.class) {
            purchases = new ArrayList<>(owned);
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Inventory(purchases));
    }

    public void getSkuDetails(List<String> subSkus, List<String> inappSkus, QuerySkuDetailsFinishedListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        synchronized (IabHelper.class) {
            for (SkuDetails product : products.values()) {
                List<String> asked = ITEM_TYPE_SUBS.equals(product.getItemType()) ? subSkus : inappSkus;
                if (asked.contains(product.getSku())) {
                    details.add(product);
                }
            }
        }
        listener.onQuerySkuDetailsFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), details);
    }

    /**
     * Any owned purchase is consumed here, subscriptions included; the helper refuses to consume
     * an item whose type is not inapp.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean consumed = false;
        synchronized (IabHelper.class) {
            for (Iterator<Purchase> it = owned.iterator(); it.hasNext() && !consumed; ) {
                if (it.next().getToken().equals(purchase.getToken())) {
                    it.remove();
                    consumed = true;
                }
            }
        }
        listener.onConsumeFinished(purchase, new IabResult(consumed ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED));
    }

    /** Nothing is bound to a service in this stand-in, so there is nothing to release. */
    public void disposeWhenFinished() {
    }
}
