package com.syvitia.sdk.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts IGGPaymentService results for MyCard: it parses item lists and unwraps order serial
 * numbers.
 */
public class IGGMycardOrderInfoService {

    public interface PaymentItemsListener {

        public void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> items);
    }

    public interface PaymentItemsOrdersSerialListener {

        public void onPaymentItemsOrdersSerialFinished(String serialId);
    }

    private IGGPaymentService paymentService = new IGGPaymentService();
    /**
     * Loads the orderable items.
     * @param mId
     * @param pName
     * @param listener
     */
    public void loadItems (String mId,String pName, final PaymentItemsListener listener) {

        // A fresh payment service is created here and reused by getOrderNumber; before any
        // loadItems, getOrderNumber uses the one made with this object.
        paymentService = new IGGPaymentService();

      paymentService.loadItems(mId,pName, new IGGPaymentService.PaymentItemsListener() {

         @Override
         public void onPaymentItemsLoadFinished(IGGException exception, String data) {
                  if (exception.isOccurred()) {
                      listener.onPaymentItemsLoadFinished(exception, null);
                      return;
             }
            List<IGGGameItem> items = new ArrayList<IGGGameItem>();
             try {
               JSONObject jResult = new JSONObject(data);
                  // A non-zero error.code is passed to the listener as an exception whose code is
                  // that number, with no items.
                  int errorCode = jResult.getJSONObject("error").getInt("code");
                    if (errorCode != 0) {
                      listener.onPaymentItemsLoadFinished(IGGException.exception("" + errorCode), null);
                     return;
                    }
                      // card_data holds a JSON array encoded as a string, so it is read as a
                      // string and parsed a second time.
                      JSONArray jItems = new JSONArray(jResult.getJSONObject("data").getString("card_data"));


                      for (int i = 0; i < jItems.length(); i++) {
                          items.add(IGGGameItem.createFromJSON(jItems.getJSONObject(i)));
                      }
                   } catch (JSONException e) {
                          e.printStackTrace();
                          listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120101", "10", 301), null);
                          return;
                  }
                  // Reaching this line means the incoming exception reported no error, so the
                  // listener gets that exception together with the parsed list, which may be
                  // empty.
                  listener.onPaymentItemsLoadFinished(exception, items);
                 }
          });
    }

    /**
     * Get the payment item's orders serial number.
     * @param listener
     */
    public void getOrderNumber(String payTypeName,String uId,int itemId,int amount,final PaymentItemsOrdersSerialListener listener) {
            // Passes an empty character id and server id to the full overload.
            getOrderNumber(payTypeName,uId,itemId, amount,"","", listener);
    }
    public void getOrderNumber(String payTypeName,String uId,int itemId,int amount,String chaId,String serverId,final PaymentItemsOrdersSerialListener listener) {
        // An empty string is always passed as the currency code, between amount and chaId.
        paymentService.getOrdersSerialNumber(payTypeName,uId,itemId, amount,"",chaId,serverId, new IGGPaymentService.PaymentItemsOrdersSerialListener() {

            @Override
            public void onPaymentItemsOrdersSerialFinished(IGGException exception, String data) {
                // A null result is turned into "", so the listener never receives null. A failed
                // request cannot be told apart from an empty serial, and the exception is dropped.
                if (data == null){
                    data = "";
                }
                listener.onPaymentItemsOrdersSerialFinished(data);
            }
        });
    }
}
