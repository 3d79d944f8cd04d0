/*
 * Runs one payment-item load at a time. Each load fetches item lists and purchase limits through
 * IGGPaymentCardsLoader, optionally fills Google Play prices through IGGPaymentItemsComposer, and
 * delivers one merged list to an IGGPaymentItemsListener. When either stage fails, cached items
 * are offered once, then a Timer retries until ten failures in total, with both stages sharing one
 * counter. The atomic loading and destroyed flags coordinate destroy with an active load.
 * Resources are released at once when idle, otherwise when the load finishes or the next retry
 * fires. resetState ends each load and clears everything except lastCardsResult, which backs
 * getPurchaseLimit.
 */
package com.syvitia.sdk.payment.google.composing;

import android.app.Activity;
import android.util.Log;

import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.google.cache.GameItemCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class ItemsLoadingManager implements IGGPaymentCardsLoader.IGGPaymentCardsLoadedListener, IGGPaymentItemsComposer.ComposeListener {

    private final static String TAG = "ItemsLoadingManager";

    /**
     * Counts failures in the current load across both stages and is zeroed by resetState.
     * notifyCacheItems reads it before retryLoad increments it.
     */
    private int count = 0;

    private IGGPaymentCardsLoader cardsLoader;
    private IGGPaymentItemsComposer itemsComposer;

    private AtomicBoolean loading;
    private AtomicBoolean destroyed;
    private Timer timer;

    private boolean fetchGooglePlayPrice;
    private IGGPayment.IGGPaymentItemsListener listener;
    /**
     * Lives for one load only. A retry after a compose failure reuses it and recomposes without
     * refetching, while lastCardsResult survives resetState.
     */
    private IGGPaymentCardsLoader.Result cardsResult;
    private IGGPaymentCardsLoader.Result lastCardsResult;

    /**
     *
     * @param activity : A {@link Activity} reference. Call {@link #destroy()}
     *                 to release the resources when done.
     * @param iggID : The current user IGGID.
     * @param platform : The platform whose items the game server lists.
     * @param fetchGooglePlayPrice : If true, item prices and currency codes are
     *                       retrieved from google play.
     */
    public ItemsLoadingManager(Activity activity, DRARIZOConstant.PaymentType paymentType,
                               String iggID, String platform, boolean fetchGooglePlayPrice) {
        loading = new AtomicBoolean(false);
        destroyed = new AtomicBoolean(false);
        this.fetchGooglePlayPrice = fetchGooglePlayPrice;
        timer = new Timer();

        itemsComposer = new IGGPaymentItemsComposer(activity, paymentType);
        cardsLoader = new IGGPaymentCardsLoader(iggID, platform);
    }

    /**
     * Asynchronous load payment items.
     * @param listener : A {@link IGGPayment.IGGPaymentItemsListener} reference.
     * @return false is loading or has been destroyed.
     *
     * <p>
     *                 1.Fetch payCenter items and purchase limitations.
     *                 2.Fetch item price from google play, if enabled.
     *
     *                 Failed steps are retried.
     * </p>
     * @see #destroy()
     */
    public boolean loadItems(IGGPayment.IGGPaymentItemsListener listener) {
        // The compareAndSet runs first, so a call after destroy sets loading to true and returns
        // false. A destroy that saw this loading set left the release to this call.
        if (!loading.compareAndSet(false, true)) {
            return false;
        }
        if (destroyed.get()) {
            releaseResources();
            return false;
        }
        this.listener = listener;
        startLoad();
        return true;
    }


    /**
     * Release all resource belong to {@link ItemsLoadingManager}.
     *
     * Only the first call has effect.
     * @see #loadItems(IGGPayment.IGGPaymentItemsListener)
     */
    public void destroy() {
        if (destroyed.compareAndSet(false, true)) {
            if (!loading.get()) {
                releaseResources();
            }
        }
    }

    /**
     * Reflects the last successful server response of any load, or the "none" value until one
     * succeeds.
     */
    public int getPurchaseLimit() {
        return lastCardsResult != null ?
                lastCardsResult.getPurchaseLimit() :
                IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
    }

    /**
     * Read only when composeOrFinish runs, so a change also affects a retry that is already
     * scheduled.
     */
    public void setGetGooglePlayPrice(boolean fetchPrice) {
        fetchGooglePlayPrice = fetchPrice;
    }

    private void startLoad() {
        // cardsResult is only non-null here when the card fetch already succeeded in this load, so
        // this branch serves retries after a compose failure.
        if (cardsResult != null) {
            composeOrFinish();
        } else {
            requestCards();
        }
    }

    private void requestCards() {
        cardsLoader.loadItems(ItemsLoadingManager.this);
    }


    @Override
    public void onPaymentCardsLoaded(IGGException e, IGGPaymentCardsLoader.Result cardsResult) {
        if (e.isOccurred()) {
            Log.e(TAG, "onPaymentCardsLoaded error.isOccurred:"+count);
            // Cached items are offered before retrying, and only while count is still 0, so at
            // most once per load. Once retries run out, the error is delivered with null lists,
            // which merge to an empty list.
            notifyCacheItems();
            if (!retryLoad()) {
                finishLoad(e, null, null);
            }
        } else {
            this.cardsResult = cardsResult;
            lastCardsResult = cardsResult;
            cacheItems(this.cardsResult.getIGGGameSubItems(), this.cardsResult.getIGGGameItems());
            composeOrFinish();
        }
    }


    private void composeOrFinish() {
        ArrayList<IGGGameItem> inAppItems = this.cardsResult.getIGGGameItems();
        ArrayList<IGGGameItem> subsItems = this.cardsResult.getIGGGameSubItems();

        // Prices are fetched only when enabled and at least one list has items. Otherwise the
        // server lists are delivered as they are.
        boolean noneItems = (inAppItems == null || inAppItems.size() <= 0)
                            && (subsItems == null || subsItems.size() <= 0);

        if (fetchGooglePlayPrice && !noneItems) {
            itemsComposer.compose(subsItems, inAppItems, this);
        } else {
            finishLoad(IGGException.noneException(), subsItems, inAppItems);
        }
    }

    @Override
    public void onComposed(IGGException e, List<IGGGameItem> subItems, List<IGGGameItem> inAppItems) {
        if (e.isOccurred()) {
            Log.e(TAG, "onPaymentCardsComposed error.isOccurred:"+count);
            notifyCacheItems();
            // When compose retries run out, the load still ends with noneException and the items
            // as they stand, so a price failure alone never reaches the listener as an error.
            if (!retryLoad()) {
                finishLoad(IGGException.noneException(), subItems, inAppItems);
            }
        } else {
            cacheItems(subItems, inAppItems);
            finishLoad(e, subItems, inAppItems);
        }
        Log.i(TAG, "compose end");
    }

    private void cacheItems(List<IGGGameItem> subs, List<IGGGameItem> inApps) {
        GameItemCache.getInstance().setInAppItems(inApps);
        GameItemCache.getInstance().setSubsItems(subs);
    }

    /**
     * With max 10, failures 1 and 2 retry after 3 seconds, failures 3 through 9 retry after 20
     * seconds, and the tenth returns false. That allows at most ten attempts and 146 seconds of
     * waiting. When destroyed, resources are released and false is returned, so the caller's
     * finishLoad skips the listener and resets state.
     */
    private boolean retryLoad() {
        if (destroyed.get()) {
            releaseResources();
            return false;
        }

        int max = 10;
        count = count+1;
        if (count == max) {
            return false;
        } else {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's thread. A destroy that arrived during the wait was
                    // deferred because loading was set, so the task ends the load and releases
                    // resources itself without notifying the listener.
                    if (!destroyed.get()) {
                        startLoad();
                    } else {
                        resetState();
                        releaseResources();
                    }
                }
            };
            if(count < 3)
                timer.schedule(task, 3*1000);
            else
                timer.schedule(task, 20*1000);
            return true;
        }
    }

    /**
     * Delivers subscriptions before in-app items in one list, unless destroyed. A release deferred
     * by an active load happens here. resetState comes last, so loading clears only after the
     * listener returns.
     */
    private void finishLoad(IGGException e, List<IGGGameItem> subItems, List<IGGGameItem> inAppItems) {
        Log.i(TAG, "onLoadFinished");
        if (listener != null && !destroyed.get()) {
            Log.i(TAG, "onLoadFinished--(listener != null)");
            listener.onPaymentItemsLoadFinished(e, mergeItems(subItems, inAppItems));
        }
        if (destroyed.get()) {
            releaseResources();
        }
        resetState();
    }

    private void notifyCacheItems() {
        if (count == 0 && listener != null && !destroyed.get()) {
            GameItemCache cache = GameItemCache.getInstance();
            listener.onLoadCachePaymentItemsFinished(cache.getAllItems());
        }
    }

    private void resetState() {
        listener = null;
        count = 0;
        cardsResult = null;
        loading.set(false);
    }

    /**
     * Cancelling the Timer discards any pending retry, and the Timer cannot schedule again
     * afterwards. The destroyed flag keeps loadItems from starting new loads.
     */
    private void releaseResources() {
        itemsComposer.destroy();
        timer.cancel();
    }

    /**
     * Always returns a new list, which is empty when both inputs are null or empty.
     */
    private List<IGGGameItem> mergeItems(List<IGGGameItem> subItems, List<IGGGameItem> inAppItems) {
        List<IGGGameItem> allItems = new ArrayList<IGGGameItem>();
        if (subItems != null && subItems.size() > 0) {
            allItems.addAll(subItems);
        }
        if (inAppItems != null && inAppItems.size() > 0) {
            allItems.addAll(inAppItems);
        }
        return allItems;
    }

}
