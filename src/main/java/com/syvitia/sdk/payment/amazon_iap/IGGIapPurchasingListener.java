package com.syvitia.sdk.payment.amazon_iap;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives the Amazon PurchasingService callbacks and forwards them to the IGGIapManager.
 */
public class IGGIapPurchasingListener implements PurchasingListener {

    /**
     * Log tag shared by every callback below; filter on it to follow one purchase flow end to end.
     */
    private static final String TAG = "PurchasingListener";
    /**
     * All results are forwarded here; this listener keeps no purchase state of its own.
     */
    private final IGGIapManager purchaseManager;

    public IGGIapPurchasingListener(final IGGIapManager manager) {
        this.purchaseManager = manager;
    }

    /**
     * This is the callback for {@link PurchasingService#getUserData()}. For successful case,
     * the returned user id and marketplace are passed to the manager. On failure the user id is
     * cleared and the preparation failure is reported.
     *
     * @param userDataResponse response object containing a request id, request status, and a UserData object
     *  if the request was successful
     */
    @Override
    public void onUserDataResponse(final UserDataResponse userDataResponse) {
        Log.d(TAG, "onGetUserDataResponse: requestId (" + userDataResponse.getRequestId() +
                ") userIdRequestStatus: " +
                userDataResponse.getRequestStatus() + ")");

        final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
        // Any status other than the ones listed falls through the switch and nothing is forwarded
        // to the manager.
        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG, "onUserDataResponse: get user id (" + userDataResponse.getUserData().getUserId()
                            + ", marketplace (" + userDataResponse.getUserData().getMarketplace() + ") ");
                // User data is read only inside the SUCCESSFUL branch.
                purchaseManager.setAmazonUserId(userDataResponse.getUserData().getUserId(), userDataResponse.getUserData().getMarketplace());
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onUserDataResponse failed, status code is " + status);
                // The stored id and marketplace are cleared before the failure is reported, so the
                // manager does not keep an id from an earlier success.
                purchaseManager.setAmazonUserId(null, null);
                purchaseManager.purchasePreparingFailed(IGGIapManager.AmazonPreparingFailureType.GET_USER_DATA, "Get user data failed");
                break;
        }
    }

    /**
     * This is the callback for {@link PurchasingService#getProductData(java.util.Set)}. For successful case,
     * the available products are logged and passed to the manager. On failure the preparation failure is reported.
     *
     * @param productDataResponse response object that is passed in from the Purchasing Service, which contains the list
     *                            of successful / unavailable SKUs
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse productDataResponse) {
        final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
        Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

                // Unavailable SKUs are only counted for the log and are never passed to the
                // manager.
                Log.d(TAG, "onProductDataResponse: " + productDataResponse.getUnavailableSkus().size() + " unavailable skus");

                Log.d(TAG, "onProductDataResponse: " + productDataResponse.getProductData().size() + " available skus");

                final Map<String, Product> productData = productDataResponse.getProductData();
                for (final Map.Entry<String, Product> entry : productData.entrySet()) {
                    Log.e(TAG, " sku=" + entry.getValue().getSku()+ " price="+entry.getValue().getPrice());
                }
                // Only the available SKU map is handed on; on an empty map the manager is still
                // called.
                purchaseManager.addValidProducts(productDataResponse.getProductData());
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                purchaseManager.purchasePreparingFailed(IGGIapManager.AmazonPreparingFailureType.GET_PRODUCT_DATA, "Get product data failed, should retry request");
                break;
        }
    }

    /**
     * This is the callback for {@link PurchasingService#getPurchaseUpdates(boolean)}. For successful case, each
     * receipt is handed to the manager and further updates are requested while more are available.
     *
     * @param purchaseUpdatesResponse response object that is passed in from the Purchasing Service
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Log.e(TAG, "onPurchaseUpdatesResponse: requestId (" + purchaseUpdatesResponse.getRequestId()
                + ") purchaseUpdatesResponseStatus (" + purchaseUpdatesResponse.getRequestStatus()
                + ") userId (" + purchaseUpdatesResponse.getUserData().getUserId() + ")");

        final PurchaseUpdatesResponse.RequestStatus requestStatus = purchaseUpdatesResponse.getRequestStatus();
        switch (requestStatus) {
            // The user data is stored before the receipts are handled, so the manager already
            // holds the current user while it processes each one.
            case SUCCESSFUL:
                purchaseManager.setAmazonUserId(purchaseUpdatesResponse.getUserData().getUserId(), purchaseUpdatesResponse.getUserData().getMarketplace());
                for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                    purchaseManager.handleReceipt(receipt, purchaseUpdatesResponse.getUserData());
                }
                // Each page of updates arrives as a new callback to this same method; passing
                // false continues from the last page instead of starting again from the beginning.
                if (purchaseUpdatesResponse.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onPurchaseUpdatesResponse: failed, should retry request");
                // A failed updates request is reported with the same GET_PRODUCT_DATA type and
                // message as a failed product data request, so the two cannot be told apart
                // downstream.
                purchaseManager.purchasePreparingFailed(IGGIapManager.AmazonPreparingFailureType.GET_PRODUCT_DATA, "Get product data failed, should retry request");
                break;
        }
    }

    /**
     * This is the callback for {@link PurchasingService#purchase(String)}. A successful receipt is handed to the
     * manager; invalid SKU and failed purchases are reported to it.
     *
     * @param purchaseResponse purchase request activity object that is passed in from the Purchasing Service
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        final String requestId = purchaseResponse.getRequestId().toString();
        // getUserData() is dereferenced for every status, before the switch.
        final String userId = purchaseResponse.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
        Log.d(TAG, "onPurchaseResponse: requestId (" + requestId + ") userId ("
                + userId + ") purchaseRequestStatus ("
                + status + ")");

        switch (status) {
            case SUCCESSFUL:

                final Receipt receipt = purchaseResponse.getReceipt();
                // Same order as the updates path: the user is stored first, then the receipt is
                // handled.
                purchaseManager.setAmazonUserId(purchaseResponse.getUserData().getUserId(), purchaseResponse.getUserData().getMarketplace());
                Log.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
                purchaseManager.handleReceipt(receipt, purchaseResponse.getUserData());
                break;

            case ALREADY_PURCHASED:
                Log.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
                // Nothing is forwarded to the manager for this status.
                break;

            case INVALID_SKU:
                Log.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                // The SKU is taken from the receipt when one is present; otherwise null is passed
                // on.
                final String invalidSku = purchaseResponse != null && purchaseResponse.getReceipt() != null ? purchaseResponse.getReceipt().getSku(): null;
                purchaseManager.purchaseInvalidProductFailed(invalidSku);
                break;

            case FAILED:
                Log.d(TAG, "onPurchaseResponse status :" + status);
                final String productId = purchaseResponse != null && purchaseResponse.getReceipt() != null ? purchaseResponse.getReceipt().getSku(): null;
                purchaseManager.purchaseFailed(productId);
                break;

            // Reported to the manager the same way as FAILED.
            case NOT_SUPPORTED:
                Log.d(TAG, "onPurchaseResponse status :" + status);
                final String productId2 = purchaseResponse != null && purchaseResponse.getReceipt() != null ? purchaseResponse.getReceipt().getSku(): null;
                purchaseManager.purchaseFailed(productId2);
                break;
        }
    }
}
