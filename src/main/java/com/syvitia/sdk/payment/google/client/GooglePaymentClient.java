/*
 * Runs purchases, purchase queries, consumption and item-detail lookups on the IabHelper billing
 * helper, turning helper results into IGGException errors and client purchase or detail beans.
 * initialize creates the helper and finishes asynchronously in onIabSetupFinished; launchPurchase
 * calls that helper, so without it the call throws and reports an error. A purchase starts in
 * launchPurchase, leaves to another activity, returns through onActivityResult and ends in
 * onIabPurchaseFinished, which reports to the stored PurchaseCallback. Queries, consumption and
 * detail lookups go to three helper objects that are built on first use, reused, and released in
 * destroy.
 */
package com.syvitia.sdk.payment.google.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.trivialdrives.util.IabBroadcastReceiver;
import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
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
import com.syvitia.sdk.payment.google.iabtask.IabHelperFactory;
import com.syvitia.sdk.payment.google.iabtask.InventoryQuerier;
import com.syvitia.sdk.payment.google.iabtask.ItemsComposer;
import com.syvitia.sdk.payment.google.iabtask.PurchaseConsumer;

import java.util.ArrayList;
import java.util.List;

public class GooglePaymentClient implements IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener, PaymentClient {
    private final static String TAG = "GIHPaymentClient";
    /**
     * Passed to the helper with every purchase flow so it can match the activity result that comes
     * back.
     */
    private final static int PURCHASE_REQUEST_CODE = 53714;

    private IabHelper iabHelper = null;

    /**
     * Setup progress: LOADING before the first initialize, READY while the async setup is pending,
     * REQUESTED after it succeeded, ERROR after it failed.
     */
    private int setupState = PurchaseState.LOADING;
    /**
     * PURCHASED means no purchase is running; launchPurchase sets CANCELLED to mark one in flight
     * and notifyPurchaseResult puts PURCHASED back.
     */
    private int purchaseState = PurchaseState.PURCHASED;

    private Activity activity;
    private DRARIZOConstant.PaymentType paymentType;
    private IabBroadcastReceiver broadcastReceiver;

    private InitializeListener initCallback;
    private PurchaseCallback purchaseCallback;

    private InventoryQuerier purchaseHistoryHelper;
    private PurchaseConsumer consumeHelper;
    private ItemsComposer skuDetailsHelper;

    public GooglePaymentClient(Activity activity, DRARIZOConstant.PaymentType paymentType) {
        this.activity = activity;
        this.paymentType = paymentType;
    }

