package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's product details: the in-app billing helper stand-in's
 * details of the same store product. The store has no introductory prices, so the original price
 * is the price.
 */
public class SkuDetails {
    private final com.android.trivialdrives.util.SkuDetails details;

    SkuDetails(com.android.trivialdrives.util.SkuDetails details) {
        this.details = details;
    }

    public String getSku() {
        return details.getSku();
    }

    public String getType() {
        return details.getType();
    }

    public String getPrice() {
        return details.getPrice();
    }

    public long getPriceAmountMicros() {
        return details.getPriceAmountMicros();
    }

    public String getPriceCurrencyCode() {
        return details.getPriceCurrencyCode();
    }

    public String getOriginalPrice() {
        return details.getPrice();
    }

    public long getOriginalPriceAmountMicros() {
        return details.getPriceAmountMicros();
    }

    public String getTitle() {
        return details.getTitle();
    }

    public String getDescription() {
        return details.getDescription();
    }

    public String getOriginalJson() {
        return details.getJson();
    }
}
