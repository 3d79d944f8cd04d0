package com.amazon.device.iap;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

/**
 * Stand-in for the Amazon Appstore SDK's purchasing service and for the Appstore behind it (the SDK
 * is not served by a registry; the store is not rebuilt). The store answers unpaid: a purchase
 * ends FAILED unless a test has called {@link #setPurchase(String)} for that SKU, which makes one
 * consumable receipt. It offers only the products a test set with {@link #setProduct}; other SKUs
 * are unavailable, and buying one answers INVALID_SKU. A receipt comes back in the purchase
 * updates until the app notifies its fulfillment. The device's Amazon user is made on the device.
 * Each answer comes as the Appstore's broadcast com.amazon.inapp.purchasing.NOTIFY, which the
 * app's {@link ResponseReceiver} (from the manifest) hands to the registered listener.
 */
public final class PurchasingService {
    private static final Map<String, Product> products = new ConcurrentHashMap<>();
    private static final Set<String> paidSkus = ConcurrentHashMap.newKeySet();
    private static final Map<String, Receipt> unfulfilled = new ConcurrentHashMap<>();
    private static final Queue<Consumer<PurchasingListener>> answers = new ConcurrentLinkedQueue<>();
    private static final UserData user = new UserData("amzn1.account." + UUID.randomUUID(), Locale.getDefault().getCountry());
    private static Context context;
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        PurchasingService.context = context.getApplicationContext();
        PurchasingService.listener = listener;
    }

    /** For tests: the store offers this product at this price. */
    public static void setProduct(String sku, String price) {
        products.put(sku, new Product(sku, price));
    }

    /** For tests: the next purchase of this SKU is paid. */
    public static void setPurchase(String sku) {
        paidSkus.add(sku);
    }

    /**
     * The requests here return nothing; the SDK's requests return a RequestId.
     */
    public static void getUserData() {
        answer(l -> l.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, user)));
    }

    public static void getProductData(Set<String> skus) {
        Map<String, Product> found = new HashMap<>();
        Set<String> unavailable = new HashSet<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                found.put(sku, products.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        answer(l -> l.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, unavailable, found)));
    }

    public static void purchase(String sku) {
        PurchaseResponse.RequestStatus status = !products.containsKey(sku) ? PurchaseResponse.RequestStatus.INVALID_SKU
                : paidSkus.remove(sku) ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED;
        Receipt receipt = null;
        if (status == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            receipt = new Receipt(UUID.randomUUID().toString(), sku, ProductType.CONSUMABLE, false);
            unfulfilled.put(receipt.getReceiptId(), receipt);
        }
        PurchaseResponse response = new PurchaseResponse(status, user, receipt);
        answer(l -> l.onPurchaseResponse(response));
    }

    /** Every receipt not fulfilled yet, on one page. */
    public static void getPurchaseUpdates(boolean reset) {
        // The reset flag is ignored, so every unfulfilled receipt comes back each time; with reset
        // false, the SDK gives only what changed since the last call.
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                user, new ArrayList<>(unfulfilled.values()), false);
        answer(l -> l.onPurchaseUpdatesResponse(response));
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        unfulfilled.remove(receiptId);
    }

    private static void answer(Consumer<PurchasingListener> answer) {
        answers.add(answer);
        context.sendBroadcast(new Intent("com.amazon.inapp.purchasing.NOTIFY").setPackage(context.getPackageName()));
    }

    /** The Appstore's notice reached the app: the answers waiting go to the listener. */
    static void deliver() {
        for (Consumer<PurchasingListener> answer; (answer = answers.poll()) != null; ) {
            answer.accept(listener);
        }
    }
}