    @Override
    public synchronized void initialize(InitializeListener initCallback) {
        // A second call is refused while setup is pending or after it succeeded, and its listener
        // is never called; after ERROR a retry goes ahead.
        if (setupState == PurchaseState.REQUESTED || setupState == PurchaseState.READY) {
            Log.w(TAG, "Developer Error!");
            return;
        }
        // Set before the async start so any later call sees setup as pending.
        setupState = PurchaseState.READY;
        this.initCallback = initCallback;

        // If creating or starting the helper throws, the listener hears the setup error at once
        // instead of through onIabSetupFinished.
        try {
            iabHelper = IabHelperFactory.createHelper(activity, paymentType);
            // async
            iabHelper.startSetup(this);
        } catch (Exception e) {
            Log.e(TAG, "init error!", e);
            setupState = PurchaseState.ERROR;
            onInitialized(createSetupException());
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // Called by the helper when the async setup ends; success moves to REQUESTED, which blocks
        // further initialize calls.
        if (result.isSuccess()) {
            setupState = PurchaseState.REQUESTED;
            onInitialized(IGGException.noneException());
        } else {
            setupState = PurchaseState.ERROR;
            onInitialized(createSetupException());
        }
    }

    /**
     * Builds the one error used for both ways setup can fail, tagged with the IAB_SETUP failure
     * type's ordinal.
     */
    private IGGException createSetupException() {
        return IGGExceptionUtils.instantiatedIGGException(
                "120303",
                "10",
                IGGPayment.IGGPurchaseFailureType.IAB_SETUP.ordinal());
    }

    private void onInitialized(IGGException error) {
        // Null-checked because initialize may be given no listener.
        if (initCallback != null) {
            initCallback.onInitialized(error);
        }
    }

    @Override
    public synchronized void launchPurchase(String productId, String itemType, String gameUid,
                                            String developerPayload, final PurchaseCallback callback) {
        // Only one purchase runs at a time: while one is in flight a new caller gets ERROR_UNKNOWN
        // right away and the stored callback stays unchanged.
        if (purchaseState == PurchaseState.CANCELLED) {
            final IGGException error = IGGException.exception(String.valueOf(PurchaseErrorCode.ERROR_UNKNOWN));
            callback.onPurchaseResult(error, null);
            return;
        }
        // Marks the flow in flight and keeps the callback so onIabPurchaseFinished, which runs
        // later, can reach it.
        purchaseState = PurchaseState.CANCELLED;
        this.purchaseCallback = callback;

        try {
            Bundle bundle = new Bundle();
            // The game user id travels to the helper as the accountId extra of the purchase flow.
            bundle.putString("accountId", gameUid);
            // Only the helper's exact subscription type goes to the subscription flow; any other
            // value, null included, takes the in-app flow.
            if (TextUtils.equals(IabHelper.ITEM_TYPE_SUBS, itemType)) {
                iabHelper.launchSubscriptionPurchaseFlow(
                        activity, productId, PURCHASE_REQUEST_CODE, this, developerPayload, bundle);
            } else {
                iabHelper.launchPurchaseFlow(
                        activity, productId, PURCHASE_REQUEST_CODE, this, developerPayload, bundle);
            }
        } catch (Exception e) {
            // A throw here, such as from a helper never created because initialize did not run,
            // ends the flow at once through the stored callback.
            Log.e(TAG, "purchaseFlow", e);
            purchaseState = PurchaseState.NOT_SUPPORTED;
            final IGGException error = IGGExceptionUtils.instantiatedIGGException(
                    "120306",
                    "10");
            notifyPurchaseResult(error, null);
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // Wraps the single purchase in a list to reuse convertPurchases; if that conversion
        // throws, success is still reported with an empty list.
        if (result.isSuccess()) {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            final List<IGGPaymentClientPurchase> clientPurchases = convertPurchases(purchases);

            notifyPurchaseResult(IGGException.noneException(), clientPurchases);
        } else if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
            // user cancelled
            notifyPurchaseResult(IGGException.exception(String.valueOf(PurchaseErrorCode.ERROR_CANCELLED)), null);
        } else {
            // Any other non-success response maps to the generic FAILED code.
            notifyPurchaseResult(IGGException.exception(String.valueOf(PurchaseErrorCode.FAILED)), null);
        }
    }

    /**
     * The state is reset only after the callback returns, so a launchPurchase made from inside the
     * callback is still refused as in flight.
     */
    private void notifyPurchaseResult(IGGException error, List<IGGPaymentClientPurchase> resultPurchases) {
        if (purchaseCallback != null) {
            purchaseCallback.onPurchaseResult(error, resultPurchases);
        }
        purchaseState = PurchaseState.PURCHASED;
    }

    @Override
    public synchronized void queryPurchases(final QueryListener queryListener) {
        // Built on the first query and reused until destroy.
        if (purchaseHistoryHelper == null) {
            purchaseHistoryHelper = new InventoryQuerier(activity, paymentType);
        }
        purchaseHistoryHelper.query(new InventoryQuerier.QueryCallback() {
            @Override
            public void onQueried(IGGException error, List<Purchase> purchases) {
                // The querier tells a failure only by a null list.
                queryListener.onPurchasesQueried(purchases == null ? IGGException.exception(String.valueOf(PurchaseErrorCode.FAILED)) : error, convertPurchases(purchases));
            }
        });
    }

    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String key, AcknowledgeListener listener) {
        // nothing to acknowledge here; reports success right away
        listener.onAcknowledged(IGGException.noneException());
    }

    /**
     * Null in gives null out, which queryPurchases passes on beside its FAILED error; an entry
     * whose conversion throws is logged and dropped, so three purchases with one bad entry yield a
     * list of two.
     */
    private List<IGGPaymentClientPurchase> convertPurchases(List<Purchase> purchases) {
        if (purchases == null) {
            return null;
        }
        List<IGGPaymentClientPurchase> resultPurchases = new ArrayList<>();
        for (Purchase p : purchases) {
            try {
                IGGPaymentClientPurchase clientPurchase = new IGGPaymentClientPurchase(p);
                resultPurchases.add(clientPurchase);
            } catch (Exception e) {
                Log.e(TAG, "Convert Purchases", e);
            }
        }
        return resultPurchases;
    }

