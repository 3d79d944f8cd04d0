/*
 * Singleton bridge between the Unity game and the IGGPayment SDK, reporting everything to Unity as
 * JSON through UnitySendMessage. Calls must come in order: init creates the Handler,
 * RegisterPaymentData stores the Unity object and method names, and initPayment creates the
 * payment object and registers a listener. When preparation finishes, loadItems fetches the
 * catalog, posts it through the Handler, caches it in m_itemsList, and sends it to the
 * resposenItemsList method. startPay looks the item up in that cache, checks purchase limits, and
 * calls subscribeTo or pay. SDK callbacks become a result JSON (resultCode, errorId, iggid,
 * itemId) sent to the paymentResult method.
 */
package com.drarizo.tank;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayment
{
    /**
     * log tag    日志 tag
     */
    private static String TAG = "GooglePayment";

    /**
     * Failure codes sent as errorId; "0" means no specific failure.
     */
    private static String PURCHASE_FAIL_HAS_SUBSCRIBED_BY_IGGID = "1";
    private static String PURCHASE_FAIL_NOT_AVAILABLE = "2";
    private static String PURCHASE_FAIL_LAST_TASK_UNCOMPLETE = "3";
    private static String PURCHASE_FAIL_IGG_GATEWAY = "4";
    private static String PURCHASE_FAIL_IAB_PURCHASE = "5";
    private static String PURCHASE_FAIL_PAYMENTS_INSTEAD = "6";
    private static String PURCHASE_FAIL_UNKNOW_ERROR = "7";
    private static String PURCHASE_FAIL_NO_CODE = "0";
    /**
     * Result codes sent as resultCode. They share digits with the failure codes, but they travel
     * under a different key.
     */
    private static String PURCHASE_RESULT_FAIL = "2";
    private static String PURCHASE_RESULT_SUCCESS = "1";
    private static String PURCHASE_RESULT_NO_INIT = "3";
    private static String PURCHASE_RESULT_NO_FOUND = "4";
    private static String PURCHASE_RESULT_PAYMENT_LIMIT = "5";
    private static String PURCHASE_RESULT_CANCEL = "6";


    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static GooglePayment m_instance = new GooglePayment();
    private IGGPayment m_IggPayMent = null;
    /**
     * Set to true only when preparation finishes without an error. It gates both startPay and
     * onActivityResult.
     */
    private boolean m_isPaymentInitFinished = false;
    private Activity m_mainActivity;
    /**
     * Id of the last item passed to startPay, used in failure reports from later callbacks. Until
     * the first startPay, those reports carry "0".
     */
    private String m_itemId = "0";
    public String callbackGameObject;
    public String resposenItemsList;
    public String paymentResult;

    /**
     * Catalog cache searched by findItemById. It is null until the first load and is reset to null
     * when a load fails.
     */
    private List<IGGGameItem> m_itemsList;
    /**
     * 获取单一实例    用Java单例模式创建
     * @return GooglePayment
     */
    public static GooglePayment getInstance() {
        return m_instance;
    }
    /**
     * Created in init with the no-argument constructor, so it is bound to the Looper of the thread
     * calling init. Loaded item lists are delivered on that thread, and init must run before any
     * load result arrives.
     */
    private Handler m_handler;
    public boolean init(Activity context)
    {
        this.m_mainActivity = context;
        m_handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 1:
                    {
                        // A null payload marks a failed load; Unity still gets a message, with an
                        // empty payload from itemListToJson.
                        if(msg.obj == null){

                            sendIggGameItemListToUnity(null);

                        }else {

                            // The cache-items callback does not set m_itemsList, so cached lists
                            // reach the cache only here.
                            List<IGGGameItem> item = (List<IGGGameItem>) msg.obj;
                            m_itemsList = item;
                            sendIggGameItemListToUnity(item);
                        }
                    }
                    break;

                    default:
                        break;
                }

            };
        };
        return true;
    }
    public void RegisterPaymentData(final String callbackGameObject,final String resposenItemsList, final String paymentResult)
    {
        this.callbackGameObject   = callbackGameObject;
        this.resposenItemsList = resposenItemsList;
        this.paymentResult     = paymentResult;
        Log.i(TAG, "RegisterPaymentData callbackGameObject:"+callbackGameObject+" resposenItemsList:"+resposenItemsList+" paymentResult:"+paymentResult);
    }
    /**
     * 初始化支付对象 用于在登录成功后 初始化 支付对象
     */
    public void initPayment() {

        // Re-initializing destroys the previous payment object first, which also clears
        // m_isPaymentInitFinished until the new one is prepared.
        if(this.m_IggPayMent != null) {
            onDestory();
            Log.i(TAG,"m_IggPayMent is not null!");
        }

        // The account id is fixed when the payment object is created, so a session change only
        // takes effect after another initPayment.
        this.m_IggPayMent = new IGGPayment(this.m_mainActivity, DRARIZO.sharedInstance().getGameId(),IGGSession.currentSession.getIGGId(), true);

        try {
            Log.i(TAG,"initPayment start");
            // Each listener method forwards to a private handler of this class. The finished and
            // failed callbacks pass on only the result or the failure type and drop lastError.
            this.m_IggPayMent.initialize(new IGGPayment.IGGPurchaseListener() {

                public void onIGGPurchasePreparingFinished(IGGException lastError) {
                    GooglePayment.this.onIGGPurchasePreparingFinished(lastError);
                }

                @Override
                public void onIGGPurchaseStartingFinished(IGGException lastError) {

                    GooglePayment.this.onIGGPurchaseStartingFinished(lastError);
                }

                @Override
                public void onIGGPurchaseFinished(IGGException lastError, IGGPaymentClientPurchase purchase, IGGPaymentGatewayResult result) {

                    GooglePayment.this.onIGGPurchaseFinished(result);

                }

                @Override
                public void onIGGPurchaseFailed(IGGException lastError, IGGPayment.IGGPurchaseFailureType type, IGGPaymentClientPurchase purchase) {

                    Log.i(TAG,"onIGGPurchaseFailed");
                    GooglePayment.this.onIGGPurchaseFailed(type);

                }

                @Override
                public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item) {

                    GooglePayment.this.onIGGSubscriptionShouldMakeRecurringPaymentsInstead(item);

                }
            });
        }catch (RuntimeException e) {
            Log.i(TAG,"initPayment failed");
            e.printStackTrace();
            // If initialize throws, the flag stays false, so startPay replies with NO_INIT.
            this.m_isPaymentInitFinished = false;
        }
    }
    /**
     * onDestory
     */
    public void onDestory()
    {
        // The null check makes repeated calls harmless; only the first one destroys anything.
        if (this.m_IggPayMent != null)
        {
            this.m_IggPayMent.destroy();
            this.m_IggPayMent = null;
            this.m_isPaymentInitFinished = false;
        }
    }

    private  void onIGGPurchasePreparingFinished(IGGException error)
    {
        Log.i(TAG,"onIGGPurchasePreparingFinished");
        // Items are loaded on both paths so Unity always gets a catalog. After an error they load
        // without Google Play prices, and startPay still refuses because the flag is false.
        if (!error.isOccurred()) {
            Log.i(TAG,"onIGGPurchasePreparingFinished success");
            this.m_isPaymentInitFinished = true;
            loadItems(true);

        } else {
            this.m_isPaymentInitFinished = false;
            loadItems(false);
            Log.i(TAG,"onIGGPurchasePreparingFinished error: "+ error.getCode());
        }
    }

    /**
     * 加载道具 并传给 Unity
     */
    private void loadItems(boolean isShowGooglePrice) {
        // The price setting lives on a shared configuration object, so it applies to every later
        // load, not only this one.
        IGGPaymentConfigure.sharedInstance().setGetGooglePlayPrice(isShowGooglePrice);
        Log.i(TAG,"loadItems start");
        this.m_IggPayMent.loadItems("android", new IGGPayment.IGGPaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException lastError, final List<IGGGameItem> itemsList) {

                // On success the list is cached here and again by the handler when the message
                // arrives.
                if (lastError.isNone()) {
                    Log.i(TAG,"get product successfully");
                    GooglePayment.this.m_itemsList = itemsList;
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = itemsList;
                    GooglePayment.this.m_handler.sendMessage(msg);

                } else {
                    // On failure the cache is cleared, so until a later load succeeds,
                    // findItemById returns null.
                    GooglePayment.this.m_itemsList = null;
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = null;
                    GooglePayment.this.m_handler.sendMessage(msg);
                    Log.e(TAG,"login Failed. Initialization get product failed, please try again later");
                }
            }

            @Override
            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> itemsList) {

                // Each callback posts its own message, so Unity receives one item-list message per
                // callback the SDK invokes.
                Log.i(TAG,"Cache Payment Items");
                Message msg = new Message();
                msg.what = 1;
                msg.obj = itemsList;
                GooglePayment.this.m_handler.sendMessage(msg);
            }
        });
    }

    private void onIGGPurchaseStartingFinished(IGGException error){
        Log.i(TAG,"onIGGPurchaseStartingFinished");
        // A purchase that started without an error reports nothing here; its result comes later.
        String ErrorID = "0";
        if(error.isOccurred()){
            String errorcode = error.getCode();
            // Example mapping: SDK code "120305" gives errorId "1", "120303" gives "2", "120304"
            // gives "3", and any other code gives "7". resultCode is always "2" here.
            if("120305".equals(errorcode)){
                ErrorID = this.PURCHASE_FAIL_HAS_SUBSCRIBED_BY_IGGID;
            }else if("120303".equals(errorcode)){
                ErrorID = this.PURCHASE_FAIL_NOT_AVAILABLE;
            }else if("120304".equals(errorcode)) {
                ErrorID = this.PURCHASE_FAIL_LAST_TASK_UNCOMPLETE;
            }else{
                ErrorID = this.PURCHASE_FAIL_UNKNOW_ERROR;
            }
            // The item id comes from m_itemId, the last id passed to startPay.
            UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult, this.PurchaseResultToJson(PURCHASE_RESULT_FAIL,ErrorID,IGGSession.currentSession.getIGGId(),m_itemId));
        }
    }

    /**
     * Builds, for example, {"resultCode":"2","errorId":"3","iggid":..,"itemId":"42"}; every value
     * is a string.
     */
    private String PurchaseResultToJson(String result_code,String  error_id,String iggid,String item_id){

        Log.i(TAG,"PurchaseResultToJson strat");
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode",result_code);
            json.put("errorId",error_id);
            json.put("iggid",iggid);
            json.put("itemId",item_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG,"PurchaseResultToJson json str = " + json.toString());

        return json.toString();
    }

    // Reports to Unity that the subscription should be paid by recurring payments instead
    private void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item)
    {
        Log.i(TAG,"onIGGSubscriptionShouldMakeRecurringPaymentsInstead");
        // This case sends resultCode "2" with errorId "6".
        UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult,this.PurchaseResultToJson(PURCHASE_RESULT_FAIL,PURCHASE_FAIL_PAYMENTS_INSTEAD,IGGSession.currentSession.getIGGId(),m_itemId));
    }

    /**
     * A null result sends nothing to Unity.
     */
    private  void onIGGPurchaseFinished(IGGPaymentGatewayResult result){
        Log.i(TAG,"onIGGPurchaseFinished");
        if(result != null){

            IGGPaymentDeliveryState state = result.deliveryState();
            // The item id comes from the result's own item rather than m_itemId, so the report
            // names the item actually processed.
            String itemId = Integer.toString(result.getItem().getId());
            Log.i(TAG,"onIGGPurchaseFinished state is "+state.toString() );
            switch (state)
            {
                case REQUEST_ACK:
                    // Both branches send an iggid equal to the current session's id; the result's
                    // id is used only when it matches that id.
                    if (result.getIGGID() != null && result.getIGGID().equals(IGGSession.currentSession.getIGGId()))
                    {
                        UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult, this.PurchaseResultToJson(PURCHASE_RESULT_SUCCESS,PURCHASE_FAIL_NO_CODE,result.getIGGID(),itemId));
                    }else {
                        UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult, this.PurchaseResultToJson(PURCHASE_RESULT_SUCCESS,PURCHASE_FAIL_NO_CODE,IGGSession.currentSession.getIGGId(),itemId));
                    }

                    break;

                // PROCESSING is also reported as resultCode "1", so Unity sees success before the
                // state reaches DELIVERED. States outside these three send nothing.
                case PROCESSING:

                    UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult, this.PurchaseResultToJson(PURCHASE_RESULT_SUCCESS,PURCHASE_FAIL_NO_CODE,IGGSession.currentSession.getIGGId(),itemId));

                    break;

                case DELIVERED:
                    if (result.getIGGID() != null && result.getIGGID().equals(IGGSession.currentSession.getIGGId()))
                    {
                        UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult, this.PurchaseResultToJson(PURCHASE_RESULT_SUCCESS,PURCHASE_FAIL_NO_CODE,result.getIGGID(),itemId));
                    }else {
                        UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult, this.PurchaseResultToJson(PURCHASE_RESULT_SUCCESS,PURCHASE_FAIL_NO_CODE,IGGSession.currentSession.getIGGId(),itemId));
                    }
                    break;

                default:
                    break;

            }
        }
    }

    private void onIGGPurchaseFailed(IGGPayment.IGGPurchaseFailureType type){

        Log.i(TAG,"onIGGPurchaseFailed failure type is"+type.toString() );
        // Mapping as (resultCode, errorId): IGG_GATEWAY gives ("2","4"), IAB_PURCHASE gives
        // ("2","5"), IAB_CANCELED gives ("6","7"), and any other type gives ("2","7").
        if(type == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY)
        {
            UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult, this.PurchaseResultToJson(PURCHASE_RESULT_FAIL,this.PURCHASE_FAIL_IGG_GATEWAY,IGGSession.currentSession.getIGGId(),m_itemId));
        }else if(type == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE)
        {
            UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult, this.PurchaseResultToJson(PURCHASE_RESULT_FAIL,this.PURCHASE_FAIL_IAB_PURCHASE,IGGSession.currentSession.getIGGId(),m_itemId));
        }else if(type == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED)
        {
            UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult, this.PurchaseResultToJson(PURCHASE_RESULT_CANCEL,this.PURCHASE_FAIL_UNKNOW_ERROR,IGGSession.currentSession.getIGGId(),m_itemId));

        }else{
            UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult, this.PurchaseResultToJson(PURCHASE_RESULT_FAIL,this.PURCHASE_FAIL_UNKNOW_ERROR,IGGSession.currentSession.getIGGId(),m_itemId));
        }

    }


    void sendIggGameItemListToUnity(List<IGGGameItem> itemsList)
    {
        // Both branches send a message; a null list produces an empty payload from itemListToJson.
        if (itemsList != null)
        {
            int itemsCount = itemsList.size();
            Log.i(TAG,"sendIggGameItemListToUnity item number is" + itemsCount);
            UnityPlayer.UnitySendMessage(callbackGameObject, this.resposenItemsList, itemListToJson(itemsList));
        }
        else
        {
            UnityPlayer.UnitySendMessage(callbackGameObject, this.resposenItemsList, itemListToJson(itemsList));
            Log.i(TAG,"List<IGGGameItem> is null");
        }
    }

    /**
     * Produces {"items":[...]}, where each array element is one item's JSON stored as a string
     * rather than a nested object, so the receiver must parse each element again.
     */
    private String itemListToJson(List<IGGGameItem> itemsList)
    {
        Log.i(TAG,"itemListToJson");
        JSONObject json = new JSONObject();
        if(itemsList != null)
        {
            try {
                JSONArray itemsJson = new JSONArray();
                Log.i(TAG,"itemsList size =" + itemsList.size());
                for(int i =0 ;i<itemsList.size();i++)
                {
                    IGGGameItem  item  = itemsList.get(i);
                    JSONObject one = new JSONObject();
                    one.put("pc_id",item.getId());
                    one.put("pc_name", item.getTitle());
                    one.put("pc_point", item.getPoint());
                    one.put("pc_free_point", item.getFreePoint());
                    one.put("pc_type", item.getType());
                    one.put("pc_category", item.getCategory());
                    one.put("pc_flag", item.getFlag());
                    one.put("sc_id", item.getAssociatedSubscriptionItemId());
                    one.put("pc_credit_rate", item.getCreditRate());
                    String priceCfg = item.getPurchase().getPriceRawConfig();
                    one.put("pcc_price_cfg", priceCfg);
                    String priceUSD = String.valueOf(item.getPurchase().getUSDPrice());
                    one.put("pcc_price_usd", priceUSD);
                    String pcc_full_price = item.getPurchase().getGooglePlayCurrencyPrice();
                    if(pcc_full_price ==null|| pcc_full_price.isEmpty())
                    {
                        // Fallback when the store price is missing or empty: the USD price with a
                        // "$" prefix, so a USD price of 4.99 gives "$4.99".
                        pcc_full_price="$"+item.getPurchase().getUSDPrice();
                    }
                    one.put("pcc_full_price", pcc_full_price);
                    itemsJson.put(one.toString());
                }

                json.put("items",itemsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i(TAG,"itemListToJson end str ="+ json.toString() );
            return json.toString();
        }
        else
        {
            return  "";
        }
    }

    /**
     * Linear search of the cache that returns the first item with a matching id. It returns null
     * when the cache is null or no item matches.
     */
    private IGGGameItem findItemById(int itemId)
    {
        IGGGameItem Item = null;
        if(m_itemsList == null) {
            return null;
        }
        for(int i=0;i<m_itemsList.size();i++)
        {
            int id = m_itemsList.get(i).getId();
            if(id == itemId)
            {
                Item = m_itemsList.get(i);
                break;
            }
        }
        return Item;
    }
    /**
     * start pay 并初始化
     */
    public void startPay(String itemId) {

        // Checks run in this order: preparation finished, item found, purchase limits. Each
        // rejection sends one result and returns.
        if(!m_isPaymentInitFinished) {
            Log.i(TAG,"startPay 支付未初始化" );
            // This report uses the itemId argument because m_itemId has not been updated yet.
            UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult, this.PurchaseResultToJson(PURCHASE_RESULT_NO_INIT, PURCHASE_FAIL_NO_CODE, IGGSession.currentSession.getIGGId(), itemId));
            return;
        }
        // The id is stored before the lookup, so the NO_FOUND reply and any later failure
        // callbacks carry it.
        this.m_itemId = itemId;
        // itemId must be decimal integer text; anything else makes Integer.valueOf throw
        // NumberFormatException to the caller.
        IGGGameItem item = findItemById(Integer.valueOf(itemId));
        if(item == null) {
            Log.i(TAG,"startPay 未找到商品" );
            UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult,PurchaseResultToJson(PURCHASE_RESULT_NO_FOUND, PURCHASE_FAIL_NO_CODE, IGGSession.currentSession.getIGGId(), m_itemId));
            return;
        }
        // Limits on both, on the device, or on the user all reply with resultCode "5" and errorId
        // "0". getPurchaseLimit is queried again for each comparison.
        if(this.m_IggPayMent.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationBoth.getValue()) {
            Log.i(TAG,"startPay 账号和设备都被限制购买" );
            UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult, this.PurchaseResultToJson(PURCHASE_RESULT_PAYMENT_LIMIT, PURCHASE_FAIL_NO_CODE, IGGSession.currentSession.getIGGId(), m_itemId));
            return;
        }else if(this.m_IggPayMent.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice.getValue()){
            Log.i(TAG,"startPay 设备被限制购买" );
            UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult,this.PurchaseResultToJson(PURCHASE_RESULT_PAYMENT_LIMIT,PURCHASE_FAIL_NO_CODE,IGGSession.currentSession.getIGGId(),m_itemId));
            return;
        }else if(this.m_IggPayMent.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue()){
            Log.i(TAG,"startPay 账号被限制购买" );
            UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult, this.PurchaseResultToJson(PURCHASE_RESULT_PAYMENT_LIMIT, PURCHASE_FAIL_NO_CODE, IGGSession.currentSession.getIGGId(), m_itemId));
            return;
        }else if(this.m_IggPayMent.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue()){

            // type 2 is a subscription item
            if (item.getType() == 2)
            {
                Log.i(TAG,"startPay 购买订阅类" );
                // Only the item id is passed to the SDK; the outcome arrives later through the
                // listener callbacks.
                this.m_IggPayMent.subscribeTo(String.valueOf(item.getId()));
            }
            else
            {
                Log.i(TAG,"startPay 购买消耗类" );
                this.m_IggPayMent.pay(String.valueOf(item.getId()));
            }
        }else {
            // A limit value matching none of the four known values replies with resultCode "2" and
            // errorId "7".
            UnityPlayer.UnitySendMessage(this.callbackGameObject, this.paymentResult, this.PurchaseResultToJson(PURCHASE_RESULT_FAIL, PURCHASE_FAIL_UNKNOW_ERROR, IGGSession.currentSession.getIGGId(), m_itemId));
        }

    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The activity result is forwarded only when a payment object exists, data is non-null,
        // and preparation succeeded. Exceptions from the SDK are printed and swallowed.
        if (this.m_IggPayMent != null && data != null && this.m_isPaymentInitFinished) {
            try {
                this.m_IggPayMent.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
