/*
 * Keeps one piece of shared state, setupError, that gates every purchase entry point: it starts as
 * the not-available error, becomes the store client's own set-up result, and goes back to
 * not-available on destroy. The transaction manager exists only after a successful set-up, so
 * purchase paths reach it only after checkAvailable has passed. Store results come back through
 * callbacks from the router and the gateway, and the delivery callbacks from the manager finish
 * each purchase.
 */
package com.syvitia.sdk.payment.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.PaymentDelegate;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.google.cache.GameItemCache;
import com.syvitia.sdk.payment.google.client.PaymentClientRouter;
import com.syvitia.sdk.payment.google.client.PurchaseErrorCode;
import com.syvitia.sdk.payment.google.client.listener.InitializeListener;
import com.syvitia.sdk.payment.google.client.listener.PurchaseCallback;
import com.syvitia.sdk.payment.google.processing.IGGPaymentTransactionHandleType;
import com.syvitia.sdk.payment.google.processing.TransactionListener;
import com.syvitia.sdk.payment.google.processing.TransactionsManager;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google Play purchase flow. initialize() sets up the store client and, once it is usable,
 * starts the transaction queue, which delivers the store's owned, undelivered purchases. pay() and
 * subscribeTo() (only when the subscription gateway allows it) launch the store's purchase flow;
 * paid purchases go to the queue, which delivers them through the pay gateway; a delivered
 * purchase is then consumed or acknowledged. Each step is reported to the IGGPurchaseListener.
 */
public class PaymentImpl implements PaymentDelegate, TransactionListener {
    /**
     * Log tag used for the transaction and parsing messages below.
     */
    private static final String TAG = "PaymentImpl";
    /**
     * Item type strings handed to the store client with each launch; fraudPay always treats its
     * purchase as in-app.
     */
    private static final String INAPP = "inapp";
    private static final String SUBS = "subs";

    private Activity activity;
    private DRARIZOConstant.PaymentType paymentType;
    private String gameId;
    private String iggId;

    /**
     * Built in the constructor, but it does not connect until initialize is called.
     */
    private PaymentClientRouter paymentClient;
    private TransactionsManager transactionsManager;
    /**
     * Set by initialize; every report below goes to it, so initialize must run before any purchase
     * call.
     */
    private IGGPayment.IGGPurchaseListener purchaseListener;
    /** The store client's set-up result; "none" while the store can be used. */
    private IGGException setupError = notAvailable();

    public PaymentImpl(Activity activity, DRARIZOConstant.PaymentType paymentType, String gameId, String iggId) {
        this.activity = activity;
        this.paymentType = paymentType;
        this.gameId = gameId;
        this.iggId = iggId;
        this.paymentClient = new PaymentClientRouter(activity, paymentType);
    }

    /**
     * A new error on each call, with the ordinal of IAB_SETUP as its underlying code, the same
     * set-up failure code the Billing Library client gives.
     */
    private static IGGException notAvailable() {
        return IGGExceptionUtils.instantiatedIGGException("120303", "10", IGGPayment.IGGPurchaseFailureType.IAB_SETUP.ordinal());
    }

    @Override
    public void initialize(IGGPayment.IGGPurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
        // The listener stores the result first, then builds and starts the manager only on
        // success. Success or failure is reported as the end of preparing.
        paymentClient.initialize(new InitializeListener() {
            @Override
            public void onInitialized(IGGException ex) {
                setupError = ex;
                if (ex.isNone()) {
                    transactionsManager = new TransactionsManager(activity, paymentType, DRARIZO.sharedInstance().getPaymentKey(), null);
                    transactionsManager.start(PaymentImpl.this);
                }
                PaymentImpl.this.purchaseListener.onIGGPurchasePreparingFinished(ex);
            }
        });
    }

    /**
     * The manager is shut down only if set-up ever succeeded. Resetting setupError makes later
     * purchase calls report not-available until initialize runs again.
     */
    @Override
    public void destroy() {
        if (transactionsManager != null) {
            transactionsManager.shutdown();
        }
        paymentClient.destroy();
        setupError = notAvailable();
    }

    /** Reports the set-up error as the start of a purchase when the store cannot be used. */
    private boolean checkAvailable() {
        if (!isAvailable()) {
            purchaseListener.onIGGPurchaseStartingFinished(setupError);
        }
        return isAvailable();
    }

    /**
     * Skips the store's purchase flow: the raw purchase data and its signature are wrapped as an
     * in-app purchase and queued for delivery directly. Data that cannot be parsed as JSON is
     * reported as an IAB_PURCHASE failure with the FAILED code.
     */
    @Override
    public void fraudPay(String originalData, String authoritySignature) {
        if (!checkAvailable()) {
            return;
        }
        try {
            transactionsManager.enqueuePurchase(new IGGPaymentClientPurchase(new Purchase(INAPP, originalData, authoritySignature)));
        } catch (JSONException e) {
            Log.e(TAG, "fraudPay", e);
            purchaseListener.onIGGPurchaseFailed(IGGException.exception(String.valueOf(PurchaseErrorCode.FAILED)),
                    IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE, null);
        }
    }

    @Override
    public void pay(String itemId) {
        // The in-app payload carries the current IGG id, so setIGGID affects only later launches.
        if (checkAvailable()) {
            launch(itemId, INAPP, IGGPaymentPayload.generateInAppItemPayload(iggId, null, ""));
        }
    }

