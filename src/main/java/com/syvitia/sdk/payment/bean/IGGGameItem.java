package com.syvitia.sdk.payment.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game item of the pay center, read from one card object of the product list: its id, name,
 * points and type (2 is a subscription), and its price data ({@link IGGGameItemPurchase}, read
 * from the same object). The id is also the item's SKU in the store.
 */
public class IGGGameItem implements Serializable {

    private Integer id;
    private String title;
    private int point;
    private int freePoint;
    private int type;
    private String category;
    private String flag;
    private int associatedSubscriptionItemId;
    private String creditRate;
    private IGGGameItemPurchase purchase;

    /**
     * An item known only by its id, for example a store purchase of an item not loaded yet.
     */
    public IGGGameItem(Integer id) {
        // All other fields stay 0 or null, including the purchase, so getPurchase() can return
        // null for such an item.
        this.id = id;
    }

    public static IGGGameItem createFromJSON(JSONObject json) throws JSONException {
        // pc_id is the only required field: getInt throws if it is missing or not a number, while
        // the other fields default to "" or 0.
        IGGGameItem item = new IGGGameItem(json.getInt("pc_id"));
        item.title = json.optString("pc_name");
        item.point = json.optInt("pc_point");
        item.freePoint = json.optInt("pc_free_point");
        item.type = json.optInt("pc_type");
        item.category = json.optString("pc_category");
        item.flag = json.optString("pc_flag");
        // 0 when the card has no sc_id.
        item.associatedSubscriptionItemId = json.optInt("sc_id");
        item.creditRate = json.optString("pc_credit_rate");
        // The price data is read from this same card object, not from a nested one.
        item.purchase = IGGGameItemPurchase.createFromJSON(json);
        return item;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPoint() {
        return point;
    }

    public int getFreePoint() {
        return freePoint;
    }

    public int getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public String getFlag() {
        return flag;
    }

    public int getAssociatedSubscriptionItemId() {
        return associatedSubscriptionItemId;
    }

    public String getCreditRate() {
        return creditRate;
    }

    public IGGGameItemPurchase getPurchase() {
        return purchase;
    }
}
