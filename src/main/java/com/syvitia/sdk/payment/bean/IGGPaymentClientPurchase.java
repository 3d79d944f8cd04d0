/*
 * Copies Google Play purchase data from one of three sources into private fields that expose only
 * getters: another instance, a legacy IabHelper Purchase, or a Play Billing Library Purchase with
 * an item type supplied by the caller. createIabHelperPurchase works the other way, building a
 * legacy Purchase from the stored item type, JSON and signature. The legacy constructor sets state
 * and acknowledgement to fixed values instead of reading them from the source.
 */
package com.syvitia.sdk.payment.bean;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

/**
 * Wraps the purchase data from the Google Play Billing Library or the Google trivialdrives IabHelper Library
 */
public class IGGPaymentClientPurchase {
    private static final String TAG = "IGGPurchase";

    private String itemType;

    /**
     * Compounded JSON string with all attributes
     */
    private String originalJson;

    private String orderId;

    /**
     * Your app package name
     */
    private String packageName;

    /**
     *  Your sku in google play
     */
    private String sku;

    private long purchaseTime;

    private String developerPayload;

    private String token;

    private boolean autoRenewing;

    private int state;

    private String signature;

    private boolean acknowledged;

    /**
     * Copies every field, including state and acknowledgement, so the copy answers isPending and
     * isAcknowledged exactly as the source does.
     */
    public IGGPaymentClientPurchase(IGGPaymentClientPurchase purchase) throws JSONException {
        this.itemType = purchase.itemType;
        this.originalJson = purchase.getOriginalJson();
        this.orderId = purchase.getOrderId();
        this.packageName = purchase.getPackageName();
        this.sku = purchase.getSku();
        this.purchaseTime = purchase.getPurchaseTime();
        this.developerPayload = purchase.getDeveloperPayload();
        this.token = purchase.getToken();
        this.autoRenewing = purchase.isAutoRenewing();
        this.signature = purchase.getSignature();
        this.state = purchase.getState();
        this.acknowledged = purchase.isAcknowledged();
    }

    // legacy trivialdrives util purchase
    public IGGPaymentClientPurchase(com.android.trivialdrives.util.Purchase purchase) {
        this.itemType = purchase.getItemType();
        this.originalJson = purchase.getOriginalJson();
        this.orderId = purchase.getOrderId();
        this.packageName = purchase.getPackageName();
        this.sku = purchase.getSku();
        this.purchaseTime = purchase.getPurchaseTime();
        this.developerPayload = purchase.getDeveloperPayload();
        this.token = purchase.getToken();
        this.autoRenewing = purchase.isAutoRenewing();
        this.signature = purchase.getSignature();
        // Recorded as the billing library's purchased state whatever the legacy data holds, so
        // legacy purchases are always treated as complete.
        this.state = Purchase.PURCHASED; // just make as completed
        // Legacy purchases always start out as not acknowledged.
        this.acknowledged = false;
    }

    /**
     * The item type comes from the caller, and the token is read from getPurchaseToken.
     */
    public IGGPaymentClientPurchase(String itemType, Purchase purchase) throws JSONException {
        this.itemType = itemType;
        this.originalJson = purchase.getOriginalJson();
        this.orderId = purchase.getOrderId();
        this.packageName = purchase.getPackageName();
        this.sku = purchase.getSku();
        this.purchaseTime = purchase.getPurchaseTime();
        this.developerPayload = purchase.getDeveloperPayload();
        this.token = purchase.getPurchaseToken();
        this.autoRenewing = purchase.isAutoRenewing();
        this.signature = purchase.getSignature();
        this.state = purchase.getPurchaseState();
        this.acknowledged = purchase.isAcknowledged();
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public int getState() {
        return state;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    // 2 is the pending purchase state
    public boolean isPending() {
        // Compares the raw stored state, so it works the same for every constructor's input.
        return state == 2;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }

    public com.android.trivialdrives.util.Purchase createIabHelperPurchase(){
        com.android.trivialdrives.util.Purchase purchase = null;
        try{
            // Only the item type, original JSON and signature are passed on; the state,
            // acknowledgement and other fields held here do not reach the legacy object.
            purchase = new com.android.trivialdrives.util.Purchase(this.itemType, this.originalJson, this.signature);
        }catch (Exception e){
            Log.e(TAG, "createIabHelperPurchase!", e);
        }
        // Returns null when the legacy constructor throws, so callers must check the result before
        // using it.
        return purchase;
    }
}
