package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon Appstore SDK's model class of the same name (the SDK is not served by a
 * registry): a product the store offers, with its price in the user's marketplace.
 */
public final class Product {
    private final String sku;
    private final String price;

    public Product(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
