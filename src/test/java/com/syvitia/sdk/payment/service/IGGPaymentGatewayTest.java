/*
 * Exercises the payment gateway clients against the local game server: the order submit for Google
 * Play purchases, the Amazon and T-store callbacks with their host fallback, and the newer
 * gateway's subscription notify and availability check. Each call answers through a callback on
 * another thread, so every step collects answers in a list and waits on its size before the next
 * call. Fresh random ids keep answers from depending on what the server saw in earlier runs.
 */
package com.syvitia.sdk.payment.service;

import static org.junit.Assert.assertEquals;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.Purchase;
import com.drarizo.server.GameServer;
import com.drarizo.server.PaymentEndpoints;
import com.drarizo.tank.MainActivity;
import com.drarizo.tank.Wait;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IGGPaymentGatewayTest {
    @Before
    public void start() throws Exception {
        // GameServer is started before MainActivity is set up, and every gateway call in these
        // tests goes to it.
        GameServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** What the gateway answered for this purchase JSON, and the retry interval stored after it. */
    private static String submit(String signedData) throws Exception {
        // The purchase JSON is wrapped as an in-app purchase with an empty signature.
        IGGPaymentClientPurchase purchase = new IGGPaymentClientPurchase(new Purchase(IabHelper.ITEM_TYPE_INAPP, signedData, ""));
        List<String> answers = new ArrayList<>();
        // The callback reports whether the gateway answered, the delivery state and the retry
        // interval from its directives.
        new IGGPaymentGateway().submit(DRARIZOConstant.PaymentType.GOOGLE_PLAY, purchase, DRARIZO.sharedInstance().getGameId(),
                "10001", "1", "7", (answered, state, clientPurchase, retryInterval) -> answers.add(answered + " " + state + " " + retryInterval));
        Wait.until(() -> !answers.isEmpty());
        // The stored retry interval is appended, so a result like "true PROCESSING 10 10" shows
        // that the callback value and the saved one agree.
        return answers.get(0) + " " + new IGGPaymentStorage(DRARIZO.sharedInstance().getApplication()).currentRetryInterval();
    }

    @Test
    public void theGatewayCodeGivesTheDeliveryStateAndItsDirectivesTheRetryInterval() throws Exception {
        // order is reused by the first two submits, so both carry the same order id.
        String order = "{\"orderId\":\"GPA." + UUID.randomUUID() + "\",\"productId\":\"1001\",\"purchaseState\":";
        // The first submit of a new order gets REQUEST_ACK; the same order again gets DELIVERED,
        // both with a retry interval of 30.
        assertEquals("true REQUEST_ACK 30 30", submit(order + "0}"));
        assertEquals("true DELIVERED 30 30", submit(order + "0}"));
        // Purchase state 2 with no product id gives PROCESSING and an interval of 10.
        assertEquals("true PROCESSING 10 10", submit("{\"orderId\":\"GPA." + UUID.randomUUID() + "\",\"purchaseState\":2}"));
        // Without an order id the gateway gives no answer: answered is false, the state null, and
        // the interval reads 30.
        assertEquals("false null 30 30", submit("{\"productId\":\"1001\"}"));
    }

    /** What the gateway's Amazon callback answered for a new receipt, then its T-store callback twice for a new transaction. */
    private static String submitAmazonAndTstore() throws Exception {
        String gameId = DRARIZO.sharedInstance().getGameId();
        List<String> answers = new CopyOnWriteArrayList<>();
        // The Amazon callback gets a random receipt id, so its answer is for a receipt the server
        // has not seen.
        new IGGPaymentGateway().submit(UUID.randomUUID().toString(), "amzn1.account.tester", gameId, "10001", "1001", null,
                (answered, isValid, receiptId) -> answers.add("amazon " + answered + " " + isValid));
        Wait.until(() -> answers.size() == 1);
        // One transaction id is sent twice to the T-store callback: valid the first time, not
        // valid the second.
        String txid = "TX" + UUID.randomUUID();
        for (int i = 2; i <= 3; i++) {
            new IGGPaymentGateway().submit(gameId, txid, "c2lnbmVk", "10001", null, null, "1",
                    (answered, isValid, receiptId) -> answers.add("tstore " + answered + " " + isValid));
            // The loop index is copied because the lambda needs an effectively final value.
            int expected = i;
            Wait.until(() -> answers.size() == expected);
        }
        return answers.toString();
    }

    @Test
    public void theAmazonAndTstoreCallbacksFallBackToTheStandbyHost() throws Exception {
        // With the main host down every callback still gets an answer, so each went to the standby
        // host.
        PaymentEndpoints.setMainHostDown(true);
        try {
            assertEquals("[amazon true true, tstore true true, tstore true false]", submitAmazonAndTstore());
        } finally {
            PaymentEndpoints.setMainHostDown(false);
        }
        // The port is free once the socket closes, so with the setting pointing there every
        // callback fails: none answered and none valid.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(GameServer.SETTING, "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            assertEquals("[amazon false false, tstore false false, tstore false false]", submitAmazonAndTstore());
        } finally {
            // GameServer.start() points calls back at the running server for the tests that
            // follow.
            GameServer.start();
        }
    }

    @Test
    public void aSubscriptionIsNotifiedOnceAndThenIsNoLongerAvailable() throws Exception {
        String gameId = DRARIZO.sharedInstance().getGameId();
        IGGNewPaymentGateway gateway = new IGGNewPaymentGateway(gameId, DRARIZO.sharedInstance().getSecretKey());
        // A random IGG id starting with 4 and a random transaction make each run's first notify
        // new to the server.
        String iggId = "4" + UUID.randomUUID().toString().substring(0, 8);
        String transaction = "GPA." + UUID.randomUUID();
        List<String> answers = new CopyOnWriteArrayList<>();
        // The same transaction is notified three times: twice with product 2001 and once with an
        // empty purchase.
        String[] purchases = {"{\"productId\":\"2001\"}", "{\"productId\":\"2001\"}", "{}"};
        for (int i = 0; i < purchases.length; i++) {
            gateway.notifySubscription(iggId, "", gameId, purchases[i], "", transaction, "{}", (error, result, retry) -> answers.add(
                    error.getCode() + " " + result.state + " " + result.IGGID + (retry == null ? "" : " retryable " + retry.retryable)));
            int expected = i + 1;
            Wait.until(() -> answers.size() == expected);
        }
        // The first notify succeeds with the IGG id, the repeat succeeds with a null id, and the
        // empty purchase fails with code 120504 and a retry marked not retryable.
        assertEquals("[0 SUCCESS " + iggId + ", 0 SUCCESS null, 120504 FAIL null retryable false]", answers.toString());

        gateway.checkSubscriptionAvailable(iggId, gameId, "2001", (error, available, retry) -> answers.add("2001 " + available));
        Wait.until(() -> answers.size() == 4);
        gateway.checkSubscriptionAvailable(iggId, gameId, "2002", (error, available, retry) -> answers.add("2002 " + available));
        Wait.until(() -> answers.size() == 5);
        // After the notify 2001 is reported unavailable, while 2002, never notified, is still
        // available.
        assertEquals("[2001 false, 2002 true]", answers.subList(3, 5).toString());
    }
}
