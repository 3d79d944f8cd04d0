/*
 * Exercises GooglePayment from a launched activity: loading the item list, starting purchases,
 * closing the store screen with a result, and delivering paid items through the game server. Each
 * outcome is read back as the JSON message sent to the Shop Unity object. Each test starts the
 * server, logs in guest 10001 with purchase limits off, and records how many messages each method
 * already has, so that await sees only new ones. In result(), 1/0 follows a paid purchase and 6/7
 * a store screen closed without one.
 */
package com.drarizo.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.trivialdrives.util.IabHelper;
import com.drarizo.server.GameServer;
import com.drarizo.server.PaymentEndpoints;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Unity bridge GooglePayment from the launcher: item list, purchases through the billing
 * stand-in's store screen, delivery through the server stand-in's pay gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePaymentTest {
    private final GooglePayment payment = GooglePayment.getInstance();
    private Activity activity;
    /** Per Unity method, how many of its messages have been read. */
    private final Map<String, Integer> read = new HashMap<>();

    @Before
    public void start() throws Exception {
        GameServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.GUEST, "10001", "access-key", false, "", null, null);
        PaymentEndpoints.setLimits("10001", false, false);
        for (String method : new String[]{"OnItems", "OnPayResult"}) {
            // The counts are taken before init, so await skips messages sent before this test's
            // payment session.
            read.put(method, messages(method).size());
        }
        payment.init(activity);
        payment.RegisterPaymentData("Shop", "OnItems", "OnPayResult");
    }

    @After
    public void stop() throws Exception {
        // onDestory ends the payment session, and starting the server again undoes any redirect
        // made by serverOutOfReach before the next test.
        payment.onDestory();
        GameServer.start();
    }

    private static List<String> messages(String method) {
        String prefix = "UnitySendMessage Shop." + method + ": ";
        List<String> messages = new ArrayList<>();
        for (String line : UnityMessages.sent()) {
            if (line.startsWith(prefix)) {
                messages.add(line.substring(prefix.length()));
            }
        }
        return messages;
    }

    /** The next message to this Unity method not read yet. */
    private String await(String method) throws InterruptedException {
        int next = read.get(method);
        // Wait.until polls until an unread message exists, and the index then moves by one, so two
        // results to the same method are read in order.
        Wait.until(() -> messages(method).size() > next);
        read.put(method, next + 1);
        return messages(method).get(next);
    }

    private JSONArray initPayment() throws Exception {
        payment.initPayment();
        // Each element of items is itself JSON text, which is why the tests parse
        // items.getString(i).
        return new JSONObject(await("OnItems")).getJSONArray("items");
    }

    private static String result(String resultCode, String errorId, String itemId) {
        // iggid is fixed at 10001, the id of every session that reaches startPay here.
        return "{\"resultCode\":\"" + resultCode + "\",\"errorId\":\"" + errorId + "\",\"iggid\":\"10001\",\"itemId\":\"" + itemId + "\"}";
    }

    @Test
    public void listsTheItemsAndAnUnpaidPurchaseEndsCancelled() throws Exception {
        JSONArray items = initPayment();
        assertEquals(3, items.length());
        JSONObject monthly = new JSONObject(items.getString(0));
        assertEquals(2001, monthly.getInt("pc_id"));
        assertEquals(2, monthly.getInt("pc_type"));
        JSONObject gems = new JSONObject(items.getString(2));
        assertEquals(1002, gems.getInt("pc_id"));
        assertEquals("550 Gems", gems.getString("pc_name"));
        assertEquals("USD:4.99", gems.getString("pcc_price_cfg"));
        assertEquals("$4.99", gems.getString("pcc_full_price"));

        // No purchase was set on IabHelper, so closing the screen with RESULT_OK still returns
        // none: the result is 6/7 and nothing is owned.
        payment.startPay("1002");
        Store.closeScreen(activity, Activity.RESULT_OK);
        assertEquals(result("6", "7", "1002"), await("OnPayResult"));
        assertTrue(Store.owned(IabHelper.ITEM_TYPE_INAPP).isEmpty());
    }

    @Test
    public void startPayChecksInitThenTheItemThenTheFlowInProgress() throws Exception {
        payment.onDestory();
        // After onDestory the payment is not initialised, which gives resultCode 3.
        payment.startPay("1001");
        assertEquals(result("3", "0", "1001"), await("OnPayResult"));

        initPayment();
        // 4242 is not in the loaded list, which gives resultCode 4.
        payment.startPay("4242");
        assertEquals(result("4", "0", "4242"), await("OnPayResult"));

        payment.startPay("1001");
        // A second startPay while the first store screen is open is refused with 2/3. The
        // cancelled result then carries 1002, the id of the last call, though the screen was
        // opened for 1001.
        payment.startPay("1002");
        assertEquals(result("2", "3", "1002"), await("OnPayResult"));
        Store.closeScreen(activity, Activity.RESULT_CANCELED);
        assertEquals(result("6", "7", "1002"), await("OnPayResult"));
    }

    @Test
    public void aPaidPurchaseIsDeliveredThenConsumed() throws Exception {
        initPayment();
        // setPurchase makes the next store screen return a purchase of 1001.
        IabHelper.setPurchase("1001");
        payment.startPay("1001");
        Store.closeScreen(activity, Activity.RESULT_OK);
        assertEquals(result("1", "0", "1001"), await("OnPayResult"));
        // Consumption finishes after the result message, so the test waits for the owned list to
        // empty.
        Wait.until(() -> Store.owned(IabHelper.ITEM_TYPE_INAPP).isEmpty());
    }

    @Test
    public void aSubscriptionGoesThroughTheSubscriptionGatewayOncePerIggId() throws Exception {
        initPayment();
        IabHelper.setPurchase("2001");
        payment.startPay("2001");
        Store.closeScreen(activity, Activity.RESULT_OK);
        assertEquals(result("1", "0", "2001"), await("OnPayResult"));
        // The subscription is not consumed: one stays owned and is auto-renewing.
        assertEquals(1, Store.owned(IabHelper.ITEM_TYPE_SUBS).size());
        assertTrue(Store.owned(IabHelper.ITEM_TYPE_SUBS).get(0).isAutoRenewing());

        payment.startPay("2001");
        // A second purchase of the same subscription for this account is refused with 2/1 before
        // any store screen opens.
        assertEquals(result("2", "1", "2001"), await("OnPayResult"));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    /** Points the SDK at a closed port, as when the servers are out of reach. */
    private static void serverOutOfReach() throws Exception {
        // Port 0 lets the system pick a free port, and try-with-resources closes the socket, so
        // connections to that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(GameServer.SETTING, "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    @Test
    public void aPurchaseTheGatewayMissedIsDeliveredAtTheNextStart() throws Exception {
        initPayment();
        IabHelper.setPurchase("1001");
        payment.startPay("1001");
        serverOutOfReach();
        Store.closeScreen(activity, Activity.RESULT_OK);
        // Delivery fails with 2/4 and the purchase is left unconsumed, so it is still owned.
        assertEquals(result("2", "4", "1001"), await("OnPayResult"));
        assertEquals(1, Store.owned(IabHelper.ITEM_TYPE_INAPP).size());

        GameServer.start();
        initPayment();
        // Reloading with the server back delivers the kept purchase, sends its success, and then
        // consumes it.
        assertEquals(result("1", "0", "1001"), await("OnPayResult"));
        Wait.until(() -> Store.owned(IabHelper.ITEM_TYPE_INAPP).isEmpty());
    }

    @Test
    public void whenTheServerFailsTheCachedItemsReachUnityAndStartPay() throws Exception {
        String loaded = initPayment().toString();
        // a session without an IGG ID: the load fails at once and Unity gets no list
        IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.GUEST, "", "access-key", false, "", null, null);
        payment.initPayment();
        assertEquals("", await("OnItems"));

        IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.GUEST, "10001", "access-key", false, "", null, null);
        serverOutOfReach();
        // With the server unreachable, the list from the first load comes back unchanged.
        assertEquals(loaded, initPayment().toString());
        payment.startPay("1002");
        Store.closeScreen(activity, Activity.RESULT_CANCELED);
        // startPay still opens the store with the cached list.
        assertEquals(result("6", "7", "1002"), await("OnPayResult"));
    }

    @Test
    public void anyPurchaseLimitStopsStartPay() throws Exception {
        PaymentEndpoints.setLimits("10001", true, false);
        initPayment();
        payment.startPay("1001");
        // The first limit flag set to true is enough to give resultCode 5 and no store screen.
        assertEquals(result("5", "0", "1001"), await("OnPayResult"));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }
}
