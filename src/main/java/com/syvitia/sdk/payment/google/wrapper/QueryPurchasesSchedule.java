/*
 * Polls the store for owned purchases on a fixed period and forwards each result to a
 * PurchasesCallback. start builds a PurchaseQuerier and a Timer whose QueryTask asks the querier
 * for purchases at once and then once every retry interval. The querier answers through
 * onPurchasesQueried, which passes results on only while running is set. reset replaces the task
 * and timer with ones using a new period, and stop cancels both and destroys the querier. The
 * running flag stops a second start from creating another timer until stop is called.
 */
package com.syvitia.sdk.payment.google.wrapper;

import android.app.Activity;
import android.util.Log;

import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.service.IGGPaymentGateway;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class QueryPurchasesSchedule implements PurchaseQuerier.QueriedCallback {

    private final static String TAG = "QueryPurchasesSchedule";

    private AtomicBoolean running = new AtomicBoolean(false);
    private Activity activity;
    private DRARIZOConstant.PaymentType paymentType;
    private PurchaseQuerier purchaseQuerier;
    private TimerTask queryTask;
    private Timer timer;
    private PurchasesCallback callback;
    private IGGPaymentStorage storage;

    public QueryPurchasesSchedule(Activity activity, DRARIZOConstant.PaymentType paymentType) {
        this.storage = new IGGPaymentStorage(activity);
        this.activity = activity;
        this.paymentType = paymentType;
    }

    public void start(PurchasesCallback callback) {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        // The interval is in seconds. A stored value of 0 is replaced by the gateway default.
        int retryInterval = storage.currentRetryInterval();

        if (retryInterval == 0) {
            retryInterval = IGGPaymentGateway.RETRY_INTERVAL;
        }

        this.callback = callback;
        purchaseQuerier = new PurchaseQuerier(activity, paymentType);
        queryTask = new QueryTask();
        timer = new Timer();
        // The first query runs immediately. With an interval of 30, the period is 30 * 1000 =
        // 30000 ms. Each query runs on the Timer's own thread, not the caller's.
        timer.schedule(queryTask, 0, retryInterval * 1000);
    }

    public void reset(int interval) {
        // Does nothing before start or after stop, because both fields are null then. A cancelled
        // Timer cannot take new tasks, so a fresh Timer and task are made. The first query comes
        // after one interval rather than at once, and interval must be positive because Timer
        // rejects a period of 0 or less.
        if (queryTask != null && timer != null) {
            queryTask.cancel();
            timer.cancel();
            Log.i(TAG, "retryInterval:" + interval);
            queryTask = new QueryTask();
            timer = new Timer();
            timer.schedule(queryTask, interval * 1000, interval * 1000);
        }
    }

    public void stop() {
        // running is cleared first, so any result still in flight is dropped by
        // onPurchasesQueried.
        running.set(false);
        if (queryTask != null) {
            queryTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        queryTask = null;
        timer = null;
        if (purchaseQuerier != null) {
            purchaseQuerier.destroy();
        }
    }

    @Override
    public void onPurchasesQueried(IGGException ex, List<IGGPaymentClientPurchase> purchases) {
        if (callback != null && running.get()) {
            callback.onPurchasesLoaded(ex, purchases);
        }
    }

    private class QueryTask extends TimerTask {

        public QueryTask() {

        }

        @Override
        public void run() {
            try {
                Log.d(TAG, "QueryInventory");
                // Exceptions are caught so that one failed query does not end the Timer thread,
                // which would cancel every later run.
                purchaseQuerier.queryPurchases(QueryPurchasesSchedule.this);
            } catch (Exception e) {
                Log.d(TAG, "occur exception when QueryInventory!");
                e.printStackTrace();
            }
        }
    }

    public interface PurchasesCallback {
        void onPurchasesLoaded(IGGException ex, List<IGGPaymentClientPurchase> purchases);
    }
}