    @Override
    public void subscribeTo(final String itemId) {
        if (!checkAvailable()) {
            return;
        }
        // The gateway answers through a callback, so the store flow is started on the UI thread.
        // If available is false, a gateway error is passed on as it is; with no error, the start
        // fails with "120305".
        new IGGNewPaymentGateway(gameId, DRARIZO.sharedInstance().getSecretKey()).checkSubscriptionAvailable(iggId, gameId, itemId,
                new IGGNewPaymentGateway.SubscriptionAvailabilityListener() {
                    @Override
                    public void onAvailabilityResult(IGGException error, boolean available, IGGNewPaymentGateway.ErrorRetryInfo retryInfo) {
                        if (available) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    launch(itemId, SUBS, IGGPaymentPayload.generateSubItemPayload(iggId, gameId));
                                }
                            });
                        } else if (error.isOccurred()) {
                            purchaseListener.onIGGPurchaseStartingFinished(error);
                        } else {
                            // this IGG ID already holds the subscription
                            purchaseListener.onIGGPurchaseStartingFinished(IGGExceptionUtils.instantiatedIGGException("120305", "10"));
                        }
                    }
                });
    }

    private void launch(String itemId, String itemType, String payload) {
        // Maps the store's answer. On success, the purchases are queued for delivery.
        // ERROR_UNKNOWN is what the client returns while another flow is still open, and it
        // becomes a failed start "120304". ERROR_CANCELLED becomes an IAB_CANCELED failure. Any
        // other code becomes an IAB_PURCHASE failure.
        paymentClient.launchPurchase(itemId, itemType, iggId, payload, new PurchaseCallback() {
            @Override
            public void onPurchaseResult(IGGException ex, List<IGGPaymentClientPurchase> purchases) {
                if (ex.isNone()) {
                    transactionsManager.enqueuePurchases(purchases);
                } else if (String.valueOf(PurchaseErrorCode.ERROR_UNKNOWN).equals(ex.getCode())) {
                    // the last purchase flow has not finished
                    purchaseListener.onIGGPurchaseStartingFinished(IGGExceptionUtils.instantiatedIGGException("120304", "10"));
                } else if (String.valueOf(PurchaseErrorCode.ERROR_CANCELLED).equals(ex.getCode())) {
                    purchaseListener.onIGGPurchaseFailed(ex, IGGPayment.IGGPurchaseFailureType.IAB_CANCELED, null);
                } else {
                    purchaseListener.onIGGPurchaseFailed(ex, IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE, null);
                }
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns whether the store client handled this activity result.
        return paymentClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResultCode(int resultCode) {
    }

    @Override
    public void onTransactionStarted(IGGPaymentTransactionHandleType handleType, IGGPaymentClientPurchase purchase) {
        // Logged only; the purchase is reported later through the delivery-state callbacks.
        Log.i(TAG, handleType + " started " + purchase);
    }

    /** A null state: the gateway did not answer, and the purchase stays in the store unconsumed. */
    @Override
    public void onDeliveryStateChanged(IGGPaymentClientPurchase purchase, String productGroup, IGGPaymentDeliveryState state) {
        if (state == null) {
            purchaseListener.onIGGPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120307", "20"),
                    IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY, purchase);
            return;
        }
        // Fills the gateway result: the state, the item matching the SKU, and the IGG id stored
        // under "u_id" in the developer payload.
        IGGPaymentGatewayResult result = new IGGPaymentGatewayResult();
        result.setDeliveryState(state);
        result.setItem(findItem(purchase.getSku()));
        try {
            // A payload without "u_id" leaves the IGG id null. A payload that is not JSON is
            // logged, and the purchase is still reported as finished.
            result.setIGGID(new JSONObject(purchase.getDeveloperPayload()).optString("u_id", null));
        } catch (JSONException e) {
            Log.e(TAG, "developer payload", e);
        }
        // The listener hears of the delivery before the purchase is handed back to the manager for
        // consuming.
        purchaseListener.onIGGPurchaseFinished(IGGException.noneException(), purchase, result);
        transactionsManager.consumePurchase(purchase);
    }

    /** The loaded item with this SKU as its id; an item known only by its id if none is loaded. */
    private IGGGameItem findItem(String sku) {
        // Linear scan of the cached items, comparing each id's decimal text with the SKU, so SKU
        // "1001" matches the item with id 1001.
        for (IGGGameItem item : GameItemCache.getInstance().getAllItems()) {
            if (item.getId().toString().equals(sku)) {
                return item;
            }
        }
        // No loaded match gives an id-only item; a SKU that is not a decimal integer throws
        // NumberFormatException here.
        return new IGGGameItem(Integer.valueOf(sku));
    }

    @Override
    public void onTransactionFinished(IGGPaymentTransactionHandleType handleType, IGGPaymentClientPurchase purchase) {
        // Logged only.
        Log.i(TAG, handleType + " finished " + purchase);
    }

    @Override
    public void onTransactionFailed(IGGPaymentTransactionHandleType handleType, IGGPaymentClientPurchase purchase) {
    }

    @Override
    public void onAllProcessed() {
    }

    @Override
    public DRARIZOConstant.PaymentType getPaymentType() {
        return paymentType;
    }

    @Override
    public String getGameId() {
        return gameId;
    }

    @Override
    public void setGameId(String gameId) {
        // Used by later subscription checks and subscription payloads.
        this.gameId = gameId;
    }

    @Override
    public String getIGGID() {
        return iggId;
    }

    @Override
    public void setIGGID(String iggId) {
        // Used by payloads of later launches and by the subscription check.
        this.iggId = iggId;
    }

    @Override
    public boolean isAvailable() {
        // True only between a successful initialize and the next destroy.
        return setupError.isNone();
    }
}
