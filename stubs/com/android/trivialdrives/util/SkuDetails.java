package com.android.trivialdrives.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the in-app billing helper's product details: the store's product JSON and the
 * fields read from it.
 */
public class SkuDetails {
    private final String itemType;
    private final String json;
    private final JSONObject details;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        this.details = new JSONObject(jsonSkuDetails);
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return details.optString("productId");
    }

    public String getType() {
        return details.optString("type");
    }

    public String getPrice() {
        return details.optString("price");
    }

    public long getPriceAmountMicros() {
        return details.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return details.optString("price_currency_code");
    }

    public String getTitle() {
        return details.optString("title");
    }

    public String getDescription() {
        return details.optString("description");
    }

    public String getJson() {
        return json;
    }
}
