/*
 * Drives the Amazon in-app purchase manager end to end. Each test builds a manager for the
 * signed-in guest and registers a listener that turns every callback into a string in events, then
 * checks the order of those strings. Products and purchases are set on PurchasingService before
 * the calls. GameServer's address setting decides whether the pay gateway can be reached.
 */
package com.syvitia.sdk.payment.amazon_iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.drarizo.server.GameServer;
import com.drarizo.tank.Wait;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IGGIapManager after SDK start-up, for a guest logged in: items from the pay center with the
 * Amazon stand-in store's prices, purchases delivered through the pay gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGIapManagerTest {
    private IGGIapManager manager;
    /** What the listeners were told, in order. */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The receipt from the last finished purchase, kept so the second test can hand the same
     * receipt back to handleReceipt.
     */
    private Receipt delivered;

    @Before
    public void start() throws Exception {
        // Accounts.start() brings the SDK up and Accounts.guest() signs the guest in, so the
        // manager gets an activity, the game id and the guest's IGG id.
        manager = new IGGIapManager(Accounts.start(), DRARIZO.sharedInstance().getGameId(), Accounts.guest().getIGGId());
        // Only SKU 1001 gets a store price; 1002 is left without one, which is why pay("1002") is
        // refused later.
        PurchasingService.setProduct("1001", "$0.99");
        manager.initialize(new IGGIapManager.IGGPurchaseListener() {
            public void onIGGPurchasePreparingFailedFinished(IGGIapManager.AmazonPreparingFailureType type, String sku) {
                events.add("preparing failed " + type);
            }

            public void onIGGGetPurchaseProuduct(Map<String, Product> products) {
                Map<String, String> prices = new TreeMap<>();
                // A TreeMap sorts by SKU so the event text does not depend on the order of the
                // store's map, e.g. "products {1001=$0.99}".
                products.forEach((sku, product) -> prices.put(sku, product.getPrice()));
                events.add("products " + prices);
            }

            public void onIGGPurchaseFinished(Receipt receipt) {
                delivered = receipt;
                events.add("finished " + receipt.getSku());
            }

            public void onIGGPurchaseFailed(IGGIapManager.IGGPurchaseFailureType type, String sku) {
                events.add("failed " + type + " " + sku);
            }
        });
    }

    /** Waits for the next event and checks it. */
    private void await(String event) throws InterruptedException {
        // The index is taken before waiting, so the check reads the first event added after this
        // call and not an older one.
        int next = events.size();
        Wait.until(() -> events.size() > next);
        assertEquals(event, events.get(next));
    }

    private void load() throws InterruptedException {
        // On failure the callback gets null items and the event carries the error code; on success
        // it carries the ids of the first two items, so the list must hold at least two.
        manager.loadItems((exception, items) -> events.add("items " + (items == null ? exception.getUnderlyingException().getCode()
                : items.get(0).getId() + "," + items.get(1).getId())));
    }

    @Test
    public void itemsGetTheStorePricesAndOnlyAPaidPurchaseIsDelivered() throws Exception {
        // Two loads in a row: one of them answers at once with code 102 while the other is still
        // fetching, so events.get(0) can be checked without waiting.
        load();
        load();
        assertEquals("items 102", events.get(0));
        // The three events are the quick failure, the two item ids and the store prices; only 1001
        // appears in products because only it has a price.
        Wait.until(() -> events.size() == 3);
        assertEquals("[items 102, items 1001,1002, products {1001=$0.99}]", events.toString());
        // Once the items are loaded, another load answers at once with code 101.
        load();
        assertEquals("items 101", events.get(3));
        assertEquals(IGGIapManager.IGGPaymentPurchaseLimitationNone, manager.getPurchaseLimit());
        manager.getUserData();
        // getUserData answers later, so pay is only tried once the user data is there.
        Wait.until(() -> manager.getUserIapData() != null);

        // 1002 has no store product, so pay refuses it at once and no event is added.
        assertFalse(manager.pay("1002"));
        // pay accepts 1001, but the store holds no purchase for it yet, so the listener gets an
        // IAB_PURCHASE failure with a null SKU.
        assertTrue(manager.pay("1001"));
        await("failed IAB_PURCHASE null");
        PurchasingService.setPurchase("1001");
        manager.pay("1001");
        await("finished 1001");

        manager.dispose();
        // After dispose pay is refused, and the count of 6 shows nothing came after it: failure
        // 102, items, products, failure 101, purchase failure and delivery.
        assertFalse(manager.pay("1001"));
        assertEquals(6, events.size());
    }

    @Test
    public void aReceiptTheGatewayMissedComesBackInTheUpdatesAndIsNotDeliveredTwice() throws Exception {
        load();
        // Waits for the items and products events so the store prices are known before paying.
        Wait.until(() -> events.size() == 2);
        PurchasingService.setPurchase("1001");
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so gateway calls are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(GameServer.SETTING, "http://127.0.0.1:" + closed.getLocalPort());
        }
        manager.pay("1001");
        // The store purchase went through but the gateway could not be reached, so the listener
        // gets IGG_GATEWAY for 1001.
        await("failed IGG_GATEWAY 1001");
        GameServer.start();
        // With the gateway back, the purchase updates bring the missed receipt again and it is
        // delivered.
        manager.getPurchaseUpdates(false);
        await("finished 1001");

        // delivered before: the gateway answers -8
        UserData user = new UserData("amzn1.account.tester", "US");
        // The same receipt is sent again with a made-up Amazon user; the failure event shows it is
        // not delivered a second time.
        manager.handleReceipt(delivered, user);
        await("failed IGG_GATEWAY 1001");
        // cancelled (refunded): only submitted, nobody is told
        String refunded = UUID.randomUUID().toString();
        // The fourth Receipt argument marks it cancelled, and a random receipt id keeps it apart
        // from earlier runs, so the test waits on the manager's log line "<id> submit".
        manager.handleReceipt(new Receipt(refunded, "1001", ProductType.CONSUMABLE, true), user);
        Wait.until(() -> ShadowLog.getLogsForTag("IGGLapManager").stream().anyMatch(log -> log.msg.contains(refunded + " submit")));
        // the store holds no receipt the app has not fulfilled
        PurchasingService.registerListener(RuntimeEnvironment.getApplication(), new IGGIapPurchasingListener(manager) {
            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
                events.add("unfulfilled " + response.getReceipts().size());
            }
        });
        PurchasingService.getPurchaseUpdates(false);
        await("unfulfilled 0");
    }
}
