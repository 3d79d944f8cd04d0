package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Amazon Appstore SDK's model class of the same name (the SDK is not served by a
 * registry): a purchase of one SKU, cancelled when it was refunded.
 */
public final class Receipt {
    /**
     * The SDK's receipt also has purchase and cancel dates.
     */
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final boolean canceled;

    public Receipt(String receiptId, String sku, ProductType productType, boolean canceled) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("receiptId", receiptId).put("sku", sku)
                    .put("itemType", productType.name()).put("canceled", canceled);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
