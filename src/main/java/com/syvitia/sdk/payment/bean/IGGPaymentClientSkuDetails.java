/*
 * Holds store listing data for one SKU, copied from either a legacy IabHelper SkuDetails or a Play
 * Billing Library SkuDetails: its id, type, price text, price in micros, currency code, title and
 * description. Only the billing-library constructor fills the original-price fields. For legacy
 * input, getOriginalPrice returns null and getOriginalPriceAmountMicros returns 0. itemType and
 * originalJson have no getters; the JSON appears only in toString.
 */
package com.syvitia.sdk.payment.bean;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;

/**
 * Wraps the sku details from the Google Play Billing Library or the Google trivialdrives IabHelper Library
 */
public class IGGPaymentClientSkuDetails {

    private String itemType;
    private String sku;
    private String type;
    private String price;
    /**
     * Price in millionths of the currency unit; for example, 990000 means 0.99.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String title;
    private String description;
    private String originalPrice;
    private long originalPriceAmountMicros;
    private String originalJson;

    // legacy trivialdrives util sku details
    public IGGPaymentClientSkuDetails(com.android.trivialdrives.util.SkuDetails skuDetails) {
        // The legacy constructor sets no original-price fields, so they keep their defaults.
        this.itemType = skuDetails.getItemType();
        this.sku = skuDetails.getSku();
        this.type = skuDetails.getType();
        this.price = skuDetails.getPrice();
        this.priceAmountMicros = skuDetails.getPriceAmountMicros();
        this.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        this.title = skuDetails.getTitle();
        this.description = skuDetails.getDescription();
        // The raw JSON is kept so that toString can print it.
        this.originalJson = skuDetails.getJson();
    }

    /**
     * The item type is passed in by the caller next to the billing-library object.
     */
    public IGGPaymentClientSkuDetails(String itemType, SkuDetails skuDetails) throws JSONException {
        this.itemType = itemType;
        this.sku = skuDetails.getSku();
        this.type = skuDetails.getType();
        this.price = skuDetails.getPrice();
        this.priceAmountMicros = skuDetails.getPriceAmountMicros();
        this.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        this.originalPrice = skuDetails.getOriginalPrice();
        this.originalPriceAmountMicros = skuDetails.getOriginalPriceAmountMicros();
        this.title = skuDetails.getTitle();
        this.description = skuDetails.getDescription();
        this.originalJson = skuDetails.getOriginalJson();
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public long getOriginalPriceAmountMicros() {
        return originalPriceAmountMicros;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + originalJson;
    }

}
