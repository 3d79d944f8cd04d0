/*
 * Fetches the purchasable item lists and purchase limits for one user and platform from the game
 * server, and reports them to an IGGPaymentCardsLoadedListener. loadItems passes an ItemsCallback
 * to IGGPaymentService. On failure, the callback sorts the request's numeric error code into one
 * of three failure methods, and each wraps the cause in its own error. On success, it passes the
 * raw response to handleResponse. handleResponse checks the server's own error code, then parses
 * the "data" object into a Result holding subscription items, one-time items and a limitation bit
 * mask. Every failure path reports a null Result.
 */
package com.syvitia.sdk.payment.google.composing;

import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.sdk.service.request.IGGService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGPaymentCardsLoader {

    private final static String TAG = "PaymentCardsLoader";

    private IGGPaymentService paymentService;
    private String IGGID;
    private String platform;

    public IGGPaymentCardsLoader(String iggID, String platform) {
        paymentService = new IGGPaymentService();
        this.IGGID = iggID;
        this.platform = platform;
    }

    /**
     * The ID and platform fixed at construction are sent with every call. The listener gets an
     * occurred exception with a null Result, or noneException with a filled Result.
     */
    public void loadItems(final IGGPaymentCardsLoadedListener listener) {
        paymentService.loadItems(IGGID, platform, new ItemsCallback() {
            @Override
            public void onSuccess(String response) {
                handleResponse(response, listener);
            }

            @Override
            public void onAuthFailure(IGGException e) {
                // Reached for the network and remote-service codes in handleError. The received
                // exception is kept as the underlying cause.
                listener.onPaymentCardsLoaded(IGGException.exception("120102", "32").underlyingException(e), null);
            }

            @Override
            public void onServerFailure(IGGException e) {
                // Reached for the empty-data and data-format codes. It reports the same error code
                // that handleResponse uses for a response it cannot parse.
                listener.onPaymentCardsLoaded(IGGException.exception("120103", "20").underlyingException(e), null);
            }

            @Override
            public void onOtherFailure(IGGException e) {
                // Reached for every other code, including an unparsable code whose fallback value
                // of 0 matches none of the cases.
                listener.onPaymentCardsLoaded(IGGException.exception("120101", "20").underlyingException(e), null);
            }
        });
    }

    /**
     * The server can report failure inside a delivered response through "error.code". A non-zero
     * value becomes an error carrying that code, and the rest of the body is ignored. A missing
     * key or any exception while building an item falls into the catch, so one bad item fails the
     * whole load.
     */
    private void handleResponse(String jsonStr, IGGPaymentCardsLoadedListener listener) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            int errCode = jsonObject.getJSONObject("error").getInt("code");
            if (errCode != 0) {
                listener.onPaymentCardsLoaded(IGGExceptionUtils.instantiatedIGGException("120104", "10", errCode), null);
                return;
            }

            JSONObject data = jsonObject.getJSONObject("data");

            // Limits are parsed before the item lists. A throw at any of these three steps skips
            // the success callback entirely.
            int purchaseLimitation = parsePurchaseLimit(data);

            ArrayList<IGGGameItem> iggGameSubItems = getSubCardItems(data);
            ArrayList<IGGGameItem> iggGameItems = getCardItems(data);

            Result cardsResult = new Result(iggGameSubItems, iggGameItems, purchaseLimitation);
            listener.onPaymentCardsLoaded(IGGException.noneException(), cardsResult);
        } catch (Exception e) {
            Log.e(TAG, "load items!", e);
            listener.onPaymentCardsLoaded(IGGExceptionUtils.instantiatedIGGException("120103", "20") , null);
        }
    }

    /**
     * Stores the lists as passed, without copying. Changes made to items obtained through the
     * getters are therefore seen by every holder of this Result.
     */
    public class Result {
        private ArrayList<IGGGameItem> subItems;
        private ArrayList<IGGGameItem> items;
        private int purchaseLimit;

        public Result(ArrayList<IGGGameItem> subItems, ArrayList<IGGGameItem> items, int purchaseLimit) {
            this.subItems = subItems;
            this.items = items;
            this.purchaseLimit = purchaseLimit;
        }

        public ArrayList<IGGGameItem> getIGGGameSubItems() {
            return subItems;
        }

        public ArrayList<IGGGameItem> getIGGGameItems() {
            return items;
        }

        public int getPurchaseLimit() {
            return purchaseLimit;
        }

    }

    private abstract static class ItemsCallback implements IGGPaymentService.PaymentItemsListener {

        @Override
        public void onPaymentItemsLoadFinished(IGGException e, String jsonStr) {
            // Only isOccurred decides the branch. On success the string goes on unchecked, and
            // malformed or missing text is handled by the catch in handleResponse.
            if (e.isOccurred()) {
                handleError(e);
            } else {
                onSuccess(jsonStr);
            }
        }

        private void handleError(IGGException e) {
            // If getCode is not an integer string, errorCode stays 0 and is then matched against
            // the cases like any other code.
            int errorCode = 0;
            try{
                errorCode = Integer.parseInt(e.getCode());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            switch (errorCode) {
                case IGGService.SYSTEM_NETWORK_ERROR:
                case IGGService.REMOTE_SERVICE_ERROR:
                    onAuthFailure(e);
                    break;
                case IGGService.REMOTE_DATA_EMPTY_ERROR:
                case IGGService.REMOTE_DATA_FORMAT_ERROR:
                    onServerFailure(e);
                    break;
                default :
                    onOtherFailure(e);
                    break;
            }
        }

        public abstract void onSuccess(String response);

        public abstract void onAuthFailure(IGGException e);

        public abstract void onServerFailure(IGGException e);

        public abstract void onOtherFailure(IGGException e);
    }

    private ArrayList<IGGGameItem> getSubCardItems(JSONObject data) throws JSONException {
        // Both "sub_card" and "card_data" must be present, or getString throws and the response is
        // rejected.
        String subData = data.getString("sub_card");
        return parseItems(subData);
    }

    private ArrayList<IGGGameItem> getCardItems(JSONObject data) throws JSONException {
        String itemData = data.getString("card_data");
        return parseItems(itemData);
    }

    /**
     * The value is read as a string and parsed as a JSON array. An empty array gives an empty
     * list, never null.
     */
    private ArrayList<IGGGameItem> parseItems(String itemData) throws JSONException {
        JSONArray itemArray = new JSONArray(itemData);
        ArrayList<IGGGameItem> iggGameItems = new ArrayList<IGGGameItem>();

        for (int i = 0; i < itemArray.length(); i++) {
            IGGGameItem iggGameItem = IGGGameItem.createFromJSON(itemArray.getJSONObject(i));
            iggGameItems.add(iggGameItem);
        }

        return iggGameItems;
    }

    private int parsePurchaseLimit(JSONObject data) throws JSONException {
        // Starts from the "none" value and ORs in one flag for each true boolean. For example,
        // user_limit true and device_limit false gives None | User. Both keys are required, so a
        // missing one fails the whole response.
        int purchaseLimit = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();

        boolean userLimit = data.getBoolean("user_limit");
        if(userLimit) {
            purchaseLimit |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue();
        }
        Log.i(TAG, "user_limit=>" + userLimit);

        boolean deviceLimit = data.getBoolean("device_limit");
        if(deviceLimit) {
            purchaseLimit |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice.getValue();
        }
        Log.i(TAG, "ifDeviceLimit=>" + deviceLimit);

        return purchaseLimit;
    }

    /**
     * Receives either an occurred exception with a null Result, or noneException with a filled
     * Result.
     */
    public interface IGGPaymentCardsLoadedListener {
        void onPaymentCardsLoaded(IGGException e, Result result);
    }

}