    @Override
    public synchronized void consumePurchase(IGGPaymentClientPurchase clientPurchase, String key, final ConsumeListener
            consumeListener) {
        if (consumeHelper == null) {
            consumeHelper = new PurchaseConsumer(activity, paymentType);
        }
        // The bean is rebuilt into a helper Purchase; when that gives null, the listener gets a
        // fixed error with the original bean and the helper is not touched.
        Purchase purchase = clientPurchase.createIabHelperPurchase();
        if (purchase != null) {
            consumeHelper.consume(purchase, new PurchaseConsumer.ConsumeCallback() {
                @Override
                public void onConsumed(Purchase purchase, boolean successful) {
                    // Both outcomes hand back a bean rebuilt from the purchase the consumer
                    // returned, so the listener sees the item it tried to consume.
                    if (successful) {
                        IGGPaymentClientPurchase clientPurchase = new IGGPaymentClientPurchase(purchase);
                        consumeListener.onConsumed(IGGException.noneException(), clientPurchase);
                    } else {
                        IGGPaymentClientPurchase clientPurchase = new IGGPaymentClientPurchase(purchase);
                        consumeListener.onConsumed(IGGException.exception(String.valueOf(PurchaseErrorCode.FAILED)), clientPurchase);
                    }
                }
            });
        } else {
            consumeListener.onConsumed(IGGExceptionUtils.instantiatedIGGException(
                    "120308",
                    "20"), clientPurchase);
        }
    }

    @Override
    public synchronized void querySkuDetails(List<String> subSkus, List<String> skus, final SkuDetailsListener listener) {
        // Built on the first lookup and reused; compose takes in-app ids first and subscription
        // ids second, the reverse of this method's parameters.
        if (skuDetailsHelper == null) {
            skuDetailsHelper = new ItemsComposer(activity, paymentType);
        }
        skuDetailsHelper.compose(skus, subSkus, new ItemsComposer.ComposeCallback() {
            @Override
            public void onComposed(IGGException error, List<SkuDetails> skuDetailsList) {
                // The composer tells a failure only by a null list. The list passed on is never
                // null and may be empty.
                listener.onSkuDetailsLoaded(skuDetailsList == null ? IGGException.exception(String.valueOf(PurchaseErrorCode.FAILED)) : error, convertSkuDetails(skuDetailsList));
            }
        });
    }

    /**
     * Unlike convertPurchases, never returns null: null input gives an empty list, and entries
     * whose conversion throws are logged and skipped.
     */
    private List<IGGPaymentClientSkuDetails> convertSkuDetails(List<SkuDetails> skuDetails) {
        List<IGGPaymentClientSkuDetails> skuDetailsList = new ArrayList<>();
        if (skuDetails != null) {
            for (SkuDetails s : skuDetails) {
                try {
                    IGGPaymentClientSkuDetails clientSkuDetails = new IGGPaymentClientSkuDetails(s);
                    skuDetailsList.add(clientSkuDetails);
                } catch (Exception e) {
                    Log.e(TAG, "Convert SkuDetails", e);
                }
            }
        }
        return skuDetailsList;
    }

    @Override
    public void destroy() {
        // disposeWhenFinished lets a running helper operation end before release; each helper is
        // null-checked since any may never have been built.
        if (iabHelper != null) {
            iabHelper.disposeWhenFinished();
        }
        if (purchaseHistoryHelper != null) {
            purchaseHistoryHelper.destroy();
        }
        if (consumeHelper != null) {
            consumeHelper.destroy();
        }
        if (skuDetailsHelper != null) {
            skuDetailsHelper.destroy();
        }
        unregisterBroadcastReceiver();
    }

    private void unregisterBroadcastReceiver() {
        try {
            if (broadcastReceiver != null) {
                DRARIZO.sharedInstance().getApplication().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            Log.e(TAG, "unregisterIabBroadcastReceiver!", e);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before initialize there is no helper, so the result is not claimed; otherwise the helper
        // decides, and a purchase only completes if the host forwards its activity results here.
        if (iabHelper == null) {
            return false;
        }
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
