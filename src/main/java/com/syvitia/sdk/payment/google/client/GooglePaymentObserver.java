/*
 * Keeps at most one purchase in flight, recorded in purchaseCallback and guarded by this object's
 * lock. launchPurchase sets it, and onPurchasesUpdated takes and clears it. Set-up, queries,
 * acknowledge and consume each call the BillingClient and answer their listener before returning.
 * Store objects that cannot be converted are logged and dropped, so result lists can be shorter
 * than the store's.
 */
package com.syvitia.sdk.payment.google.client;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.google.client.listener.AcknowledgeListener;
import com.syvitia.sdk.payment.google.client.listener.ConsumeListener;
import com.syvitia.sdk.payment.google.client.listener.InitializeListener;
import com.syvitia.sdk.payment.google.client.listener.PurchaseCallback;
import com.syvitia.sdk.payment.google.client.listener.QueryListener;
import com.syvitia.sdk.payment.google.client.listener.SkuDetailsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment client built on the Play Billing Library. initialize() connects its BillingClient, and
 * purchase results arrive through the client's purchases-updated listener, to the callback of the
 * purchase in progress.
 */
public class GooglePaymentObserver implements InitializableClient, BillingClient.PurchasesUpdatedListener {
    /**
     * Log tag for conversion failures.
     */
    private final static String TAG = "GBLPaymentClient";

    private Activity activity;
    private BillingClient billingClient;
    /**
     * Null when no purchase flow is open; a non-null value makes launchPurchase refuse new
     * launches.
     */
    private PurchaseCallback purchaseCallback;
    /**
     * Item type of the open flow, used to label the purchases it returns.
     */
    private String purchaseItemType;

    public GooglePaymentObserver(Activity activity) {
        this.activity = activity;
        // This object is the client's purchases-updated listener, so store results arrive at
        // onPurchasesUpdated.
        billingClient = new BillingClient(activity, this);
    }

    @Override
    public void initialize(InitializeListener initCallback) {
        // Answers at once from the connection result; a failure gets code "120303" in situation
        // "10", with the IAB_SETUP ordinal underneath.
        if (billingClient.startConnection() == BillingClient.OK) {
            initCallback.onInitialized(IGGException.noneException());
        } else {
            initCallback.onInitialized(IGGExceptionUtils.instantiatedIGGException(
                    "120303",
                    "10",
                    IGGPayment.IGGPurchaseFailureType.IAB_SETUP.ordinal()));
        }
    }

    @Override
    public synchronized void launchPurchase(String productId, String itemType, String gameUid,
                                            String developerPayload, PurchaseCallback callback) {
        // Like the IabHelper client, a second purchase is refused while one is in progress.
        if (purchaseCallback != null) {
            callback.onPurchaseResult(IGGException.exception(String.valueOf(PurchaseErrorCode.ERROR_UNKNOWN)), null);
            return;
        }
        // Recorded before launching, so a result that arrives during launchBillingFlow still finds
        // its callback and item type.
        purchaseCallback = callback;
        purchaseItemType = itemType;
        billingClient.launchBillingFlow(activity, itemType, productId, gameUid, developerPayload);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        PurchaseCallback callback;
        // Taking and clearing under the lock makes each callback fire at most once and frees the
        // slot for the next launch. Updates that arrive with no flow open are ignored.
        synchronized (this) {
            callback = purchaseCallback;
            purchaseCallback = null;
        }
        if (callback == null) {
            return;
        }
        // OK passes the converted purchases on; USER_CANCELED becomes ERROR_CANCELLED, which
        // PaymentImpl reports as IAB_CANCELED; any other code becomes FAILED.
        if (responseCode == BillingClient.OK) {
            callback.onPurchaseResult(IGGException.noneException(), convertPurchases(purchaseItemType, purchases));
        } else if (responseCode == BillingClient.USER_CANCELED) {
            callback.onPurchaseResult(IGGException.exception(String.valueOf(PurchaseErrorCode.ERROR_CANCELLED)), null);
        } else {
            callback.onPurchaseResult(IGGException.exception(String.valueOf(PurchaseErrorCode.FAILED)), null);
        }
    }

    @Override
    public void queryPurchases(QueryListener queryListener) {
        // In-app purchases come first and subscriptions after, each labelled with its type; the
        // listener always gets a none error.
        List<IGGPaymentClientPurchase> purchases = convertPurchases(BillingClient.INAPP, billingClient.queryPurchases(BillingClient.INAPP));
        purchases.addAll(convertPurchases(BillingClient.SUBS, billingClient.queryPurchases(BillingClient.SUBS)));
        queryListener.onPurchasesQueried(IGGException.noneException(), purchases);
    }

    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String developerPayload, AcknowledgeListener listener) {
        // Only an OK response counts as success; any other response gives the FAILED code.
        listener.onAcknowledged(result(billingClient.acknowledge(purchase.getToken())));
    }

    @Override
    public void consumePurchase(IGGPaymentClientPurchase clientPurchase, String developerPayload, ConsumeListener consumeListener) {
        consumeListener.onConsumed(result(billingClient.consume(clientPurchase.getToken())), clientPurchase);
    }

    /**
     * Any response except OK maps to the single FAILED code, so the store's own code is not passed
     * on.
     */
    private IGGException result(int responseCode) {
        return responseCode == BillingClient.OK ? IGGException.noneException()
                : IGGException.exception(String.valueOf(PurchaseErrorCode.FAILED));
    }

    @Override
    public void querySkuDetails(List<String> subSkus, List<String> skus, SkuDetailsListener detailsListener) {
        List<IGGPaymentClientSkuDetails> details = new ArrayList<>();
        // Subscriptions are queried with subSkus and in-app items with skus. Details that fail to
        // convert are skipped, and the listener always gets a none error.
        for (String type : new String[]{BillingClient.SUBS, BillingClient.INAPP}) {
            for (SkuDetails skuDetails : billingClient.querySkuDetails(type, BillingClient.SUBS.equals(type) ? subSkus : skus)) {
                try {
                    details.add(new IGGPaymentClientSkuDetails(type, skuDetails));
                } catch (Exception e) {
                    Log.e(TAG, "Convert SkuDetails", e);
                }
            }
        }
        detailsListener.onSkuDetailsLoaded(IGGException.noneException(), details);
    }

    private List<IGGPaymentClientPurchase> convertPurchases(String itemType, List<Purchase> purchases) {
        // Returns a new list each time, which queryPurchases extends with addAll; an empty input
        // gives an empty list.
        List<IGGPaymentClientPurchase> resultPurchases = new ArrayList<>();
        for (Purchase purchase : purchases) {
            try {
                resultPurchases.add(new IGGPaymentClientPurchase(itemType, purchase));
            } catch (Exception e) {
                Log.e(TAG, "Convert Purchases", e);
            }
        }
        return resultPurchases;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns whether the billing client handled this activity result.
        return billingClient.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy() {
        // Closes the connection; the client must be initialized again before further use.
        billingClient.endConnection();
    }
}
