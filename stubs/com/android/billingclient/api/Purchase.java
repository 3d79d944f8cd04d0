package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's purchase (the library is not served by a registry). It
 * reads the same store purchase as the in-app billing helper's stand-in; that store makes no
 * pending purchases.
 */
public class Purchase {
    public static final int PURCHASED = 1;

    private final com.android.trivialdrives.util.Purchase purchase;
    private final boolean acknowledged;

    Purchase(com.android.trivialdrives.util.Purchase purchase, boolean acknowledged) {
        this.purchase = purchase;
        this.acknowledged = acknowledged;
    }

    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    public String getOrderId() {
        return purchase.getOrderId();
    }

    public String getPackageName() {
        return purchase.getPackageName();
    }

    public String getSku() {
        return purchase.getSku();
    }

    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    public String getDeveloperPayload() {
        return purchase.getDeveloperPayload();
    }

    public String getPurchaseToken() {
        return purchase.getToken();
    }

    public boolean isAutoRenewing() {
        return purchase.isAutoRenewing();
    }

    public String getSignature() {
        return purchase.getSignature();
    }

    /**
     * This is always PURCHASED; the library can also report PENDING.
     */
    public int getPurchaseState() {
        return PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
