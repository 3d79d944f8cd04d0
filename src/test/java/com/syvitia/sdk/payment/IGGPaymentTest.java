/*
 * Tests the payment flow end to end against a fake billing helper and the local game server. It
 * covers initializing, loading items with store prices, paying, returning results through
 * onActivityResult, replaying purchase data through fraudPay, and refusing a pay after destroy.
 * Reports turns each purchase listener callback into a short string under a lock, because
 * callbacks arrive on other threads while the test polls count(). Other tests cover loading while
 * the store is unavailable, where cached items arrive first, and how user and device purchase
 * limits combine into one limitation value.
 */
package com.syvitia.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.trivialdrives.util.IabHelper;
import com.drarizo.server.GameServer;
import com.drarizo.server.PaymentEndpoints;
import com.drarizo.tank.MainActivity;
import com.drarizo.tank.Store;
import com.drarizo.tank.Wait;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.payment.google.client.PaymentClientRouter;
import com.syvitia.sdk.service.IGGPaymentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IGGPayment's public calls as its listeners report them.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGPaymentTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        GameServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** What the purchase listener was told, in order. */
    private static class Reports implements IGGPayment.IGGPurchaseListener {
        /**
         * Written only inside the synchronized callbacks. Tests read it directly only after
         * count() shows that the entries they need have arrived.
         */
        final List<String> events = new ArrayList<>();
        IGGPaymentClientPurchase purchase;
        IGGPaymentGatewayResult result;

        synchronized int count() {
            return events.size();
        }

        @Override
        public synchronized void onIGGPurchaseStartingFinished(IGGException ex) {
            events.add("starting " + ex.getCode());
        }

        @Override
        public synchronized void onIGGPurchasePreparingFinished(IGGException ex) {
            events.add("preparing " + ex.isNone());
        }

        @Override
        public synchronized void onIGGPurchaseFinished(IGGException ex, IGGPaymentClientPurchase iapp, IGGPaymentGatewayResult result) {
            this.purchase = iapp;
            this.result = result;
            // Records the gateway's delivery state, so a first delivery and a replay of the same
            // order can be told apart.
            events.add("finished " + result.deliveryState());
        }

        @Override
        public synchronized void onIGGPurchaseFailed(IGGException ex, IGGPayment.IGGPurchaseFailureType type, IGGPaymentClientPurchase iapp) {
            events.add("failed " + type);
        }

        @Override
        public synchronized void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item) {
            events.add("recurring " + item.getId());
        }
    }

    private static List<IGGGameItem> load(IGGPayment payment) throws InterruptedException {
        // Only the first load result is returned and the cache callback is ignored, so this waits
        // for the loaded list.
        List<List<IGGGameItem>> loaded = new ArrayList<>();
        payment.loadItems(new IGGPayment.IGGPaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException ex, List<IGGGameItem> items) {
                loaded.add(items);
            }

            @Override
            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> cachedItems) {
            }
        });
        Wait.until(() -> !loaded.isEmpty());
        return loaded.get(0);
    }

    /** Loads for this platform and tells, in order, what the items listener was given. */
    private static List<String> loadReports(IGGPayment payment, String platform) {
        // A CopyOnWriteArrayList because callbacks add entries from other threads while the test
        // checks its size. The list is returned before anything arrives, so callers must poll it.
        List<String> reports = new CopyOnWriteArrayList<>();
        payment.loadItems(platform, new IGGPayment.IGGPaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException ex, List<IGGGameItem> items) {
                // Each load records the price of item 1001, so the test can see whether store
                // prices were applied.
                reports.add("items " + item(items, 1001).getPurchase().getGooglePlayCurrencyPrice());
            }

            @Override
            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> cachedItems) {
                reports.add("cache");
            }
        });
        return reports;
    }

    private static IGGGameItem item(List<IGGGameItem> items, int id) {
        for (IGGGameItem item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        // Fails the test with the missing id instead of letting a null reach the assertions.
        throw new AssertionError("no item " + id);
    }

    @Test
    public void throughTheBillingLibraryItemsGetStorePricesAndAPaymentIsDeliveredAndConsumed() throws Exception {
        IabHelper.setProduct(IabHelper.ITEM_TYPE_INAPP, "1001", "NT$30", "TWD");
        IabHelper.setProduct(IabHelper.ITEM_TYPE_SUBS, "2001", "NT$300", "TWD");
        // Both products are registered in the helper and price fetching is switched on before the
        // payment object is built.
        IGGPaymentConfigure.sharedInstance().setGetGooglePlayPrice(true);
        IGGPayment payment = new IGGPayment(activity, DRARIZO.sharedInstance().getGameId(), "30001", false);
        Reports reports = new Reports();
        payment.initialize(reports);
        // The list is read without waiting, so preparing must already have been reported by the
        // time initialize returns.
        assertEquals("[preparing true]", reports.events.toString());
        assertTrue(payment.isAvailable());

        List<IGGGameItem> items = load(payment);
        assertEquals("NT$30", item(items, 1001).getPurchase().getGooglePlayCurrencyPrice());
        assertEquals("TWD", item(items, 1001).getPurchase().getGooglePlayPriceCurrencyCode());
        assertEquals("NT$300", item(items, 2001).getPurchase().getGooglePlayCurrencyPrice());
        // Item 1002 has no product registered in the helper, so it gets no store price.
        assertNull(item(items, 1002).getPurchase().getGooglePlayCurrencyPrice());

        IabHelper.setPurchase("1001");
        payment.pay("1001");
        // pay opens the purchase screen for a result. Feeding RESULT_OK back with that request
        // code completes the purchase, and onActivityResult returns true for it.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(payment.onActivityResult(screen.requestCode, Activity.RESULT_OK, new Intent()));
        Wait.until(() -> reports.count() == 2);
        // A new order is reported with state REQUEST_ACK, and the result carries the item id and
        // the IGG id given to the constructor.
        assertEquals("finished REQUEST_ACK", reports.events.get(1));
        assertEquals(1001, (int) reports.result.getItem().getId());
        assertEquals("30001", reports.result.getIGGID());

        // The purchase is then consumed, so the fake store stops listing it as owned.
        Wait.until(() -> Store.owned(IabHelper.ITEM_TYPE_INAPP).isEmpty());

        // the same purchase data handed in again: the gateway has delivered that order already
        payment.fraudPay(reports.purchase.getOriginalJson(), reports.purchase.getSignature());
        Wait.until(() -> reports.count() == 3);
        assertEquals("finished DELIVERED", reports.events.get(2));

        // form values holding '&', '+' and '=' reach the gateway whole
        payment.fraudPay("{\"orderId\":\"GPA.1+2=3\",\"productId\":\"1001\",\"developerPayload\":\"{\\\"u_id\\\":\\\"30001\\\",\\\"team\\\":\\\"R&D\\\"}\"}",
                "c2ln+bmF0dXJl/w==");
        Wait.until(() -> reports.count() == 4);
        assertEquals("finished REQUEST_ACK", reports.events.get(3));

        payment.destroy();
        assertFalse(payment.isAvailable());
        payment.pay("1001");
        // After destroy, pay reports starting with code 120303.
        assertEquals("starting 120303", reports.events.get(4));
    }

    @Test
    public void whileTheStoreIsUnavailableItsQueriesFailAndTheItemsWaitForItsPrices() throws Exception {
        IabHelper.setProduct(IabHelper.ITEM_TYPE_INAPP, "1001", "NT$30", "TWD");
        IGGPaymentConfigure.sharedInstance().setGetGooglePlayPrice(true);
        // The flag is reset in finally, so a failure here cannot leave the store unavailable for
        // later tests.
        IabHelper.setUnavailable(true);
        try {
            IGGPayment payment = new IGGPayment(activity, DRARIZO.sharedInstance().getGameId(), "30002", true);
            List<IGGException> errors = new ArrayList<>();
            // The router's query fails while the store is unavailable, and its callback has run by
            // the time the assertion reads errors.
            new PaymentClientRouter(activity, DRARIZOConstant.PaymentType.GOOGLE_PLAY).queryPurchases((ex, purchases) -> errors.add(ex));
            assertTrue(errors.get(0).isOccurred());

            List<String> reports = loadReports(payment, "android");
            Wait.until(() -> !reports.isEmpty());
            // Cached items arrive first. The loaded list follows only once the store is available
            // again, and it carries the store price.
            assertEquals("[cache]", reports.toString());
            IabHelper.setUnavailable(false);
            Wait.until(() -> reports.size() == 2);
            assertEquals("items NT$30", reports.get(1));

            // another platform is asked for, not the one loaded before (the server knows no "ios")
            List<String> other = loadReports(payment, "ios");
            Wait.until(() -> !other.isEmpty());
            assertEquals("[cache]", other.toString());
            payment.destroy();
        } finally {
            IabHelper.setUnavailable(false);
        }
    }

    @Test
    public void purchaseLimitsAreABitMaskOfTheUserAndDeviceLimits() throws Exception {
        // Each row is {user limit, device limit} for IGG ids 20000 to 20003, paired with the
        // expected limitation at the same index; 20003, for example, has both limits and expects
        // Both.
        boolean[][] limits = {{false, false}, {true, false}, {false, true}, {true, true}};
        IGGPaymentPurchaseLimitation[] expected = {IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone,
                IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser, IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice,
                IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationBoth};
        for (int i = 0; i < limits.length; i++) {
            String iggId = "2000" + i;
            PaymentEndpoints.setLimits(iggId, limits[i][0], limits[i][1]);
            IGGPayment payment = new IGGPayment(activity, DRARIZO.sharedInstance().getGameId(), iggId, true);
            load(payment);
            assertEquals(expected[i].getValue(), payment.getPurchaseLimit());
            payment.destroy();
        }

        List<List<IGGPaymentLimitStateResult>> states = new ArrayList<>();
        // Id 20001 was set above with only a user limit, so the first state reports the user
        // limitation as in force, while the third is not limited.
        new IGGPaymentService().requestLimitState("20001", DRARIZO.sharedInstance().getGameId(), 1001, 0, 0f, false,
                (exception, results) -> states.add(results));
        Wait.until(() -> !states.isEmpty());
        assertEquals(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser, states.get(0).get(0).getLimitation());
        assertTrue(states.get(0).get(0).isLimit());
        assertFalse(states.get(0).get(2).isLimit());
    }
}
