/*
 * Runs Amazon in-app purchasing for one game and user. `loadItems` fetches the item list from the
 * payment service, then asks Amazon for product data in pages of `SEARCHPRECOUNT` SKUs.
 * `addValidProducts` gathers the returned products until every page has arrived, then reports the
 * full map through the purchase listener. `pay` only starts purchases for SKUs already gathered.
 * `handleReceipt` sends consumable receipts to the payment gateway and tells Amazon the purchase
 * was fulfilled. `initialize` must run first: it stores the listener that later callbacks use and
 * registers a purchasing listener bound to this manager.
 */
package com.syvitia.sdk.payment.amazon_iap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.service.IGGPaymentGateway;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.sdk.service.request.IGGService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGIapManager {

    // Number of items per search page; used to count the product data
    // callbacks expected before loading is finished.
	public static final int SEARCHPRECOUNT = 20;
    private static final String TAG = "IGGLapManager";


    // Used to call back results to the UI.
    private IGGPurchaseListener purchaseListener;


    /**
     * Size of the most recent card list; it bounds the SKU pages built in `loadItems`.
     */
    private int itemCount;
    /**
     * Product data pages still awaited. It is the card count divided by 20, rounded up: 45 items
     * give 2 + 1 = 3 pages.
     */
    private int remainingSearchPages;
    
    /**
     * Products keyed by SKU, merged across pages. While it is non-empty, `loadItems` refuses to
     * run, so a reload needs `dispose` first.
     */
    private Map<String, Product> validProducts;

    // Remembers the user's endpoint data.
    private IGGUserIapData userIapData;

    // Constants that allow the caller or UI to determine if purchase limits are
    // applied to the user.
    
    public static final int IGGPaymentPurchaseLimitationNone = 0;
    /**
     * The limitation values are bit flags, and `Both` equals `User` | `Device` (1 | 2 = 3).
     */
    public static final int IGGPaymentPurchaseLimitationUser = 1;
    public static final int IGGPaymentPurchaseLimitationDevice = 2;
    public static final int IGGPaymentPurchaseLimitationBoth = 3;

    /**
     * `loadItems` only ORs flags into this value, so the flags from successive loads add up.
     */
    private int purchaseLimit = IGGPaymentPurchaseLimitationNone;
    private String  gameId;
    private String  iggId;
    
    // Callback for payment items being loaded.
	public static interface PaymentItemsListener{
		public void onPaymentItemsLoadFinished(IGGException ex, List<IGGGameItem> items);
	}
    
	// 加载服务器数据的锁
	private AtomicBoolean loadingItems = new AtomicBoolean(true);
	/**
	 * Returns `true` when no item load is in progress, including before the first load.
	 */
	public boolean isLoadItemsEnd() {
		return loadingItems.get();
	}

	public static enum IGGPurchaseFailureType{
		IAB_SETUP,
		IAB_PURCHASE,
		INVALID_PRODUCT_PURCHASE,
		IGG_GATEWAY
	}

	public interface IGGPurchaseListener {

		public void onIGGPurchasePreparingFailedFinished(AmazonPreparingFailureType failureType , String skuString);

		/*
		 * 商品信息全部获取完成后调用
		 */
		public void onIGGGetPurchaseProuduct(Map<String, Product> productMap );
		/*
		 * 支付成功并通过网关校验后调用
		 */
		public void onIGGPurchaseFinished(Receipt receipt );
		/*
		 * 充值失败调用
		 */
		public void onIGGPurchaseFailed(IGGPurchaseFailureType failureType, String skuString);

	}

	private final Context context;

	public IGGIapManager(Activity activity, String gameId, String iggId) {
		this.gameId = gameId;
		this.iggId	= iggId;
		this.context = activity;
		this.validProducts = new HashMap<String, Product>();
	}

	/**
	 * Must be called before any product, purchase or preparing-failure callback arrives, since
	 * those all dereference `purchaseListener`.
	 */
	public void initialize(final IGGPurchaseListener purchaseListener) {
		this.purchaseListener = purchaseListener;
		PurchasingService.registerListener(context, new IGGIapPurchasingListener(this));
	}

	public void loadItems(PaymentItemsListener listener) {
		loadItems("amazonmobile", listener);
	}
	
	public void loadItems(String platform, final PaymentItemsListener listener) {

		// Products are already loaded, so the call reports error 101 at once without taking the
		// lock.
		if (validProducts != null && validProducts.size() > 0) {
			listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException(
					"120405", "10", 101), null);
			return;
		}
		// Only one caller can flip the flag from `true` to `false`; a concurrent or unfinished
		// load gets error 102 instead.
		boolean islock = loadingItems.compareAndSet(true, false);
		if (!islock){
			Log.d(TAG, "上次请求未结束，请等待结束后重新获取商品信息");
        	listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException(
        			"120405", "10", 102), null);
        	return;
		}
		
		IGGPaymentService service;
		
    	service = new IGGPaymentService();
		service.loadItems(iggId, platform, new IGGPaymentService.PaymentItemsListener() {
			
			@Override
			public void onPaymentItemsLoadFinished(IGGException ex, String responseString) {
				// Each failure path releases the lock before calling back, so the caller can retry
				// right away.
				if (ex.isOccurred()) {
					loadingItems.set(true);
					// Handler error condition.
					listener.onPaymentItemsLoadFinished(mapException(ex), null);
				} else {
					Log.e(TAG, "responseString:" + responseString);
					List<IGGGameItem> items = new ArrayList<IGGGameItem>();

					try {
						JSONObject response = new JSONObject(responseString);
						JSONObject jerr = response.getJSONObject("error");
						
						if (jerr.getInt("code") != 0) {
							loadingItems.set(true);
							listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException(
									"120404", "10", 103), null);
							return;
						}
						
						JSONObject data = response.getJSONObject("data");
    					// `getBoolean` throws `JSONException` when the key is missing or not
    					// boolean, which leads to the error 301 path.
    					Boolean ifLimit     = data.getBoolean("user_limit");
    					Log.i(TAG, "ifLimit=>" + ifLimit);
    					if (ifLimit)
    						purchaseLimit |= IGGPaymentPurchaseLimitationUser;

						Boolean ifDeviceLimit = data.getBoolean("device_limit");
						Log.i(TAG, "ifDeviceLimit=>" + ifDeviceLimit);
						if (ifDeviceLimit)
							purchaseLimit |= IGGPaymentPurchaseLimitationDevice;
						// `card_data` holds the array as a JSON string, so it is parsed a second
						// time.
						final String cardData = data.getString("card_data");
						final JSONArray cardList = new JSONArray(cardData);
						itemCount = cardList.length();
						remainingSearchPages = itemCount / SEARCHPRECOUNT;

						if (itemCount % SEARCHPRECOUNT != 0) {
							remainingSearchPages += 1;
						}

						for (int i = 0; i < cardList.length(); i++) {
							items.add(IGGGameItem.createFromJSON(cardList.getJSONObject(i)));
						}
						// One product data request per page of item ids (the ids are the SKUs); with no
						// items, one empty request finishes the load.
						for (int page = 0; page == 0 || page < itemCount; page += SEARCHPRECOUNT) {
							Set<String> skus = new HashSet<String>();
							// The SKU ranges are clamped to `itemCount`. For 45 items this gives
							// [0,20), [20,40) and [40,45). For 0 items it is a single empty
							// subList(0,0).
							for (IGGGameItem item : items.subList(page, Math.min(page + SEARCHPRECOUNT, itemCount))) {
								skus.add(item.getId().toString());
							}
							PurchasingService.getProductData(skus);
						}
						// On success the lock stays taken. It is released when the last product
						// page arrives in addValidProducts, or when purchasePreparingFailed reports
						// a failure.
						listener.onPaymentItemsLoadFinished(IGGException.noneException(), items);
					} catch (JSONException e) {
						e.printStackTrace();
						loadingItems.set(true);
						listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException(
								"120401", "10", 301), null);
					}
				}
			}
		});
	}

	public int getPurchaseLimit() {
		return purchaseLimit;
	}
	/**
	 * Sets the user Id which is used to distinguish between other users on a single device.
	 * 
	 * @param amazonUserId                the user Id
	 * @param amazonMarketPlace           the user's marketplace
	 */
	public void setAmazonUserId(final String amazonUserId ,final String amazonMarketPlace) {

		// A null id drops the stored data. A new record is created only when none exists or the
		// user id changes. If only the marketplace differs, the old record is kept.
		if (null == amazonUserId) {
			if (null != userIapData) {
				userIapData = null;
			}
		} else if (null == userIapData) {
			userIapData = createUserIapData(amazonUserId, amazonMarketPlace);
		} else if (!amazonUserId.equals(userIapData.getAmazonUserId())) {
			userIapData = createUserIapData(amazonUserId, amazonMarketPlace);
		}
	}

	/**
	 * Called once per product page. The guard keeps the count from going below zero. With 0 items
	 * the count is already 0, so the single empty page releases the lock and reports at once. Any
	 * page arriving after completion reports the whole map again.
	 */
	public void addValidProducts(Map<String, Product> products) {

		validProducts.putAll(products);
		
		if (remainingSearchPages != 0) {
			Log.e(TAG, "searchTimes" + remainingSearchPages);
			remainingSearchPages -= 1;
		}

		Log.e(TAG, "second searchTimes:" + remainingSearchPages);
		if (remainingSearchPages == 0)  {
			loadingItems.set(true);
			purchaseListener.onIGGGetPurchaseProuduct(validProducts);
		}
	}

	/**
	 * Returns `false` and starts nothing if the SKU was not among the loaded products.
	 */
	public boolean pay(String sku) {
		if (validProducts.containsKey(sku)) {
			PurchasingService.purchase(sku);
			return true;
		}else{
			return false;
		}
	}
	public void getUserData() {

		 PurchasingService.getUserData();
	}
	public void getPurchaseUpdates(boolean isReset ) {
		PurchasingService.getPurchaseUpdates(isReset);
	}

	/**
	 * Submits the receipt to the payment gateway and, on success, notifies
	 * Amazon that the purchase was fulfilled. Canceled receipts are submitted
	 * without further handling.
	 * 
	 * @param receipt
	 *            The purchase receipt.
	 * @param userData
	 *            The user ID and marketplace.
	 */
	public void handleConsumablePurchase(final Receipt receipt, final UserData userData) {
		try{
			// A canceled receipt is still sent to the gateway, but that result is only logged.
			if ( receipt.isCanceled()) {
				Log.e(TAG,"Canceled receiptId:" + receipt.getReceiptId());
				revokeConsumablePurchase(receipt, userData);
			} else {
				Log.i(TAG,"receiptId:" + receipt.getReceiptId());
				Log.i(TAG,"userId:" + userData.getUserId());
				Log.i(TAG,"iggId:" + iggId);
				Log.i(TAG,"sku:" + receipt.getSku());
				IGGPaymentGateway gateway = new IGGPaymentGateway();

				gateway.submit(receipt.getReceiptId(), userData.getUserId(), gameId, iggId, receipt.getSku(), null, new IGGPaymentGateway.SubmittalAmazonOfPurchaseFinishedListener() {
					 @Override
					 public void onIGGPurchaseSubmittalFinished(boolean success,boolean isValid , String receiptId) {
						 // Fulfillment is confirmed to Amazon only if the gateway call succeeded.
						 // When it did not succeed, the listener gets `IGG_GATEWAY` and no
						 // fulfillment is sent.
						 if (success && isValid ) {
							 Log.e(TAG, "------------PurchasingService.notifyFulfillment-----------------.");
							 PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
							 Log.i(TAG, "purchase success.");
							 purchaseListener.onIGGPurchaseFinished(receipt);
						 }
						 else {
							 purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IGG_GATEWAY, receipt.getSku());
							 if (success && !isValid ){ // 网关已处理但校验无效时，也通知 Amazon 已履行
								 PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
							 }
						 }
					 }
				});
			}
		}catch (Throwable t){
			Log.e(TAG, "Purchase cannot be completed, please retry");
			// Yields the receipt's SKU, or null when the receipt or its SKU is missing.
			String skuString = receipt == null || receipt.getSku() == null ? null : receipt.getSku();
			purchaseFailed(skuString);
		}
	}

	/**
	 * Only `CONSUMABLE` receipts are processed; entitlement and subscription receipts are ignored.
	 */
	public void handleReceipt(Receipt receipt, UserData userData) {
		final ProductType productType = receipt.getProductType();

		switch (productType) {
			case ENTITLED:
				break;
			case CONSUMABLE:
				handleConsumablePurchase(receipt, userData);
				break;
			case SUBSCRIPTION:
				break;
		}
	}

	public void purchaseInvalidProductFailed(String skuString){
		Log.e(TAG, "purchaseInvalidProductFailed sku:" + skuString);
		purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.INVALID_PRODUCT_PURCHASE, skuString);
	}
	public void purchaseFailed(String skuString){
		Log.e(TAG , "purchaseFailed sku:" + skuString);
		purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE ,skuString);
	}
	public IGGUserIapData getUserIapData() {
		return userIapData;
	}
	public static enum AmazonPreparingFailureType{
		GET_USER_DATA,GET_PRODUCT_DATA
	}

	/**
	 * Releases the load lock so that a later `loadItems` can start after Amazon reports a
	 * user-data or product-data failure.
	 */
	public void purchasePreparingFailed(AmazonPreparingFailureType failureType , String skuString) {
		loadingItems.set(true);
		purchaseListener.onIGGPurchasePreparingFailedFinished(failureType ,skuString);
	}
	private void revokeConsumablePurchase(Receipt receipt , UserData userData) {

		IGGPaymentGateway gateway = new IGGPaymentGateway();

		gateway.submit(receipt.getReceiptId(), userData.getUserId(), gameId, iggId, receipt.getSku(), null, new IGGPaymentGateway.SubmittalAmazonOfPurchaseFinishedListener() {
			@Override
			public void onIGGPurchaseSubmittalFinished(boolean success,boolean isValid , String receiptId) {
				Log.e(TAG, "revokeConsumablePurchase  receiptId："+receiptId + " submit ");
			}
		});
	}
	private IGGUserIapData createUserIapData(final String userId, final String amazonMarketPlace) {
		return new IGGUserIapData(userId, amazonMarketPlace);
	}
	/**
	 * Clearing the products lets `loadItems` run again. The lock and `purchaseLimit` are left
	 * unchanged.
	 */
	public void dispose() {
		if (validProducts != null && validProducts.size() > 0) {
			validProducts.clear();
		}
	}

	/**
	 * Wraps the service error under an SDK error code. A code that is not numeric is treated as 0
	 * and goes through the same switch.
	 */
	private IGGException mapException(IGGException underlyingException) {
    	IGGException ex;
    	int code;
    	
    	ex = IGGException.exception(underlyingException.getCode());
    	
    	try {
    		code = Integer.parseInt(underlyingException.getCode());
    	} catch (Exception e) {
    		e.printStackTrace();
    		
    		code = 0;
    	}
    	
    	// Network and remote-service errors map to 120402/32, and empty or badly formatted data to
    	// 120403/20. Any other code maps to 120401/10.
    	switch (code) {
    	case IGGService.SYSTEM_NETWORK_ERROR:
    	case IGGService.REMOTE_SERVICE_ERROR:
    		ex = IGGException.exception("120402", "32").underlyingException(ex);
    		break;
    	case IGGService.REMOTE_DATA_EMPTY_ERROR:
    		ex = IGGException.exception("120403", "20").underlyingException(ex);
    		break;
    	case IGGService.REMOTE_DATA_FORMAT_ERROR:
    		ex = IGGException.exception("120403", "20").underlyingException(ex);
    		break;
    	default:
    		ex = IGGException.exception("120401", "10").underlyingException(ex);
    		break;
    	}
    	
    	return ex;
    }



}
