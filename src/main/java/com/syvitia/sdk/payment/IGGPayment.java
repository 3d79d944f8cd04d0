package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.payment.google.PaymentImpl;
import com.syvitia.sdk.payment.google.client.PaymentClientRouter;
import com.syvitia.sdk.payment.google.composing.ItemsLoadingManager;

import java.util.List;

/** Provide in-app payment functions.
 */
public class IGGPayment {
	/** A listener which will be invoked by IGGPayment module to report if a request for {@link IGGPayment#loadItems(IGGPayment.IGGPaymentItemsListener) loadItems}
	 * result, or to report a request for loading items from cache. */
	public interface IGGPaymentItemsListener {
		/** Called by IGGPayment module to report a request for {@link IGGPayment#loadItems(IGGPayment.IGGPaymentItemsListener) loadItems}
		 * result.
		 * 
		 * @param ex {@link com.syvitia.sdk.error.IGGException IGGException} if an error occured
		 * while loading.
		 * @param items A list of {@link com.syvitia.sdk.payment.bean.IGGGameItem IGGGameItem} if
		 * loading is a success, otherwise null
		 */
		@WorkerThread public void onPaymentItemsLoadFinished(IGGException ex, List<IGGGameItem> items);
		
		/** Callback for reporting requesting items from cache.
		 * 
		 * @param cachedItems A list of {@link com.syvitia.sdk.payment.bean.IGGGameItem IGGGameItem}
		 * representing cached items.
		 */
		@UiThread public void onLoadCachePaymentItemsFinished(List<IGGGameItem> cachedItems);
	}

	/** A enum describe why a purchase fails.
	 * @see IGGPayment.IGGPurchaseListener#onIGGPurchaseFailed(IGGException, IGGPurchaseFailureType, com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase)
	 */
	public static enum IGGPurchaseFailureType {
		/** There is a problem with IAB setup. */
		IAB_SETUP,
		/** A purchase activity has failed. */
		IAB_PURCHASE,
		/** IGG Gateway invalidated a purchase. */
		IGG_GATEWAY,
		/** IAB purchase has been canceled */
		IAB_CANCELED
	}
	
	/** Listener which will be invoked by IGGPayment module to report 
	 * result after {@link IGGPayment#initialize(IGGPayment.IGGPurchaseListener) initialize}
	 * */
	public interface IGGPurchaseListener {
		/** Callback for reporting IAB setup result, invoked after
		 * a call to {@link IGGPayment#initialize(IGGPayment.IGGPurchaseListener) initialize}.
		 */
		public void onIGGPurchaseStartingFinished(IGGException ex);
		
		/** (**Internal use**) Callback for reporting preparing purchase received data. */
		public void onIGGPurchasePreparingFinished(IGGException ex);
		
		/** Callback for reporting result of submitting a receipt to IGG Payment Gateway.
		 * 
		 * @param ex {@link com.syvitia.sdk.error.IGGException IGGException} if occurs when processing a receipt.
		 * @param iapp {@link com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase IGGPaymentClientPurchase} representing an
		 * IAP purchase.
		 * @param result {@link com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult IGGPaymentGatewayResult} representing a purchase result.
		 */
		public void onIGGPurchaseFinished(IGGException ex, IGGPaymentClientPurchase iapp, IGGPaymentGatewayResult result);
		
		/** Callback for reporting purchase failed.
		 * <p>See {@link IGGPayment.IGGPurchaseFailureType IGGPurchaseFailureType} for details.</p>
		 * 
		 * @param ex {@link com.syvitia.sdk.error.IGGException IGGException} on failure, detailed description for debugging purpose.
		 * @param type {@link IGGPayment.IGGPurchaseFailureType IGGPurchaseFailureType} explaining failure type.
		 * @param iapp {@link com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase IGGPaymentClientPurchase} representing an
		 * IAP purchase.
		 */
		public void onIGGPurchaseFailed(IGGException ex, IGGPurchaseFailureType type, IGGPaymentClientPurchase iapp);
		
