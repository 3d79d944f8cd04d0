package com.syvitia.sdk.payment.service;

import static org.junit.Assert.assertEquals;

import com.android.trivialdrives.util.Purchase;
import com.drarizo.server.GameServer;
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class IGGPaymentGatewayTest {
    @Before
    public void start() throws Exception {
        GameServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** What the gateway answered for this purchase JSON, and the retry interval stored after it. */
    private static String submit(String signedData) throws Exception {
        IGGPaymentClientPurchase purchase = new IGGPaymentClientPurchase(new Purchase("inapp", signedData, ""));
        List<String> answers = new ArrayList<>();
        new IGGPaymentGateway().submit(DRARIZOConstant.PaymentType.GOOGLE_PLAY, purchase, DRARIZO.sharedInstance().getGameId(),
                "10001", "1", "7", (answered, state, clientPurchase, retryInterval) -> answers.add(answered + " " + state + " " + retryInterval));
        Wait.until(() -> !answers.isEmpty());
        return answers.get(0) + " " + new IGGPaymentStorage(DRARIZO.sharedInstance().getApplication()).currentRetryInterval();
    }

    @Test
    public void theGatewayCodeGivesTheDeliveryStateAndItsDirectivesTheRetryInterval() throws Exception {
        String order = "{\"orderId\":\"GPA." + UUID.randomUUID() + "\",\"productId\":\"1001\",\"purchaseState\":";
        assertEquals("true REQUEST_ACK 30 30", submit(order + "0}"));
        assertEquals("true DELIVERED 30 30", submit(order + "0}"));
        assertEquals("true PROCESSING 10 10", submit("{\"orderId\":\"GPA." + UUID.randomUUID() + "\",\"purchaseState\":2}"));
        assertEquals("false null 30 30", submit("{\"productId\":\"1001\"}"));
    }
}
