package com.syvitia.sdk.payment.google.processing;

import android.app.Activity;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.google.wrapper.QueryPurchasesSchedule;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;
import com.syvitia.sdk.payment.service.IGGPaymentGateway;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers paid purchases, one at a time in the order they were queued: in-app items through the
 * pay gateway, subscriptions through the subscription gateway. The IGG ID, server and character
 * come from the purchase's developer payload. Once scheduled it also polls the store, every retry
 * interval the gateway names, for owned in-app purchases: a delivered one is consumed, so an owned
 * one is paid and not delivered yet, and it is reported as a started transaction.
 */
public class TransactionProcessor implements QueryPurchasesSchedule.PurchasesCallback {

    private static final String TAG = "TransactionProcessor";
    private static final String SUBS = "subs";

    private DRARIZOConstant.PaymentType paymentType;
    private QueryPurchasesSchedule querySchedule;
    private TransactionListener listener;
    /**
     * Purchases not yet delivered, oldest first. Duplicates are kept out by token. Access goes
     * through this object's lock.
     */
    private final List<IGGPaymentClientPurchase> pendingPurchases = new ArrayList<>();
    /**
     * True while one purchase is out at a gateway; it keeps delivery to one purchase at a time.
     */
    private boolean delivering;
    /**
     * The last positive interval a gateway named, 0 until one arrives. A subscription answer
     * without retry info reuses it.
     */
    private int retryInterval;

    public TransactionProcessor(Activity activity, DRARIZOConstant.PaymentType paymentType, String googlePayKey, String paypalPayKey) {
        this.paymentType = paymentType;
        this.querySchedule = new QueryPurchasesSchedule(activity, paymentType);
    }

    public void setTransactionListener(TransactionListener listener) {
        this.listener = listener;
    }

    public void schedule() {
        querySchedule.start(this);
    }

    public void stop() {
        querySchedule.stop();
    }

    @Override
    public void onPurchasesLoaded(IGGException ex, List<IGGPaymentClientPurchase> purchases) {
        // null when the store could not be asked; the next poll asks again
        if (purchases == null) {
            return;
        }
        for (IGGPaymentClientPurchase purchase : purchases) {
            // Subscriptions, pending payments and tokens already queued are skipped, so a poll
            // made during delivery does not report the purchase in flight again.
            if (!SUBS.equals(purchase.getItemType()) && !purchase.isPending() && !isQueued(purchase)) {
                listener.onTransactionStarted(IGGPaymentTransactionHandleType.Processor, purchase);
            }
        }
    }

    /**
     * A token that is already queued is not added twice, but delivery is still started if nothing
     * is in flight.
     */
    public synchronized void addPurchase(IGGPaymentClientPurchase purchase) {
        if (!isQueued(purchase)) {
            pendingPurchases.add(purchase);
        }
        deliverNext();
    }

    /**
     * Each purchase takes the lock on its own; the list order becomes the delivery order.
     */
    public void addPurchases(List<IGGPaymentClientPurchase> purchases) {
        for (IGGPaymentClientPurchase purchase : purchases) {
            addPurchase(purchase);
        }
    }

    /**
     * Returns a copy, so callers can iterate while deliveries remove entries.
     */
    public synchronized List<IGGPaymentClientPurchase> getPendingPurchases() {
        return new ArrayList<>(pendingPurchases);
    }

    private synchronized boolean isQueued(IGGPaymentClientPurchase purchase) {
        for (IGGPaymentClientPurchase pending : pendingPurchases) {
            // Queued purchases are matched by token, not by object identity.
            if (pending.getToken().equals(purchase.getToken())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The head stays queued until delivered() removes it, so isQueued keeps matching it while it
     * is at the gateway.
     */
    private synchronized void deliverNext() {
        if (delivering || pendingPurchases.isEmpty()) {
            return;
        }
        delivering = true;
        deliver(pendingPurchases.get(0));
    }

    private void deliver(final IGGPaymentClientPurchase purchase) {
        String gameId = DRARIZO.sharedInstance().getGameId();
        JSONObject payload;
        try {
            // A malformed payload leaves an empty object, and the optString calls below then give
            // "".
            payload = new JSONObject(purchase.getDeveloperPayload());
        } catch (JSONException e) {
            Log.e(TAG, "developer payload", e);
            payload = new JSONObject();
        }
        String iggId = payload.optString("u_id");
        if (SUBS.equals(purchase.getItemType())) {
            new IGGNewPaymentGateway(gameId, DRARIZO.sharedInstance().getSecretKey()).notifySubscription(iggId, "", gameId,
                    purchase.getOriginalJson(), purchase.getSignature(), purchase.getOrderId(), purchase.getDeveloperPayload(),
                    new IGGNewPaymentGateway.SubscriptionNotifyListener() {
                        @Override
                        public void onResult(IGGException error, IGGNewPaymentGateway.SubscriptionResult result,
                                             IGGNewPaymentGateway.ErrorRetryInfo retryInfo) {
                            // Anything but success is passed on as "not answered". Without retry
                            // info the current interval is reused, so no reset follows.
                            delivered(purchase, result.isSuccess() ? IGGPaymentDeliveryState.DELIVERED : null,
                                    retryInfo != null ? retryInfo.retryInterval : retryInterval);
                        }
                    });
        } else {
            new IGGPaymentGateway().submit(paymentType, purchase, gameId, iggId, payload.optString("server_id"),
                    payload.optString("cha_id"), new IGGPaymentGateway.PurchaseDeliveryListener() {
                        @Override
                        public void onDeliveryResult(boolean answered, IGGPaymentDeliveryState state,
                                                     IGGPaymentClientPurchase clientPurchase, int interval) {
                            // An unanswered submit passes a null state on.
                            delivered(purchase, answered ? state : null, interval);
                        }
                    });
        }
    }

    /**
     * A null state means the gateway did not answer; the purchase leaves the queue either way, and
     * an undelivered in-app purchase comes back with the next poll.
     */
    private void delivered(IGGPaymentClientPurchase purchase, IGGPaymentDeliveryState state, int interval) {
        synchronized (this) {
            // remove uses the purchase's equals, not its token, so the instance passed back must
            // match the queued one.
            pendingPurchases.remove(purchase);
            delivering = false;
        }
        // Only a positive interval that differs from the current one restarts polling. For
        // example, 0, or 30 when 30 is already set, leaves the schedule as it is.
        if (interval > 0 && interval != retryInterval) {
            retryInterval = interval;
            querySchedule.reset(interval);
        }
        listener.onDeliveryStateChanged(purchase, purchase.getItemType(), state);
        // Called outside the lock and after the listener, so the next purchase starts only once
        // this one has been reported.
        deliverNext();
    }
}
