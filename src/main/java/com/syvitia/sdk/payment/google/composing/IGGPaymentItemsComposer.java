/*
 * Fills the Google Play price fields of server-supplied items by querying the billing client for
 * their SKUs. The constructor builds a BillingHelper and starts its initialization only when the
 * delegate is an InitializableClient. compose turns both item lists into SKU lists and makes a
 * single query for them. It then writes each returned price, currency code and original price into
 * matching items in place. Finally it hands the same list objects and the query's error to the
 * ComposeListener.
 */
package com.syvitia.sdk.payment.google.composing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.google.client.listener.InitializedListener;
import com.syvitia.sdk.payment.google.client.InitializableClient;
import com.syvitia.sdk.payment.google.client.BillingHelper;

import java.util.ArrayList;
import java.util.List;

public class IGGPaymentItemsComposer implements InitializedListener {

    private final static String TAG = "IGGPaymentItemsComposer";

    private BillingHelper billingHelper;

    public IGGPaymentItemsComposer(Activity activity, DRARIZOConstant.PaymentType paymentType) {
        billingHelper = new BillingHelper(activity, paymentType);
        // onInitialized ignores the initialization result, and compose never checks whether
        // initialization has completed.
        if (billingHelper.getDelegate() instanceof InitializableClient) {
            billingHelper.initialize(this);
        }
    }


    public void compose(ArrayList<IGGGameItem> subItems, ArrayList<IGGGameItem> inAppItems,
                         ComposeListener listener) {
        composeItems(subItems, inAppItems, listener);
    }

    /**
     * Null lists are accepted and give empty SKU lists. Each item's ID becomes its SKU through
     * String.valueOf, so an item with ID 1001 is queried as "1001".
     */
    private void composeItems(final ArrayList<IGGGameItem> subItems, final ArrayList<IGGGameItem> inAppItems,
                              final ComposeListener listener) {
        ArrayList<String> skuListInApp = new ArrayList<String>();
        ArrayList<String> skuListSubs = new ArrayList<String>();

        if (subItems != null) {
            for (IGGGameItem item : subItems) {
                Log.i(TAG, "Sub item ID:" + item.getId());
                skuListSubs.add(String.valueOf(item.getId()));
            }
        }

        if (inAppItems != null) {
            for (IGGGameItem item : inAppItems) {
                Log.i(TAG, "InApp item ID:" + item.getId());
                skuListInApp.add(String.valueOf(item.getId()));
            }
        }

        billingHelper.querySkuDetails(skuListSubs, skuListInApp, new com.syvitia.sdk.payment.google.client.listener.SkuDetailsListener() {
            @Override
            public void onSkuDetailsLoaded(IGGException e, List<IGGPaymentClientSkuDetails> skuDetailsList) {
                // Items whose SKU was not returned keep their old Google Play fields.
                fillSkuDetails(skuDetailsList, subItems);
                fillSkuDetails(skuDetailsList, inAppItems);
                // The query's error is forwarded unchanged. The listener receives the same list
                // objects either way, carrying whatever prices were written.
                notifyComposed(e, listener, subItems, inAppItems);
            }
        });
    }

    /**
     * Every returned detail is compared with every item, so the work is details times items. A
     * null item list is skipped entirely.
     */
    private void fillSkuDetails(List<IGGPaymentClientSkuDetails> skuDetailsList, List<IGGGameItem> itemList) {
        if(itemList != null) {
            for (IGGPaymentClientSkuDetails details : skuDetailsList) {
                Log.i(TAG, "SkuDetails ID:" + details.getSku()
                        + ", SkuDetails Price:" + details.getPrice()
                        + ", SkuDetails Price Currency Code:" + details.getPriceCurrencyCode()
                        + ", SkuDetails OriginalPrice： " + details.getOriginalPrice());
                for (IGGGameItem item : itemList) {
                    fillGooglePlayPrice(details, item);
                }
            }
        }
    }

    private void fillGooglePlayPrice(IGGPaymentClientSkuDetails details, IGGGameItem item) {
        try {
            // Matching is by exact string equality of item ID and SKU. An exception from a missing
            // ID or purchase object is logged and skips only that one item.
            if (TextUtils.equals(item.getId().toString(), details.getSku())) {
                item.getPurchase().setGooglePlayCurrencyPrice(details.getPrice());
                item.getPurchase().setGooglePlayPriceCurrencyCode(details.getPriceCurrencyCode());
                item.getPurchase().setGooglePlayOriginalCurrencyPrice(details.getOriginalPrice());
            }
        } catch (Exception e) {
            Log.e(TAG, "fillGooglePlayPrice", e);
        }
    }

    private void notifyComposed(IGGException e, ComposeListener listener, List<IGGGameItem> subItems, List<IGGGameItem> inAppItems) {
        if (listener != null) {
            listener.onComposed(e, subItems, inAppItems);
        }
    }

    /**
     * Called from ItemsLoadingManager.releaseResources. Only the BillingHelper is released.
     */
    public void destroy() {
        if(billingHelper != null) {
            Log.i(TAG, "IGGPaymentItemsComposer destroy:" + billingHelper);
            billingHelper.destroy();
        }
    }


    @Override
    public void onInitialized(IGGException e) {
    }

    public interface ComposeListener {
        void onComposed(IGGException e, List<IGGGameItem> subItems, List<IGGGameItem> inAppItems);
    }


}
