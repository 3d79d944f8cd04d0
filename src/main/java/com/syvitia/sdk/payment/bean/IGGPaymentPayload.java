/*
 * Builds the JSON purchase payload string for an order from the current game state.
 * generateInAppItemPayload reads the character, server and custom info from the game delegate held
 * by DRARIZO's shared instance. It fills a new payload through its setters, picks the order type,
 * and serializes the result with toJson, which goes through toJSONObject. generateSubItemPayload
 * nests that result as a string inside a second object that also holds the user and game ids.
 */
package com.syvitia.sdk.payment.bean;

import android.util.Log;

import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGPaymentPayload {


    /**
     * Normal purchased item
     */
    public static final String NORMAL_ORDER_TYPE = "1";

    /**
     * Fraud repay
     */
    public static final String FRAUD_REPAY_ORDER_TYPE = "5";

    private static final String TAG = "IGGPaymentPayload";

    private String iggId;
    /**
     * Stays 0 when no server info is available, because generateInAppItemPayload sets it only when
     * the delegate returns one.
     */
    private int serverId;

    private String characterId;
    private String itemId;
    private String orderType;
    private String rmId;
    private Map<String, String> customInfo;

    /**
     * Writes the fixed fields first and then each custom entry, so a custom key equal to a fixed
     * one, such as "u_id", replaces that value. On a JSONException the fields are logged and the
     * object built so far is returned, not null.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("u_id", iggId);
            json.put("server_id", serverId);

            json.put("cha_id", characterId);
            json.put("game_item_id", itemId);

            json.put("pm_type", orderType);

            json.put("rmid", rmId);

            if (customInfo != null && customInfo.size() > 0) {

                for (String key : customInfo.keySet()) {
                    json.put(key, customInfo.get(key));
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "", e);
            //error while building json string
            Log.e(TAG, "failed to toJson:");
            Log.e(TAG, "IGGId: " + iggId);
            Log.e(TAG, "serverId: " + serverId);
            Log.e(TAG, "characterId: " + characterId);
            Log.e(TAG, "itemId: " + itemId);
            Log.e(TAG, "orderType: " + orderType);
            Log.e(TAG, "rmid: " + rmId);
            if (customInfo != null && customInfo.size() > 0) {
                for (String key : customInfo.keySet()) {
                    Log.e(TAG, key + ": " + customInfo.get(key));
                }
            }
        }
        return json;
    }

    public String toJson() {
        return toJSONObject().toString();
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }


    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public String getIggId() {
        return iggId;
    }

    public void setIggId(String iggId) {
        this.iggId = iggId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getRmId() {
        return rmId;
    }

    public void setRmId(String rmId) {
        this.rmId = rmId;
    }

    public Map<String, String> getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(Map<String, String> customInfo) {
        this.customInfo = customInfo;
    }

    public static String generateSubItemPayload(String openId, String gameId) {
        JSONObject json = new JSONObject();
        try {
            json.put("u_id", openId);
            json.put("game_id", gameId);
            // The inner payload is put as a string, so it appears escaped inside this object. A
            // null order type makes it a normal order with no rmid.
            json.put("payload", generateInAppItemPayload(openId, null, ""));
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return json.toString();

    }

    /**
     * Fields the delegate cannot supply keep their defaults: a null delegate leaves the character
     * id and custom info null and the server id 0.
     */
    public static String generateInAppItemPayload(String iggId, DRARIZOConstant.OrderType orderType, String rmId) {
        IGGPaymentPayload payload = new IGGPaymentPayload();
        IGGGameDelegate gameDelegate = DRARIZO.sharedInstance().getGameDelegate();
        if (gameDelegate != null) {

            IGGCharacter character = gameDelegate.getCharacter();
            if (character != null && character.getCharId() != null) {
                payload.setCharacterId(character.getCharId());
            }

            IGGServerInfo serverInfo = gameDelegate.getServerInfo();
            if (serverInfo != null) {
                payload.setServerId(serverInfo.getServerId());
            }

            // The map is kept by reference and read only when toJSONObject runs.
            payload.setCustomInfo(gameDelegate.getCustomInfo());
        }

        payload.setIggId(iggId);

        // Only FRAUD_REPAY yields type "5" and carries rmId. Any other value, null included,
        // yields type "1", and rmId stays unset.
        if (orderType == DRARIZOConstant.OrderType.FRAUD_REPAY) {
            payload.setOrderType(FRAUD_REPAY_ORDER_TYPE);

            payload.setRmId(rmId);
        } else {
            payload.setOrderType(NORMAL_ORDER_TYPE);
        }
        return payload.toJson();
    }
}
