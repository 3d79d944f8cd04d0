/*
 * Lists the purchases the user holds through a PaymentClientRouter created in the constructor; the
 * router is initialized only when its delegate is a GooglePaymentObserver. queryPurchases passes
 * the router's error and purchase list to the callback unchanged, and destroy releases the router.
 * QueryPurchasesSchedule calls this class from its timer.
 */
package com.syvitia.sdk.payment.google.wrapper;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.google.client.GooglePaymentObserver;
import com.syvitia.sdk.payment.google.client.PaymentClientRouter;
import com.syvitia.sdk.payment.google.client.listener.InitializeListener;
import com.syvitia.sdk.payment.google.client.listener.QueryListener;

import java.util.List;

public class PurchaseQuerier implements InitializeListener {

    private final static String TAG = "InventoryQuerier";

    private PaymentClientRouter helper;

    public PurchaseQuerier(Activity activity, DRARIZOConstant.PaymentType paymentType) {
        helper = new PaymentClientRouter(activity, paymentType);
        if (helper.getDelegate() instanceof GooglePaymentObserver) {
            helper.initialize(this);
        }
    }

    public void queryPurchases(final QueriedCallback callback) {
        // Calls are not serialized here: each one starts its own router query, and each gets its
        // own callback.
        helper.queryPurchases(new QueryListener() {
            @Override
            public void onPurchasesQueried(IGGException ex, List<IGGPaymentClientPurchase> purchases) {
                callback.onPurchasesQueried(ex, purchases);
            }
        });
    }

    @Override
    public void onInitialized(IGGException ex) {

    }

    public void destroy() {
        if (helper != null) {
            Log.i(TAG, "IGGTransactionQuerier destroy:" + helper);
            helper.destroy();
        }
    }

    /**
     * Pairs a product id with a Play Billing Purchase. Because the class is non-static, each
     * instance holds a reference to its enclosing querier.
     */
    public class PurchaseInfo {
        public String sku;
        public Purchase purchase;
    }

    public interface QueriedCallback {
        void onPurchasesQueried(IGGException e, List<IGGPaymentClientPurchase> purchases);
    }
}