		/** Callback for informing user that an existing subscription should make recurring payments instead.
		 * 
		 * @param item The {@link com.syvitia.sdk.payment.bean.IGGGameItem IGGGameItem} which should make recurring payments instead.
		 */
		public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item);
	}

	private static final String TAG = "IGGPayment";
	
	private ItemsLoadingManager itemsLoader;
	private String cachedIggId = "";
	private String cachedPlatform = "";

	private PaymentDelegate paymentImpl;
	
	private Activity activity = null;
	private DRARIZOConstant.PaymentType paymentType = null;
	
	/** Constructor
	 * 
	 * @param activity {@link android.app.Activity Activity}
	 * @param paymentType {@link com.syvitia.sdk.DRARIZOConstant.PaymentType
	 * PaymentType}.
	 * @param gameId ID of the game.
	 * @param iggId IGG ID of the user.
	 * @param useHelper Flag passed to the payment client.
	 */
	public IGGPayment(Activity activity, DRARIZOConstant.PaymentType paymentType, String gameId, String iggId, boolean useHelper) {
		this.activity = activity;
		this.paymentType = paymentType;
		Log.i(TAG, "paymentType:" + paymentType);
		Log.i(TAG, "gameId:" + gameId);
		Log.i(TAG, "IGGID:" + iggId);
		
		// This is a static flag, so it applies to every PaymentClientRouter user in the process.
		// The most recently constructed IGGPayment sets it.
		PaymentClientRouter.useIabHelper = useHelper;
		paymentImpl = new PaymentImpl(activity, paymentType, gameId, iggId);
	}
	
	/** Constructor
	 * 
	 * @param activity {@link android.app.Activity Activity}
	 * @param gameId ID of the game.
	 * @param iggId IGG ID of the user.
	 * @param useHelper Flag passed to the payment client.
	 */
	public IGGPayment(Activity activity, String gameId, String iggId, boolean useHelper) {
		// Defaults to Google Play.
		this(activity, DRARIZOConstant.PaymentType.GOOGLE_PLAY, gameId, iggId, useHelper);
	}
	
	/** (**Public Interface**) Initialize the payment module.
	 * <p> You must call destroy() when you’re done with this module</p>
	 */
	public void initialize(IGGPurchaseListener purchaseListener) {
		paymentImpl.initialize(purchaseListener);
	}
	
	/** (**Public Interface**) Dispose the module */
	public void destroy() {
		// itemsLoader exists only after loadItems has run with a non-empty IGG ID.
		if (paymentImpl != null) {
			paymentImpl.destroy();
		}
		
		if (itemsLoader != null) {
			itemsLoader.destroy();
		}
	}
	
	/** (**Public Interface**) Load game items for current user.
	 * 
	 * @param callback {@link IGGPayment.IGGPaymentItemsListener
	 * IGGPaymentItemsListener}
	 * 
	 * @return <code>false</code> if the IGG ID is missing, otherwise the result of the items loader
	 */
	public boolean loadItems(IGGPaymentItemsListener callback) {
		return loadItems("android", callback);
	}
	
	/** (**Public Interface**) Load game items for current user.
	 * @param platform Allows you to specify the platform of inapp items provided by Game server
	 * @param callback {@link IGGPayment.IGGPaymentItemsListener
	 * IGGPaymentItemsListener}
	 * 
	 * @return <code>false</code> if the IGG ID is missing, otherwise the result of the items loader
	 */
	public boolean loadItems(String platform, IGGPaymentItemsListener callback) {
		String iggId;
		
		// The IGG ID is read from paymentImpl on each call, so a setIGGID change takes effect on
		// the next load.
		iggId = getIGGID();
		
		if (TextUtils.isEmpty(iggId)) {
			// Missing IGG id
			callback.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120105", "10"), null);
			return false;
		} else {
			// If current object cannot be used to fulfill request, recreate object.
			if (!cachedIggId.equals(iggId) || !TextUtils.equals(cachedPlatform, platform)) {
				cachedIggId = iggId;
				cachedPlatform = platform;
				
				if (itemsLoader != null) {
					itemsLoader.destroy();
				}
				
				itemsLoader = new ItemsLoadingManager(activity, paymentType, iggId, platform, IGGPaymentConfigure.sharedInstance().isGetGooglePlayPrice());
			}
			
			return itemsLoader.loadItems(callback);
		}
	}
	
	/** (**Public Interface**) Purchase interface with given purchase data and signature.
	 * @param originalData Data for purchase(Details: {@link com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase IGGPaymentClientPurchase})
	 * @param authoritySignature Signature of the purchase data
	 */
	public void fraudPay(String originalData,String authoritySignature){
		paymentImpl.fraudPay(originalData, authoritySignature);
	}
	
	/**
	 * (**Public Interface**) Start a PurchaseAction with the specified item
	 * 
	 * @param itemId
	 *            itemid , a key of game server
	 */
	public void pay(String itemId) {
		paymentImpl.pay(itemId);
	}
	
	/** (**Public Interface**) Start a subscription purchase for the specified item.
	 * @param itemId itemid , a key of game server
	 */
	public void subscribeTo(String itemId) {
		paymentImpl.subscribeTo(itemId);
	}
	
	/** (**Public Interface**) Handle the result of the purchase activity. It must be called in the
	 * {@link Activity#onActivityResult(int, int, android.content.Intent) Activity#onActivityResult} function of the activity.
	 * 
	 * @param requestCode Request code of the activity result.
	 * @param resultCode Result code of the activity result.
	 * @param data Result data.
	 * @return Whether the result was handled.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return paymentImpl.onActivityResult(requestCode, resultCode, data);	
	}
	
	/** (**Public Interface**) Get the payment type of current object.
	 * 
	 * @return The {@link com.syvitia.sdk.DRARIZOConstant.PaymentType PaymentType} of current object.
	 */
	public DRARIZOConstant.PaymentType getPaymentType() {
		return paymentImpl.getPaymentType();
	}
	
	/** Get current {@link android.app.Activity Activity}
	 * 
	 * @return Current {@link android.app.Activity Activity}
	 */
	public Activity getActivity() {
		return activity;
	}
	
	/** (**Public Interface**) Get current game Id.
	 * @return Current game ID.
	 */
	public String getGameId() {
		return paymentImpl.getGameId();
	}
	
	/** This interface allow you to set gameId.
	 * 
	 * @param gameId Current game ID.
	 */
	public void setGameId(String gameId) {
		paymentImpl.setGameId(gameId);
	}
	
	/** (**Public Interface**) Get current IGG ID.
	 * @return Current IGG ID
	 */
	public String getIGGID() {
		return paymentImpl.getIGGID();
	}

	/** (**Public Interface**) Set the IGG ID.
	 * @param iggId IGG ID of the user.
	 */
	public void setIGGID(String iggId) {
		paymentImpl.setIGGID(iggId);
	}
	
	/** (**Public Interface**) Get current purchase limit
	 * @return Current purchase limit, {@link IGGPaymentPurchaseLimitation IGGPaymentPurchaseLimitation}.
	 */
	public int getPurchaseLimit() {
		// Before any loader has been created, no limitation is reported.
		if (itemsLoader == null) {
			return IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
		} else {
			return itemsLoader.getPurchaseLimit();
		}
	}
	
	/** (**Public Interface**) Get the availability of current object for a purchase operation.
	 * @return Whether a purchase operation is allowed.
	 */
	public boolean isAvailable() {
		return paymentImpl.isAvailable();
	}
}
